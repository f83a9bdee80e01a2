/*
 * Screen for creating a new product or service: the user types a name, price and description and
 * may attach one gallery image. Saving checks the three fields, then on a worker thread encodes
 * any image as size-capped JPEG base64, builds a ProductoServicio and hands it to DatabaseHandler;
 * the outcome is shown back on the UI thread. The bitmap field is the shared state that ties it
 * together: the Glide listener sets it, the delete dialog clears it, setImageProducto mirrors it
 * in the views, and the save thread encodes it.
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

public class NuevoProductoActivity extends AppCompatActivity {

    private Context context;
    private DatabaseHandler databaseHandler;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so only the
     * gallery pick is handled there.
     */
    private static final int INTENT_GALLERY = 1;

    //Producto info
    private Bitmap bitmap = null;
    /**
     * Result of the last save, written by the worker thread and read by the runnable that thread
     * posts to the UI thread.
     */
    private boolean guardarInfo = false;
    //Fin de producto info

    //Views
    private EditText editProductoNombre;
    /**
     * Price field; its getCurrencyDouble value is stored as a string through String.valueOf.
     */
    private EspecialCurrencyEditText editProductoPrecio;
    private EditText editProductoDesc;
    private ImageView imgProductoServicio;
    /**
     * The add and delete panels are shown one at a time: add when there is no image, delete when
     * there is one.
     */
    private RelativeLayout rlProductoServicioAdd;
    private RelativeLayout rlProductoServicioDelete;
    //Fin de views

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_producto);

        context = this;
        databaseHandler = new DatabaseHandler(context);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.nuevo_producto_servicio));

        editProductoNombre = findViewById(R.id.editProductoNombre);
        editProductoPrecio = findViewById(R.id.editProductoPrecio);
        editProductoDesc = findViewById(R.id.editProductoDesc);

        imgProductoServicio = findViewById(R.id.imgProductoServicio);
        rlProductoServicioAdd = findViewById(R.id.rlProductoServicioAdd);
        rlProductoServicioDelete = findViewById(R.id.rlProductoServicioDelete);

        // No image exists yet, so the delete panel stays hidden until a picked image finishes
        // loading.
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes the screen the same way back() does; the save item starts validation
        // and saving.
        if (id == android.R.id.home) {
            back();
            return true;
        } else if (id == R.id.action_save) {
            saveProductoServicio();
            return true;
        }
        // Items this screen does not handle go to the default behaviour.
        return super.onOptionsItemSelected(item);
    }

    private void back(){
        try{
            // Nothing is saved on leave; unsaved input is discarded when the activity finishes.
            finish();
        } catch (Exception e){
            Tools.toast(context, e.getMessage());
        }
    }

    /*Inicia métodos para guardar en base de datos*/
    private void saveProductoServicio(){
        try{
            // Checks run in the order name, price, description, and the first empty field shows
            // its alert and stops the save. length() counts characters, so a field holding only
            // spaces passes.
            if(editProductoNombre.length() == 0){
                Tools.showAlertDialog(context, context.getString(R.string.captura_nombre_producto_servicio));
            } else if(editProductoPrecio.length() == 0){
                Tools.showAlertDialog(context, context.getString(R.string.captura_precio_producto_servicio));
            } else if(editProductoDesc.length() == 0){
                Tools.showAlertDialog(context, context.getString(R.string.captura_desc_producto_servicio));
            } else{
                // The dialog cannot be cancelled, which blocks the screen until the worker thread
                // dismisses it in its finally block.
                final ProgressDialog progressDialog = ProgressDialog.show(context, getString(R.string.info_dialog),
                        getString(R.string.guardando_espere), false, false);

                // Compression and the database write run off the UI thread so the screen does not
                // freeze.
                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        try{
                            // Without an image the record is saved with an empty string in its
                            // base64 field.
                            String base64 = "";
                            if(bitmap != null){
                                int quality = 100;
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                // The first encoding is at full quality. While the output exceeds
                                // Tools.PHOTO_COMPRESS_VALUE, the loop re-encodes starting at
                                // quality 100 and lowers it by 5 each pass. Example: if the 100
                                // result is too large and the 90 result fits, the loop encodes at
                                // 100, 95 and 90, stops, and quality ends at 85.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                                //Baja la calidad hasta que la imagen no pase de 300000 bytes
                                while(byteArrayOutputStream.size() > Tools.PHOTO_COMPRESS_VALUE){
                                    // A fresh stream each pass; reusing the old one would append
                                    // the new bytes to the rejected encoding.
                                    byteArrayOutputStream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                                    quality -= 5;
                                }
                                byte[] byteArray = byteArrayOutputStream.toByteArray();
                                // Base64.DEFAULT inserts line breaks into the encoded text.
                                base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                            }

                            // A new random id each time, so every successful save adds a separate
                            // record rather than updating one.
                            String idProductoServicio = Tools.randomId();
                            String nombre = Tools.getValueEditText(editProductoNombre);
                            String precio = String.valueOf(editProductoPrecio.getCurrencyDouble());
                            String descripcion = Tools.getValueEditText(editProductoDesc);

                            ProductoServicio productoServicio = new ProductoServicio();
                            productoServicio.setIdUser(Tools.ID_USER);
                            productoServicio.setIdProductoServicio(idProductoServicio);
                            productoServicio.setNombre(nombre);
                            productoServicio.setPrecio(precio);
                            productoServicio.setDescripcion(descripcion);
                            productoServicio.setBase64(base64);

                            // The handler's boolean decides which result dialog resultadoGuardar
                            // shows.
                            guardarInfo = databaseHandler.saveProductoServicio(productoServicio);

                        } catch (Exception e){
                            // Any exception, including one thrown during compression, is reported
                            // as a failed save.
                            guardarInfo = false;
                        } finally {
                            try{
                                // Dismissing in finally closes the progress dialog on both success
                                // and failure.
                                if(progressDialog != null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e){
                            }

                            // Dialogs must be built on the UI thread, so the result is posted
                            // there instead of shown from the worker.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resultadoGuardar(guardarInfo);
                                }
                            });
                        }
                    }
                };
                thread.start();
            }
        } catch (Exception e){
            // Covers failures before the worker starts, such as showing the alert or progress
            // dialog.
            Tools.toast(context, getString(R.string.error));
        }
    }

    /**
     * On success, OK on the dialog closes the screen; on failure the screen stays open with its
     * input so the user can try again.
     */
    private void resultadoGuardar(boolean resultadoGuardar){
        try{
            if(resultadoGuardar){
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage(context.getString(R.string.save_ok));
                dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        back();
                    }
                });
                dialog.show();
            } else{
                Tools.showAlertDialog(context, context.getString(R.string.save_error));
            }
        } catch (Exception e){
            Tools.toastError(context);
        }
    }
    /*Termina métodos para guardar en base de datos*/

    /*Inicia métodos para productos o servicios*/
    private void addImageProducto(){
        try{
            // Asks the system gallery for one image; the chosen uri comes back in onActivityResult
            // under INTENT_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, INTENT_GALLERY);
        } catch (Exception e){
            Tools.toast(context, e.getMessage());
        }
    }

    private void deleteImageProducto(){
        try{
            String tituloAlert = getResources().getString(R.string.important);
            String textoAlert = getResources().getString(R.string.cobranza_delete_image_ask);

            // Removing the image needs confirmation; Cancel does nothing and keeps the current
            // image.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(tituloAlert);
            dialog.setMessage(textoAlert);

            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the field means a later save stores an empty base64 value; the
                    // transparent resource drops the old pixels before setImageProducto hides the
                    // view and shows the add panel again.
                    bitmap = null;
                    imgProductoServicio.setImageResource(android.R.color.transparent);
                    setImageProducto();
                }
            });

            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dialog.show();
        } catch (Exception e){
            Tools.toast(context, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a pick the user backed out of, are ignored.
        if (requestCode == INTENT_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                try{
                    // Glide decodes the picked uri resized to Tools.PHOTO_PRODUCTO_SIZE in both
                    // dimensions. submit() loads without a view target, so the image reaches the
                    // screen only through this listener.
                    Glide.with(context).asBitmap().load(data.getData())
                            .apply(new RequestOptions().override(Tools.PHOTO_PRODUCTO_SIZE, Tools.PHOTO_PRODUCTO_SIZE))
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // A failed load clears any earlier image, so the screen
                                    // returns to the add panel.
                                    bitmap = null;
                                    runOnUiThread(NuevoProductoActivity.this::setImageProducto); // Glide calls back off the UI thread
                                    // Returning false leaves Glide to finish its usual handling of
                                    // the request.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // The loaded bitmap becomes the image that the next save will
                                    // compress and encode.
                                    bitmap = resource;
                                    runOnUiThread(NuevoProductoActivity.this::setImageProducto); // Glide calls back off the UI thread
                                    return false;
                                }
                            }).submit();
                } catch (Exception e){
                    Tools.toast(context, e.getMessage());
                }
            }
        }
    }

    private void setImageProducto(){
        try{
            // Everything is hidden first and then the views for the current state are shown, so no
            // earlier combination stays visible.
            rlProductoServicioAdd.setVisibility(View.GONE);
            rlProductoServicioDelete.setVisibility(View.GONE);
            imgProductoServicio.setVisibility(View.GONE);

            if(bitmap == null){
                rlProductoServicioAdd.setVisibility(View.VISIBLE);
            } else{
                imgProductoServicio.setVisibility(View.VISIBLE);
                imgProductoServicio.setImageBitmap(bitmap);
                rlProductoServicioDelete.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Recycling releases the bitmap's pixel memory; setting the field to null then routes later
     * code through its null branches instead of using the recycled object.
     */
    private void clearBitmap(){
        try{
            if(bitmap != null){
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e){
            Tools.toast(context, e.getMessage());
        }
    }
    /*Termina métodos para productos o servicios*/
}
