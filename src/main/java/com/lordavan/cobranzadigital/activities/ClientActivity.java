/*
 * Creates or edits one client record through a form of five text fields and a save menu action.
 * The client id comes from the intent extra Tools.INTENT_ID_CLIENTE. An empty id means a new
 * client: the title uses the new-client text and saving assigns a random id. A non-empty id loads
 * that client from DatabaseHandler into the fields. saveCliente builds a fresh Client from the
 * fields and passes it to DatabaseHandler.saveCliente, then closes the screen for a new client or
 * stays open for an edited one.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.Tools;

public class ClientActivity extends AppCompatActivity {

    // Context.
    private Context context; // reference to this activity context instance.
    /**
     * Empty until onCreate reads the extras. An empty value marks a new client, both for the title
     * and in saveCliente.
     */
    private String idCliente = "";
    private String idEstado = "0";
    // Shared objects.
    private Client cliente;

    private EditText editClienteName;
    private EditText editClientePhone;
    private EditText editClienteCellPhone;
    private EditText editClienteDom;
    private EditText editClienteObs;

    // Data.
    private DatabaseHandler databaseHandler;


    // Basic lifecycle activity ------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        databaseHandler = new DatabaseHandler(context);
        cliente = databaseHandler.getCliente(Tools.ID_USER, idCliente);

        editClienteName = findViewById(R.id.editClienteName);
        editClientePhone = findViewById(R.id.editClientePhone);
        editClienteCellPhone = findViewById(R.id.editClienteCellPhone);
        editClienteDom = findViewById(R.id.editClienteDom);
        editClienteObs = findViewById(R.id.editClienteObs);

        Bundle dataExtras = this.getIntent().getExtras();
        if (dataExtras != null) {
            idCliente = dataExtras.getString(Tools.INTENT_ID_CLIENTE, "");
        }

        if (idCliente.length() == 0) {
            getSupportActionBar().setTitle(getString(R.string.new_cliente));
        } else {
            getSupportActionBar().setTitle(getString(R.string.edit_cliente));
        }
        // Runs after idCliente is read from the extras, so this lookup uses the id passed in the
        // intent.
        cliente = databaseHandler.getCliente(Tools.ID_USER, idCliente);
        load();
    }

    //creating the save menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Use this to inflate your menu layout.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    // manage menu taps ------------------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        } else if (item.getItemId() == R.id.action_save) {
            saveCliente();
        }
        // Every item, unknown ones included, is reported as handled, so the superclass never
        // receives it.
        return true;
    }


    // Class specific logic ----------------------------------------------------------------------------------------------------------------------------------------------------//

    private void back() {
        // regresar atras
        try {
            finish();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void load() {
        try {
            // With a null client the fields keep their layout defaults, which is the case for a
            // new client form.
            if (cliente != null) {

                Tools.setValueEditText(editClienteName, cliente.getNombre());
                Tools.setValueEditText(editClientePhone, cliente.getTelefono());
                Tools.setValueEditText(editClienteCellPhone, cliente.getCelular());
                Tools.setValueEditText(editClienteDom, cliente.getDom());
                Tools.setValueEditText(editClienteObs, cliente.getObs());

            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void saveCliente() {
        try {
            // EditText.length() counts the typed characters, so a name made only of spaces still
            // passes this check.
            if (editClienteName.length() == 0) {
                Tools.showAlertDialog(context, context.getString(R.string.alert_name));
                return;
            }

            // idCliente itself is left unchanged so the branch after saving can still tell a new
            // client from an edit.
            String tempIdCliente = idCliente;
            if (tempIdCliente.length() == 0) {
                tempIdCliente = Tools.randomId();
            }
            Client newCliente = new Client();
            newCliente.setIdUser(Tools.ID_USER);
            newCliente.setIdCliente(tempIdCliente);
            // Both dates get the current date on every save, edits included, because newCliente is
            // built fresh from the form and not from the loaded cliente.
            newCliente.setFechaAlta(Tools.getDate());
            newCliente.setFechaModif(Tools.getDate());
            newCliente.setNombre(Tools.getValueEditText(editClienteName));
            newCliente.setTelefono(Tools.getValueEditText(editClientePhone));
            newCliente.setCelular(Tools.getValueEditText(editClienteCellPhone));
            newCliente.setDom(Tools.getValueEditText(editClienteDom));
            newCliente.setObs(Tools.getValueEditText(editClienteObs));

            if (databaseHandler.saveCliente(newCliente)) {
                // A new client shows a toast and closes the screen. An edited client stays open
                // and confirms with a dialog instead.
                if (idCliente.length() == 0) {
                    Tools.toast(context, context.getString(R.string.save_ok));
                    back();
                } else {
                    Tools.showAlertDialog(context, context.getString(R.string.save_ok));
                }
            } else {
                Tools.showAlertDialog(context, context.getString(R.string.save_error));
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }


    }

}
