/*
 * Shows one stored product or service with its image, name, price and description, plus optional
 * seller contact lines taken from the user's account, and lets the user recolor the card and share
 * it as a PNG. onCreate reads the product id from the intent, loads the product and account
 * through DatabaseHandler, then loadProductoServicio fills the views and calls setUiColors to
 * apply saved colors. The options menu toggles the seller block and persists that choice, starts
 * sharing, or opens a color picker. Sharing renders cardView on a worker thread, writes a PNG to
 * the external cache, exposes it through FileProvider and opens a chooser on the UI thread. Color
 * edits need showSetColor to set idSetColor before the picker calls onColorSelected back.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.ProductoServicio;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.utils.Tools;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.io.File;
import java.io.FileOutputStream;

import static com.lordavan.cobranzadigital.utils.Tools.ID_USER;
import static com.lordavan.cobranzadigital.utils.Tools.STORAGE_PRODUCTO_EDICION_COLOR_BACKGROUND;
import static com.lordavan.cobranzadigital.utils.Tools.STORAGE_PRODUCTO_EDICION_COLOR_TEXT;
import static com.lordavan.cobranzadigital.utils.Tools.STORAGE_PRODUCTO_EDICION_COLOR_TITLE;
import static com.lordavan.cobranzadigital.utils.Tools.STORAGE_SHOW_ACCOUNT_PRODUCTOS;
import static com.lordavan.cobranzadigital.utils.Tools.base64ToImage;
import static com.lordavan.cobranzadigital.utils.Tools.getBooleanPreference;
import static com.lordavan.cobranzadigital.utils.Tools.getIntPreference;
import static com.lordavan.cobranzadigital.utils.Tools.getMontoLocale;
import static com.lordavan.cobranzadigital.utils.Tools.setBooleanPreference;
import static com.lordavan.cobranzadigital.utils.Tools.setIntPreference;
import static com.lordavan.cobranzadigital.utils.Tools.tempProductoFileName;
import static com.lordavan.cobranzadigital.utils.Tools.toastError;

public class VisualizarProductoActivity extends AppCompatActivity implements ColorPickerDialogListener{

    // VARIABLES
    private Context context;
    /**
     * Used only to check whether the account has the pro version before color editing is allowed.
     */
    private SecurePreferencesManager securePreferencesManager;
    private ProductoServicio productoServicio;
    private ImageView img;
    private Bitmap bitmap = null;
    /**
     * Stays empty when no id arrives in the intent, which onCreate treats as an error.
     */
    private String idProducto = "";
    private TextView lblTitle,lblInfo,lblPrecio,lblProductoPreviewInfoPrecio,lblDeveloper,lblVendedor;
    private CardView cardView;
    /**
     * Mirrors the saved preference and the check state of the show-account menu item.
     */
    private boolean showAccount = false;
    private Account account;
    private DatabaseHandler databaseHandler;
    private LinearLayout linearVendedor;
    private ScrollView scrollViewProducto;

    // Imagen para compartir
    private Bitmap bitmapProducto = null;
    /**
     * Written by the share worker thread and read back inside runOnUiThread, so it is reset to
     * null at the start of each share.
     */
    private Uri uriCompartir = null;
    /**
     * Codes passed to showSetColor and matched in onColorSelected to pick which preference key
     * gets the chosen color.
     */
    private static final int SET_COLOR_BACKGROUND = 1;
    private static final int SET_COLOR_TITLE = 2;
    private static final int SET_COLOR_TEXT = 3;
    /**
     * Zero means no element has been chosen; onColorSelected then matches no case, stores nothing
     * and only reapplies the colors.
     */
    private int idSetColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Evitar capturas de pantalla
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Activity
        setContentView(R.layout.activity_visualizar_producto);
        context = VisualizarProductoActivity.this;

        // Database
        databaseHandler = new DatabaseHandler(context);

        // Secure
        securePreferencesManager = new SecurePreferencesManager(context);

        // Titulo
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.detalle_producto));

        // Obtener datos del intent
        Bundle extras = getIntent().getExtras();
        // With no extras, idProducto keeps its empty default and the activity ends through the
        // error dialog below.
        if(extras != null){
            idProducto = extras.getString(Tools.INTENT_ID_PRODUCTO,"");
        }

        // Información recibida
        if(idProducto.length()==0){
            // Returning here leaves the views unbound and skips loadProductoServicio.
            Tools.showAlertDialogAndFinish(context,getString(R.string.error));
            return;
        }

        // Producto
        productoServicio = databaseHandler.getProductoServicio(ID_USER,idProducto);
        if(productoServicio == null){
            Tools.showAlertDialogAndFinish(context,getString(R.string.error));
            return;
        }

        // UI
        img = findViewById(R.id.imgProductoPreview);
        lblTitle = findViewById(R.id.lblProductoPreviewTitle);
        lblInfo = findViewById(R.id.lblProductoPreviewInfo);
        lblProductoPreviewInfoPrecio = findViewById(R.id.lblProductoPreviewInfoPrecio);
        lblPrecio = findViewById(R.id.lblProductoPreviewPrecio);
        lblVendedor = findViewById(R.id.lblProductoPreviewVendedor);
        lblDeveloper = findViewById(R.id.lblDeveloper);
        linearVendedor = findViewById(R.id.linearVendedor);
        cardView = findViewById(R.id.cardViewProductoPreview);
        scrollViewProducto = findViewById(R.id.scrollViewProducto);

        // Account
        account = databaseHandler.getAccount(ID_USER);
        // Without an account there is nothing to show; with one, the saved choice is kept.
        if(account ==null){
            setBooleanPreference(context,STORAGE_SHOW_ACCOUNT_PRODUCTOS,false);
        }
        // Read after the reset above, so the seller block can only start visible when an account
        // exists and the user enabled it earlier.
        showAccount = getBooleanPreference(context,STORAGE_SHOW_ACCOUNT_PRODUCTOS,false);
        if(showAccount){
            linearVendedor.setVisibility(View.VISIBLE);
        }
        else{
            linearVendedor.setVisibility(View.GONE);
        }

        // Cargar informacion del producto
        loadProductoServicio();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_producto_visualizar, menu);

        // Show account
        MenuItem m = menu.findItem(R.id.action_show_my_account);
        // The check state comes from the preference, and uiVendedor is called again so the view
        // matches the item and scrolls to the seller block when it is shown.
        m.setChecked(showAccount);
        uiVendedor(m.isChecked());

        // Visibilidad
        MenuItem visible = menu.findItem(R.id.action_show_my_account);
        // Hidden by default and shown only when an account exists, because without one the seller
        // text is never built.
        visible.setVisible(false);
        if(account !=null){
            visible.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
            case R.id.action_show_my_account:

                // Checkable options-menu items do not flip their state on their own, so the toggle
                // is done here before the new state is saved and applied.
                if(item.isChecked()){
                    item.setChecked(false);
                }
                else{
                    item.setChecked(true);
                }

                // Variable visualizacion
                showAccount = item.isChecked();
                setBooleanPreference(context,STORAGE_SHOW_ACCOUNT_PRODUCTOS,showAccount);
                uiVendedor(showAccount);

                return true;
            case R.id.action_share:
                compartirDetalle();
                return true;
            case R.id.action_edit_color_background:
                showSetColor(SET_COLOR_BACKGROUND);
                return true;
            case R.id.action_edit_color_title:
                showSetColor(SET_COLOR_TITLE);
                return true;
            case R.id.action_edit_color_text:
                showSetColor(SET_COLOR_TEXT);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // METODOS

    private void back(){
        try{
            finish();
        }
        catch (Exception ex){
            toastError(context);
        }
    }

    private void loadProductoServicio(){
        try{

            // Reset UI
            img.setVisibility(View.GONE);
            // The image view is hidden first and made visible only when the Base64 data decodes to
            // a bitmap, so a product without a usable image shows no empty frame.
            bitmap = base64ToImage(productoServicio.getBase64());
            if(bitmap !=null){
                Glide.with(context).load(bitmap).into(img);
                img.setVisibility(View.VISIBLE);
            }

            // Variables
            String nombre = productoServicio.getNombre();
            String descripcion = productoServicio.getDescripcion();
            // A price string that is not a number throws here, before any label is set and before
            // setUiColors runs; the catch below only shows an error toast.
            double precio = Double.valueOf(productoServicio.getPrecio());
            String sPrecio = getMontoLocale(context,precio);

            // Ui
            lblTitle.setText(nombre);
            lblPrecio.setText(sPrecio);
            lblInfo.setText(descripcion);

            // Vendedor
            if(account !=null){

                // Only non-empty fields are added, each after a newline, so the text starts with a
                // line break and the company name and URL follow a blank line. For example, a name
                // plus a phone gives newline, name, newline, phone label, colon, space, phone.
                String sVendedor = "";
                if(account.getAccountName().length()>0){
                    sVendedor = "\n"+account.getAccountName();
                }
                if(account.getAccountCompanyJob().length()>0){
                    sVendedor = sVendedor+"\n"+account.getAccountCompanyJob();
                }
                if(account.getAccountCompanyPhone().length()>0){
                    sVendedor = sVendedor+"\n"+getString(R.string.account_company_phone)+": "+account.getAccountCompanyPhone();
                }
                if(account.getAccountCompanyCellphone().length()>0){
                    sVendedor = sVendedor+"\n"+getString(R.string.account_company_cellphone)+": "+account.getAccountCompanyCellphone();
                }
                if(account.getAccountCompanyEmail().length()>0){
                    sVendedor = sVendedor+"\n"+getString(R.string.account_company_email)+": \n"+account.getAccountCompanyEmail();
                }
                if(account.getAccountCompany().length()>0){
                    sVendedor = sVendedor+"\n\n"+account.getAccountCompany();
                }
                if(account.getAccountCompanyUrl().length()>0){
                    sVendedor = sVendedor+"\n"+account.getAccountCompanyUrl();
                }

                // UI
                lblVendedor.setText(sVendedor);

            }

            // Color preferencias
            setUiColors();
        }
        catch (Exception ex){
            toastError(context);
        }
    }

    private void uiVendedor(boolean show){
        try{
            // Informacion del vendedor
            if(show){
                linearVendedor.setVisibility(View.VISIBLE);
                // The scroll is posted so it runs after the now-visible layout is laid out;
                // otherwise linearVendedor.getTop() could still hold its position from while it
                // was gone.
                scrollViewProducto.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollViewProducto.scrollTo(0,linearVendedor.getTop());
                    }
                });
            }
            else{
                linearVendedor.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
            toastError(context);
        }

    }

    private void compartirDetalle(){
        try{
            // Cleared so a URI from an earlier share cannot be reused if this one fails.
            uriCompartir = null;
            // Dialogo para indicar procesamiento
            final ProgressDialog dialog = ProgressDialog.show(context,
                    getString(R.string.compartir),getString(R.string.procesando_info),false,false);
            // Proceso separado del principal
            new Thread() {
                @Override
                public void run() {
                    try{

                        // Imagen del detalle - crear
                        bitmapProducto = Bitmap.createBitmap(cardView.getWidth(),
                                cardView.getHeight(),
                                Bitmap.Config.ARGB_8888);

                        // VALIDACION
                        if(bitmapProducto !=null){

                            // LIENZO
                            Canvas canvas = new Canvas(bitmapProducto);
                            // A white fill is drawn first so areas the card leaves transparent
                            // come out white in the PNG instead of transparent.
                            int colorWhite = Color.parseColor("#FFFFFF");
                            canvas.drawColor(colorWhite);
                            cardView.draw(canvas);

                            // Imagen temporal
                            String fileName = tempProductoFileName(productoServicio.getNombre());
                            File file = new File(context.getExternalCacheDir(), fileName);
                            FileOutputStream fOut = new FileOutputStream(file);
                            bitmapProducto.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();
                            file.setReadable(true, false);
                            // The authority is the package name plus ".provider", which must match
                            // a FileProvider declared with that authority, or getUriForFile throws
                            // and the share falls into the error path.
                            uriCompartir = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

                        }
                    }
                    catch (Exception ex){
                        // Any failure while drawing or writing is reduced to a null URI, which the
                        // UI-thread step below reports as an error toast.
                        uriCompartir = null;
                    }
                    finally {

                        // CIERRA DIALOGO
                        try{
                            // Dismissal sits in finally so the non-cancelable dialog closes
                            // whether or not the image was produced.
                            if(dialog !=null){
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                        }
                        catch (Exception ex){

                        }

                        // REGRESA AL METODO PRINCIPAL
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(uriCompartir !=null){
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    // NEW_TASK is set on the send intent so the target app is
                                    // launched in its own task.
                                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, uriCompartir);
                                    sendIntent.setType("image/png");
                                    startActivity(Intent.createChooser(sendIntent, getString(R.string.compartir_ticket)));
                                }
                                else{
                                    toastError(context);
                                }
                            }
                        });
                    }
                }
            }.start();

        }
        catch (Exception ex){
            toastError(context);
        }
    }

    /**
     * Muestra el selector de color para el elemento indicado
     * @param id elemento al que se aplicara el color
     */
    private void showSetColor(int id){
        try{
            // Without the pro version, only an alert is shown and idSetColor keeps its earlier
            // value.
            if(!securePreferencesManager.isCuentaConVersionPro()){
                Tools.showAlertDialog(context,getString(R.string.alert_pro_version));
                return;
            }

            // The target element is saved before the dialog opens, because onColorSelected
            // receives only the dialog id and the color, not which element was chosen.
            idSetColor = id;

            // The builder is used with its defaults, and this activity is the listener that
            // receives the result.
            ColorPickerDialog.Builder dialog = ColorPickerDialog.newBuilder();
            dialog.show(this);
        }
        catch (Exception ex){
            toastError(context);
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        try{
            // Guarda preferencia
            switch (idSetColor){
                case SET_COLOR_BACKGROUND:
                    setIntPreference(context,STORAGE_PRODUCTO_EDICION_COLOR_BACKGROUND,color);
                    break;
                case SET_COLOR_TITLE:
                    setIntPreference(context,STORAGE_PRODUCTO_EDICION_COLOR_TITLE,color);
                    break;
                case SET_COLOR_TEXT:
                    setIntPreference(context,STORAGE_PRODUCTO_EDICION_COLOR_TEXT,color);
                    break;
            }

            // Establece colores
            setUiColors();

        }
        catch (Exception ex){
            toastError(context);
        }
    }

    /**
     * Nothing happens on dismissal, so idSetColor keeps its value until the next showSetColor
     * call.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Establece los colores a los elementos de la UI
     */
    private void setUiColors(){
        try{
            // Colores por defecto
            int colorDefaultBackground = Color.parseColor("#FFFFFF");
            int colorDefaultTitle = Color.parseColor("#607D8B");
            int colorDefaultText = Color.parseColor("#000000");

            // Establece colores
            int colorBackground = getIntPreference(context,Tools.STORAGE_PRODUCTO_EDICION_COLOR_BACKGROUND,colorDefaultBackground);
            int colorTextTitle = getIntPreference(context,Tools.STORAGE_PRODUCTO_EDICION_COLOR_TITLE,colorDefaultTitle);
            int colorText = getIntPreference(context,Tools.STORAGE_PRODUCTO_EDICION_COLOR_TEXT,colorDefaultText);

            // Colores
            cardView.setBackgroundColor(colorBackground);
            // The title color also goes to the developer label, and the text color goes to the
            // price caption, price, description and seller lines, so three preferences drive all
            // seven styled views.
            lblTitle.setTextColor(colorTextTitle);
            lblDeveloper.setTextColor(colorTextTitle);
            lblProductoPreviewInfoPrecio.setTextColor(colorText);
            lblPrecio.setTextColor(colorText);
            lblInfo.setTextColor(colorText);
            lblVendedor.setTextColor(colorText);
        }
        catch (Exception ex){
            toastError(context);
        }
    }
}
