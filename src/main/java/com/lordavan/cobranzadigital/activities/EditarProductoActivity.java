/*
 * Edits an existing product or service record. onCreate stops with an error dialog from
 * Tools.showAlertDialogAndFinish when the intent carries no id or the database has no record for
 * it under Tools.ID_USER. loadProductoServicio copies the name, description, price and stored
 * base64 image into the form and keeps the decoded image in the bitmap field. Picking a gallery
 * image goes through onActivityResult, where Glide decodes it asynchronously into the same field,
 * and deleting the image clears that field. saveProductoServicio checks the three text fields,
 * then on a worker thread JPEG-compresses and base64-encodes the bitmap and saves the record,
 * reporting the outcome through resultadoGuardar on the UI thread.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.ProductoServicio;
import com.lordavan.cobranzadigital.utils.EspecialCurrencyEditText;
import com.lordavan.cobranzadigital.utils.Tools;

import java.io.ByteArrayOutputStream;

public class EditarProductoActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int INTENT_GALLERY = 1;
    private Context context;
    private String idProducto="";
    private DatabaseHandler databaseHandler;
    private EditText editProductoNombre,editProductoDesc;
    private EspecialCurrencyEditText editProductoPrecio;
    private ImageView imgProductoServicio;
    private RelativeLayout rlProductoServicioAdd,rlProductoServicioDelete;

    /**
     * The record loaded in onCreate. Saving changes this same object and writes it back, so any
     * properties the form does not set keep their loaded values.
     */
    private ProductoServicio productoServicio;
    /**
     * The image currently shown for the product, or null when there is none. Whatever it holds at
     * save time is what gets encoded, whether it came from the database or the gallery, or was
     * cleared.
     */
    private Bitmap bitmap=null;
    /**
     * The worker thread writes this and the Runnable posted with runOnUiThread reads it; that is
     * how the save outcome crosses between threads.
     */
    private boolean guardarInfo=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_producto);

        context=this;
        databaseHandler=new DatabaseHandler(context);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.editar_producto_servicio));

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null) idProducto=bundle.getString(Tools.INTENT_ID_PRODUCTO,"");

        if(idProducto.length()==0){
            Tools.showAlertDialogAndFinish(context,getString(R.string.error));
            // Returning here skips binding the views and calling loadProductoServicio.
            return;
        }

        productoServicio= databaseHandler.getProductoServicio(Tools.ID_USER,idProducto);
        if(productoServicio==null){
            Tools.showAlertDialogAndFinish(context,getString(R.string.error));
            return;
        }

        editProductoNombre=(EditText) findViewById(R.id.editProductoNombre);
        editProductoPrecio=(EspecialCurrencyEditText) findViewById(R.id.editProductoPrecio);
        editProductoDesc=(EditText) findViewById(R.id.editProductoDesc);
        imgProductoServicio=(ImageView) findViewById(R.id.imgProductoServicio);
        rlProductoServicioAdd=(RelativeLayout) findViewById(R.id.rlProductoServicioAdd);
        rlProductoServicioDelete=(RelativeLayout) findViewById(R.id.rlProductoServicioDelete);

        // Starts hidden; loadProductoServicio and setImageProducto decide which of the add and
        // delete controls to show.
        rlProductoServicioDelete.setVisibility(View.GONE);

        rlProductoServicioAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImageProducto();
            }
        });

        rlProductoServicioDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImageProducto();
            }
        });

        loadProductoServicio();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            back();
            return true;
        }
        if (id == R.id.action_save) {
            saveProductoServicio();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void back(){
        try {
            finish();
        } catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    private void saveProductoServicio(){
        try {
            // The fields are checked in turn and only the first empty one is reported. Nothing is
            // saved until all three have text.
            if(editProductoNombre.length()==0){
                Tools.showAlertDialog(context,context.getString(R.string.captura_nombre_producto_servicio));
                return;
            }
            if(editProductoPrecio.length()==0){
                Tools.showAlertDialog(context,context.getString(R.string.captura_precio_producto_servicio));
                return;
            }
            if(editProductoDesc.length()==0){
                Tools.showAlertDialog(context,context.getString(R.string.captura_desc_producto_servicio));
                return;
            }

            final ProgressDialog dialog;
            // A non-cancelable progress dialog, so the user cannot dismiss it while the worker
            // thread runs; the thread's finally block dismisses it.
            dialog = ProgressDialog.show(context, getString(R.string.info_dialog), getString(R.string.guardando_espere), false, false);

            Thread hilo = new Thread() {
                public void run() {
                    try {
                        // Stays empty when there is no image, so that is what the record is saved
                        // with after the image has been removed.
                        String base64="";
                        if(bitmap!=null){
                            ByteArrayOutputStream bao = new ByteArrayOutputStream();
                            // Compresses at quality 100 first. While the output is larger than
                            // Tools.PHOTO_COMPRESS_VALUE bytes, the loop recompresses into a fresh
                            // stream at 100, then 95, 90 and so on. For example, an image that
                            // fits on the second pass through the loop ends at quality 95.
                            int quality=100;
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                            while(bao.size()>Tools.PHOTO_COMPRESS_VALUE){// Mayor a 300kb 1kb=1000 bytes
                                bao=new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bao);
                                quality-=5;
                            }

                            byte [] ba=bao.toByteArray();
                            base64=Base64.encodeToString(ba,Base64.DEFAULT);
                        }

                        // The price is stored as the text form of the parsed double; for example,
                        // 12.5 becomes "12.5".
                        String precio=String.valueOf(editProductoPrecio.getCurrencyDouble());

                        productoServicio.setNombre(Tools.getValueEditText(editProductoNombre));
                        productoServicio.setPrecio(precio);
                        productoServicio.setDescripcion(Tools.getValueEditText(editProductoDesc));
                        productoServicio.setBase64(base64);
                        // Any exception during encoding or saving counts as a failed save.
                        guardarInfo = databaseHandler.saveProductoServicio(productoServicio);
                    } catch (Exception e) {
                        guardarInfo = false;
                    } finally {
                        // Failures while dismissing are swallowed, so the result is still posted
                        // to the UI thread.
                        try {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultadoGuardar(guardarInfo);
                            }
                        });
                    }
                }
            };
            hilo.start();

        } catch (Exception e){
            Tools.toast(context,getString(R.string.error));
        }
    }

    /**
     * Runs on the UI thread. On success the screen closes when OK is tapped; on failure it stays
     * open with the form as entered.
     */
    private void resultadoGuardar(boolean resultado){
        try {
            if(resultado){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.save_ok));
                builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        back();
                    }
                });
                builder.show();
            } else Tools.showAlertDialog(context,context.getString(R.string.save_error));
        } catch (Exception e){
            Tools.toastError(context);
        }
    }

    private void addImageProducto(){
        try{
            // Uses ACTION_PICK over the external images collection; the chosen image's content Uri
            // comes back in onActivityResult under INTENT_GALLERY.
            Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intentGallery, INTENT_GALLERY);
        } catch (Exception e){
            Tools.toastError(context);
        }
    }

    private void deleteImageProducto(){
        try {
            String titulo = getResources().getString(R.string.important);
            String mensaje = getResources().getString(R.string.cobranza_delete_image_ask);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(titulo);
            builder.setMessage(mensaje);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears only the in-memory image. The stored record keeps its old image until
                    // the next successful save writes an empty base64.
                    bitmap=null;
                    imgProductoServicio.setImageResource(android.R.color.transparent);
                    setImageProducto();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (Exception e){
            Tools.toastError(context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the current image untouched.
        if (requestCode == INTENT_GALLERY) {
            if (resultCode == RESULT_OK) {
                try {
                    if (data != null) {
                        // Glide decodes the picked Uri to a Bitmap requested at
                        // Tools.PHOTO_PRODUCTO_SIZE on each side. submit() runs the load with no
                        // view target, so the listener is the only place the result is taken.
                        // Returning false leaves Glide's default handling in place.
                        Glide.with(context)
                                .asBitmap()
                                .load(data.getData())
                                .apply(new RequestOptions().override(Tools.PHOTO_PRODUCTO_SIZE, Tools.PHOTO_PRODUCTO_SIZE))
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        // A failed load also drops any previous image, so the add
                                        // control reappears.
                                        bitmap=null;
                                        runOnUiThread(EditarProductoActivity.this::setImageProducto); // Glide calls back off the UI thread
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        bitmap = resource;
                                        runOnUiThread(EditarProductoActivity.this::setImageProducto); // Glide calls back off the UI thread
                                        return false;
                                    }
                                }).submit();
                    }
                } catch (Exception e){
                    Tools.toastError(context);
                }
            }
        }
    }

    /**
     * Hides all three views first, then shows either the add control alone or the image with its
     * delete control, so exactly one of the two states is visible.
     */
    private void setImageProducto(){
        try {
            rlProductoServicioAdd.setVisibility(View.GONE);
            rlProductoServicioDelete.setVisibility(View.GONE);
            imgProductoServicio.setVisibility(View.GONE);
            if(bitmap==null){
                rlProductoServicioAdd.setVisibility(View.VISIBLE);
            } else {
                imgProductoServicio.setVisibility(View.VISIBLE);
                imgProductoServicio.setImageBitmap(bitmap);
                rlProductoServicioDelete.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Frees the bitmap's pixel memory before dropping the reference; a recycled Bitmap can no
     * longer be drawn or compressed.
     */
    private void clearBitmap(){
        try {
            if(bitmap!=null){
                bitmap.recycle();
                bitmap=null;
            }
        } catch (Exception e){
            Tools.toastError(context);
        }
    }

    private void loadProductoServicio(){
        try {
            rlProductoServicioAdd.setVisibility(View.GONE);
            rlProductoServicioDelete.setVisibility(View.GONE);
            imgProductoServicio.setVisibility(View.GONE);

            Tools.setValueEditText(editProductoNombre,productoServicio.getNombre());
            Tools.setValueEditText(editProductoDesc,productoServicio.getDescripcion());

            // The stored price is formatted for the locale, then clearMoneyFormat removes that
            // formatting again before the result goes into the currency field.
            String monto=Tools.getMontoLocale(context,productoServicio.getPrecio());
            monto=Tools.clearMoneyFormat(context,monto);
            editProductoPrecio.setText(monto);

            // The decoded image is kept in the field, so saving without touching the image
            // re-encodes the same picture.
            bitmap=Tools.base64ToImage(productoServicio.getBase64());
            if(bitmap==null){
                rlProductoServicioAdd.setVisibility(View.VISIBLE);
            } else {
                Glide.with(context).load(bitmap).into(imgProductoServicio);
                imgProductoServicio.setVisibility(View.VISIBLE);
                rlProductoServicioDelete.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

}
