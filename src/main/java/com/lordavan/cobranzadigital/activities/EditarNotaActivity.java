/*
 * Edits a single note, or creates one when the launch intent carries no note id. onCreate binds
 * the views and calls load, which fills the title, body and background colour from the database
 * when a note with that id exists for Tools.ID_USER. The colour is picked in a ColorPickerDialog
 * whose result comes back through onColorSelected and is held in colorNota until saveNota writes
 * it together with the text. Saving and deleting both end by finishing the activity through back,
 * once the user taps OK on the result dialog.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.Nota;
import com.lordavan.cobranzadigital.utils.Tools;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class EditarNotaActivity extends AppCompatActivity implements ColorPickerDialogListener {

    private Context context;
    /**
     * An empty string means a new note: it chooses the action bar title, hides the delete button
     * in load, and is replaced by a random id on the first save.
     */
    private String idNota = "";
    private DatabaseHandler databaseHandler;
    private EditText editNotaTitulo,editNota;
    private ScrollView scrollView;
    private MaterialButton btnNotaColor,btnNotaDelete;
    /**
     * Holds the background colour as an ARGB int. The starting value -1 is 0xFFFFFFFF, the same as
     * Color.WHITE, so a note that is never given a colour is saved as opaque white, stored as the
     * text "-1".
     */
    private int colorNota=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_nota);

        context=this;
        databaseHandler=new DatabaseHandler(context);

        Bundle bundle=getIntent().getExtras();
        // The empty default keeps idNota non-null when the extra is absent, which the length
        // checks below rely on.
        if(bundle!=null) idNota=bundle.getString(Tools.INTENT_ID_NOTA,"");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(idNota.length()==0)
            getSupportActionBar().setTitle(getString(R.string.nueva_nota));
        else
            getSupportActionBar().setTitle(getString(R.string.editar_nota));

        scrollView = findViewById(R.id.scrollNota);
        editNotaTitulo= findViewById(R.id.editNotaTitulo);
        editNota= findViewById(R.id.editNota);
        btnNotaColor= findViewById(R.id.btnNotaColor);
        btnNotaDelete= findViewById(R.id.btnNotaDelete);

        btnNotaColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorNota();
            }
        });

        btnNotaDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eliminarNota();
            }
        });
        // Runs after the views are bound, because it writes into the edit texts and the scroll
        // view.
        load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same menu_save menu as the product screen; its action_save item is handled in
        // onOptionsItemSelected.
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
            saveNota();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the screen. The up arrow and the OK buttons of the save and delete result dialogs all
     * call it.
     */
    private void back(){
        try {
            finish();
        } catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    private void saveNota(){
        try {
            // Only the body is required; an empty title is allowed through.
            if(editNota.length()==0){
                Tools.showAlertDialog(context,context.getString(R.string.capturar_nota_validacion));
                return;
            }
            // The generated id is kept in the field, so saving again from the same screen reuses
            // it instead of generating another id.
            if(idNota.length()==0) idNota=Tools.randomId();

            Nota nota=new Nota();
            nota.setIdUser(Tools.ID_USER);
            nota.setIdNota(idNota);
            nota.setTitulo(Tools.getValueEditText(editNotaTitulo));
            nota.setInfo(Tools.getValueEditText(editNota));
            nota.setColor(String.valueOf(colorNota));
            // On success the activity closes only when the user taps OK. On failure it stays open
            // with the text intact, so the user can try again.
            if(databaseHandler.saveNota(nota)){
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
            Tools.toast(context,e.getMessage());
        }
    }

    private void load(){
        try {
            // The delete button is offered only for a note that arrived with an id. It stays
            // hidden for the rest of the session, even after a first save assigns one.
            if(idNota.length()==0) btnNotaDelete.setVisibility(View.GONE);

            // The lookup also runs for a new note. When it returns null, the fields stay empty and
            // colorNota keeps its starting white.
            Nota nota=databaseHandler.getNota(Tools.ID_USER,idNota);
            if(nota!=null){
                Tools.setValueEditText(editNotaTitulo,nota.getTitulo());
                Tools.setValueEditText(editNota,nota.getInfo());
                // Passes -1 as the second argument, which matches the field's starting value.
                colorNota=Tools.getColorFromString(nota.getColor(),-1);
                scrollView.setBackgroundColor(colorNota);
            }
        } catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    private void setColorNota(){
        try{
            // The picker opens preselected on white, with custom colours, shades and the alpha
            // slider turned off, so only the listed opaque presets can be chosen. The choice
            // reaches onColorSelected because this activity implements the listener.
            ColorPickerDialog.newBuilder()
                    .setColor(Color.WHITE)
                    .setShowColorShades(false)
                    .setShowAlphaSlider(false)
                    .setAllowCustom(false)
                    .setPresets(new int[]{
                            Color.WHITE,
                            //Rojo
                            0xFFF28B82,
                            0xFFFBBC03,
                            //Amarillo Crema
                            0xFFFFF475,
                            //Verde
                            0xFFCDFF90,
                            0xFFA7FFEB,
                            //Azul cielo
                            0xFFCBF0F8,
                            //Azul
                            0xFFAECBFA,
                            0xFFD7AEFB,
                            0xFFFDCFE9,
                            0xFFE6C9A7,
                            0xFFE8EBED

                    }).show(EditarNotaActivity.this);
        } catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    private void eliminarNota(){
        try{
            String mensaje=getString(R.string.eliminar_nota);
            String titulo=getString(R.string.important);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(titulo);
            builder.setMessage(mensaje);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OK button on the result dialog finishes the activity whether or not the
                    // delete succeeded; only the message differs.
                    String resultado=(databaseHandler.eliminarNota(Tools.ID_USER,idNota))
                            ?getString(R.string.nota_delete_ok)
                            :getString(R.string.nota_delete_error);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(resultado);
                    builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            back();
                        }
                    });
                    builder.show();

                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();

        } catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        try {
            // Only the field and the preview change here; nothing reaches the database until
            // saveNota runs.
            colorNota=color;
            scrollView.setBackgroundColor(colorNota);
        } catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    /**
     * Closing the picker without a choice leaves colorNota and the background as they were.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }
}
