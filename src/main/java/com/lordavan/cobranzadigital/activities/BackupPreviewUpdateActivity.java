/*
 * Previews a backup file of clients, cobranzas, cobros, extra charges, products, notes, folders
 * and account data, and on confirmation replaces the local database with it. The launching intent
 * supplies the file as a file URI, a content URI or a path extra. A worker thread streams the JSON
 * into instance lists; the file may be a bare array of clients or an object with named sections.
 * Nested client, cobranza, cobro and charge records are flattened into four separate lists and
 * linked again only by matching id fields when the preview text is built. The order of steps is
 * load, then preview, then an optional restore, which deletes the database before saving every
 * list in a fixed order.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.Carpeta;
import com.lordavan.cobranzadigital.data.CatalogoCargoAdicional;
import com.lordavan.cobranzadigital.data.Catalogos;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.CobroCargoAdicional;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.ExpandableBackupListAdapter;
import com.lordavan.cobranzadigital.data.ExpandableBackupProductosListAdapter;
import com.lordavan.cobranzadigital.data.ItemProductoBackup;
import com.lordavan.cobranzadigital.data.Nota;
import com.lordavan.cobranzadigital.data.ProductoServicio;
import com.lordavan.cobranzadigital.utils.Tools;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the parsed backup in instance lists shared by three threads in turn: the reading thread
 * fills them, the preview builders read them after the reader posts back to the UI thread, and the
 * restore thread saves them. Each stage depends on the lists the previous stage left behind.
 */
public class BackupPreviewUpdateActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used for toasts, dialogs, resources, adapters and
     * Glide, so nothing that uses it may run before onCreate.
     */
    private Context context = null;

    /**
     * File name shown as the preview title and reused as the title of the restore and result
     * dialogs; it comes from File.getName for paths or from the provider's display name for
     * content URIs.
     */
    private String copiaNombre = "";
    /**
     * Date text from Tools.getFileDate for filesystem paths; for content URIs it stays empty, so
     * the info label is left blank.
     */
    private String copiaInfo = "";
    /**
     * Filesystem path of the backup. It becomes null when a file URI points to a missing file and
     * stays empty when no usable source arrives; both cases end in the error toast and finish.
     */
    private String path = "";
    /**
     * Loaded once in onCreate and shown whenever the file is missing or could not be read.
     */
    private String errorBackupFileMsg = null;

    private TextView lblCopiaTitulo = null;
    private TextView lblCopiaInfo = null;

    private AppCompatButton btnRestore = null;

    /**
     * Result of the restore thread: reset to false when a restore starts and set true only after
     * every save call returned, then read by revisarRestaurar to choose the message.
     */
    private boolean restaurarCopiaGuardar = false;

    /**
     * Client preview data: titles are client names, and the detail map gives each name a list
     * whose first string is the contact block and whose other strings hold one cobranza each.
     */
    private ExpandableBackupListAdapter backupListAdapter = null;
    private List<String> backupListTitle = null;
    private HashMap<String, List<String>> backupDetail = null;
    private ExpandableListView expListBackup = null;

    /**
     * Product preview uses ItemProductoBackup children so each entry carries its base64 image
     * beside its text.
     */
    private ExpandableBackupProductosListAdapter backupProductosListAdapter = null;
    private List<String> backupProductosListTitle = null;
    private HashMap<String, List<ItemProductoBackup>> backuProductosDetail = null;
    private ExpandableListView expListBackupProductos = null;

    /**
     * Notes preview: title is the note title, or a placeholder when empty, and the single child is
     * the note text.
     */
    private ExpandableBackupListAdapter backupListAdapterNotas = null;
    private List<String> backupListTitleNotas = null;
    private HashMap<String, List<String>> backupDetailNotas = null;
    private ExpandableListView expListNotas = null;

    /**
     * Folders preview: title is the folder title and the single child is its description or a
     * placeholder.
     */
    private ExpandableBackupListAdapter backupListAdapterCarpetas = null;
    private List<String> backupListTitleCarpetas = null;
    private HashMap<String, List<String>> backupDetailCarpetas = null;
    private ExpandableListView expListCarpetas = null;

    /**
     * Empty-state panels, hidden in onCreate and made visible by the matching present method when
     * its list has no entries.
     */
    private RelativeLayout relNoCobranzasCapturadas = null;
    private RelativeLayout relNoProductosCapturados = null;
    private RelativeLayout relNoNotasCapturadas = null;
    private RelativeLayout relNoCarpetasCapturadas = null;

    /**
     * Charge catalog loaded in onCreate; the preview replaces a charge's stored description with
     * the catalog text for every type except the 'other' id.
     */
    private ArrayList<CatalogoCargoAdicional> catalogoCargosAdicionales = null;

    /**
     * Top-level sections of an object-rooted backup. Each is cleared and refilled when its key is
     * read, and stays empty when the key is missing or the file has an array root.
     */
    private ArrayList<Carpeta> carpetas = new ArrayList<>();
    private ArrayList<Nota> notas = new ArrayList<>();
    private ArrayList<ProductoServicio> productos = new ArrayList<>();
    /**
     * Only the first account in this list is displayed and restored.
     */
    private ArrayList<Account> accounts = new ArrayList<>();

    private DatabaseHandler databaseHandler = null;

    /**
     * Shared Gson instance used both to read section objects from the stream and to turn records
     * into JSON trees.
     */
    private Gson gson = null;

    /**
     * Flat lists filled by procesarClientes and its nested readers. A cobranza, cobro or charge
     * holds no reference to its parent object, so parents are found later by comparing idUser,
     * idCliente, idCobranza and idCobro.
     */
    private ArrayList<Client> clientes = new ArrayList<Client>();
    private ArrayList<Cobranza> cobranzas = new ArrayList<Cobranza>();
    private ArrayList<Cobro> cobros = new ArrayList<Cobro>();
    private ArrayList<CobroCargoAdicional> adicionales = new ArrayList<CobroCargoAdicional>();

    private ImageView imgAccount = null;
    private TextView lblAccountInfo = null;

    /**
     * Scratch lists rebuilt for each client, cobranza and cobro while presentarClientesUpdate
     * builds text; their content means something only inside that loop.
     */
    private ArrayList<Cobranza> cobranzasFromCliente = new ArrayList<Cobranza>();
    private ArrayList<Cobro> cobrosFromCliente = new ArrayList<Cobro>();
    private ArrayList<CobroCargoAdicional> adicionalesFromCliente = new ArrayList<CobroCargoAdicional>();

    /**
     * Six non-breaking spaces used as an indent: one copy before each cobro line and two copies
     * before each charge line of the preview text.
     */
    private String MARGIN = "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";

    /**
     * Extra key for a plain file path; it is read only when the intent carries no data URI.
     */
    public static String INTENT_BACKUP_FILE_PATH = "intent-backup-file-path";
    /**
     * schemeType starts as SCHEME_FILE and changes only when a content URI arrives;
     * openBackupUpdate validates a filesystem path only in the file case.
     */
    private static int SCHEME_CONTENT = 2;
    private static int SCHEME_FILE = 1;
    private int schemeType = SCHEME_FILE;

    /**
     * Nested client JSON text written by crearJsonFormatoClientes and parsed again by
     * presentarClientes; on the update path it stays empty.
     */
    private String jsonProcesarClientes = "";

    /**
     * Binds the views, loads the charge catalog and the error text, hides every empty-state panel
     * and the logo, wires the restore button, then starts loading the file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_preview_update);

        context = this;

        databaseHandler = new DatabaseHandler(this);

        gson = new Gson();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.backup));

        // Loaded before any preview runs, since the charge descriptions in the client preview are
        // looked up in it.
        catalogoCargosAdicionales = Catalogos.catalogoCargosAdicionales(context);

        errorBackupFileMsg = getString(R.string.backup_error_file);

        lblCopiaTitulo = (TextView) findViewById(R.id.lblCopiaTitulo);
        lblCopiaInfo = (TextView) findViewById(R.id.lblCopiaInfo);
        expListBackup = (ExpandableListView) findViewById(R.id.expListBackupUpdate);
        expListBackupProductos = (ExpandableListView) findViewById(R.id.expListBackupProductosUpdate);
        imgAccount = (ImageView) findViewById(R.id.imgAccount);
        lblAccountInfo = (TextView) findViewById(R.id.lblAccountInfo);
        relNoProductosCapturados = (RelativeLayout) findViewById(R.id.relNoProductosCapturados);
        relNoNotasCapturadas = (RelativeLayout) findViewById(R.id.relNoNotasCapturadas);
        expListNotas = (ExpandableListView) findViewById(R.id.expListNotas);
        btnRestore = (AppCompatButton) findViewById(R.id.btnRestore);
        relNoCobranzasCapturadas = (RelativeLayout) findViewById(R.id.relNoCobranzasCapturadas);
        relNoCarpetasCapturadas = (RelativeLayout) findViewById(R.id.relNoCarpetasCapturadas);
        expListCarpetas = (ExpandableListView) findViewById(R.id.expListCarpetas);

        // Hidden first so that only the present methods decide which empty panels appear.
        relNoCobranzasCapturadas.setVisibility(View.GONE);
        relNoProductosCapturados.setVisibility(View.GONE);
        relNoNotasCapturadas.setVisibility(View.GONE);
        relNoCarpetasCapturadas.setVisibility(View.GONE);

        // The logo view stays hidden unless presentarAccount finds and loads a logo.
        imgAccount.setVisibility(View.GONE);

        // The button does not restore directly; it opens a confirmation dialog first.
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupRestoreDialog();
            }
        });

        // Everything after this point happens through the callbacks of the load started here.
        openBackupUpdate();

    }

    /**
     * The toolbar home arrow closes the screen, the same as the error paths do.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case  android.R.id.home:
                back();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the activity; an exception from finish is shown as a toast instead of being thrown.
     */
    private void back() {
        try {
            finish();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Resolves the backup's Uri, display name and date from the launching intent and passes them
     * to loadFileUpdate. A file URI is checked on disk, a content URI takes its name from the
     * provider and gets no date or existence check, and an intent without data falls back to the
     * path extra. Any other URI scheme leaves path at its initial empty string, so the method
     * shows the error toast and finishes.
     */
    private void openBackupUpdate() {
        try {
            String file_name = "";
            String file_info = "";
            Uri uri = null;
            Intent intent = getIntent();
            if (intent != null) {
                // The extras are read whether or not a data URI is present, but they are consulted
                // only when data is null.
                Bundle bundle = getIntent().getExtras();
                Uri data = intent.getData();
                if (null != data) {
                    if ("file".equals(data.getScheme())) {
                        File file = new File(data.getPath());
                        if (file.exists()) {
                            path = file.getAbsolutePath();
                        } else {
                            path = null;
                        }
                    } else if ("content".equals(data.getScheme())) {
                        // A null projection asks the provider for all columns; only the display
                        // name of the first row is used, and file_name stays empty when the cursor
                        // is null or has no rows.
                        Cursor returnCursor = context.getContentResolver().query(data, null, null, null, null);
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            file_name = returnCursor.getString(nameIndex);
                            returnCursor.close();
                        }
                        // Marking the source as content skips the path checks below; the worker
                        // thread opens this same Uri through the content resolver.
                        schemeType = SCHEME_CONTENT;
                        uri = data;
                    }
                } else {
                    // With no data URI the path comes from the extra, defaulting to null when the
                    // key is absent.
                    if(bundle != null) {
                        path = bundle.getString(INTENT_BACKUP_FILE_PATH, null);
                    }
                }
            }
            // Only file sources are checked here; a content source that cannot be opened fails
            // later inside the reader thread and ends in the same error toast.
            if(schemeType == SCHEME_FILE) {
                // Example: a missing extra gives null and an unhandled scheme leaves an empty
                // string; both take the else branch, toast and finish.
                if(path != null && path.length() != 0) {
                    File file = new File(path);
                    if(!file.exists()) {
                        Tools.toast(context, errorBackupFileMsg);
                        back();
                        return;
                    }
                    // Uri.fromFile gives a file Uri, and ContentResolver.openInputStream also
                    // opens file Uris, so the reader thread has one code path for both sources.
                    uri = Uri.fromFile(file);
                    file_name = file.getName();
                    // The date text comes from Tools.getFileDate and is shown as the second header
                    // line.
                    file_info = Tools.getFileDate(file);
                } else {
                    Tools.toast(context, errorBackupFileMsg);
                    back();
                    return;
                }
            }

            loadFileUpdate(uri, file_name, file_info);

        } catch (Exception e) {
            // Any failure while resolving the source only shows a generic error toast; the screen
            // stays open with an empty preview.
            Tools.toastError(context);
        }
    }

    /**
     * Reads the whole backup on a worker thread behind a modal progress dialog. When reading ends
     * the dialog is closed. The preview is built on the UI thread only when the whole file was
     * read; a file that fails partway closes the screen instead.
     */
    private void loadFileUpdate(Uri uri, String name, String info) {
        try {
            // Kept in fields because ui() reads them later, after the thread has posted back.
            copiaNombre = name;
            copiaInfo = info;

            // The last argument makes the dialog non-cancelable, so the screen cannot be used
            // while the file is being read.
            final ProgressDialog progressDialog = ProgressDialog.show(context, getString(R.string.backup),
                    getString(R.string.processing), false, false);

            Thread backupPreviewThread = new Thread() {
                public void run() {
                    final Uri uriProcesar = uri;
                    JsonReader reader = null;
                    boolean leido = false;
                    try {
                        // The stream is decoded as UTF-8; an empty stream makes the first peek
                        // throw, which ends in the catch below and the error path.
                        reader = new JsonReader(new InputStreamReader(getContentResolver().openInputStream(uriProcesar), "UTF-8"));

                        // The root token selects the format: an array root is the client list
                        // alone, while an object root holds named sections such as clientes,
                        // account, productos, notas and carpetas.
                        if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                            // procesar clientes
                            procesarClientes(reader);
                        } else if (reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
                            // Section keys may come in any order; each key is handled when it is
                            // met.
                            reader.beginObject();

                            while (reader.hasNext()) {
                                JsonToken jsonToken = reader.peek();

                                if (JsonToken.NAME.equals(jsonToken)) {
                                    String name = reader.nextName();
                                    // procesarClientes reads the array value that follows this
                                    // name and first clears all four client-related lists.
                                    if (name.equals("clientes")) {
                                        procesarClientes(reader);
                                    } else if (name.equals("account")) {
                                        // Each section list is cleared before being refilled, so
                                        // if a key appears twice only its last array is kept.
                                        if(accounts == null) {
                                            accounts = new ArrayList<Account>();
                                        } else {
                                            accounts.clear();
                                        }
                                        // gson.fromJson(reader, type) reads exactly one value per
                                        // call, which leaves the reader at the next element or at
                                        // the end of the array.
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            Account account = gson.fromJson(reader, Account.class);
                                            accounts.add(account);
                                        }
                                        reader.endArray();
                                    } else if (name.equals("productos")) {
                                        if(productos == null) {
                                            productos = new ArrayList<ProductoServicio>();
                                        } else {
                                            productos.clear();
                                        }
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            ProductoServicio producto = gson.fromJson(reader, ProductoServicio.class);
                                            productos.add(producto);
                                        }
                                        reader.endArray();
                                    } else if (name.equals("notas")) {
                                        if(notas == null) {
                                            notas = new ArrayList<Nota>();
                                        } else {
                                            notas.clear();
                                        }
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            Nota nota = gson.fromJson(reader, Nota.class);
                                            notas.add(nota);
                                        }
                                        reader.endArray();
                                    } else if (name.equals("carpetas")) {
                                        if(carpetas == null) {
                                            carpetas = new ArrayList<Carpeta>();
                                        } else {
                                            carpetas.clear();
                                        }
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            Carpeta carpeta = gson.fromJson(reader, Carpeta.class);
                                            carpetas.add(carpeta);
                                        }
                                        reader.endArray();
                                    } else {
                                        // An unknown section name is skipped together with its
                                        // whole value, so newer keys do not stop the read.
                                        reader.skipValue();
                                    }

                                } else {
                                    // Any other token at this level, a value left by a section that
                                    // failed to read included, is consumed so the loop always moves
                                    // forward.
                                    reader.skipValue();
                                }
                            }

                            // Reading the closing brace confirms the root object ended before the
                            // file is marked as read.
                            reader.endObject();
                        }
                        // Reached only when parsing succeeded. The finally below closes the
                        // reader either way.
                        leido = true;
                    } catch (Exception e) {
                        // Parse errors are logged, and the screen then closes without a preview.
                        String msg = e.getMessage();
                        // Only the message is logged; the exception itself goes no further.
                        Log.i("Error", "msg = " + msg);
                    } finally {
                        // Closing the reader also closes the input stream opened from the content
                        // resolver.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e3) {
                            }
                        }
                        try {
                            // The dialog is dismissed from this worker thread once reading has
                            // ended.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e2) {
                            // A failure while dismissing is reported through a toast posted to the
                            // UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Tools.toastError(context);
                                }
                            });
                        } finally {
                            // Always posted, even after a dialog failure. The preview is built only
                            // when the whole file was read; otherwise the screen closes.
                            final boolean cargado = leido;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (cargado) {
                                        crearJsonFormatoClientesUpdate();
                                    } else {
                                        Tools.toast(context, errorBackupFileMsg);
                                        back();
                                    }
                                }
                            });
                        }
                    }
                }
            };
            backupPreviewThread.start();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Reads one JSON array of client objects from the reader's current position, filling clientes
     * and, through the nested readers, cobranzas, cobros and adicionales. Only STRING values are
     * assigned, each to the field named by the last key read; numbers, booleans and nulls are
     * skipped. Any array inside a client object is read as cobranzas whatever its key. Exceptions
     * are caught here and never reach the caller, so a read that stops partway keeps whatever was
     * added before it.
     */
    private void procesarClientes(JsonReader reader) {
        try {
            // All four lists are reset together so clients, cobranzas, cobros and charges always
            // come from the same array.
            if(clientes == null) {
                clientes = new ArrayList<Client>();
            } else {
                clientes.clear();
            }
            if(cobranzas == null) {
                cobranzas = new ArrayList<Cobranza>();
            } else {
                cobranzas.clear();
            }
            if(cobros == null) {
                cobros = new ArrayList<Cobro>();
            } else {
                cobros.clear();
            }
            if(adicionales == null) {
                adicionales = new ArrayList<CobroCargoAdicional>();
            } else {
                adicionales.clear();
            }

            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {

                    Client cliente = new Client();
                    // name keeps the last key read so the string token that follows it can be
                    // routed; value holds that string.
                    String name = "";
                    String value = "";

                    reader.beginObject();

                    while (reader.hasNext()) {
                        jsonToken = reader.peek();
                        if (JsonToken.NAME.equals(jsonToken)) {
                            name = reader.nextName();
                        } else if (JsonToken.STRING.equals(jsonToken)) {
                            value = reader.nextString();
                            if (name.equals("idUser")) {
                                cliente.setIdUser(value);
                            } else if (name.equals("idCliente")) {
                                cliente.setIdCliente(value);
                            } else if (name.equals("fechaAlta")) {
                                cliente.setFechaAlta(value);
                            } else if (name.equals("fechaModif")) {
                                cliente.setFechaModif(value);
                            } else if (name.equals("nombre")) {
                                cliente.setNombre(value);
                            } else if (name.equals("telefono")) {
                                cliente.setTelefono(value);
                            } else if (name.equals("celular")) {
                                cliente.setCelular(value);
                            } else if (name.equals("dom")) {
                                cliente.setDom(value);
                            } else if (name.equals("obs")) {
                                cliente.setObs(value);
                            }
                        } else if (JsonToken.BEGIN_ARRAY.equals(jsonToken)){
                            //agregar cobranzas para cliente
                            procesarCobranzas(reader);
                        } else {
                            reader.skipValue();
                        }
                    }

                    reader.endObject();

                    // A client is added only after its object closed; an exception inside it ends
                    // the whole array read, so neither it nor later clients are added.
                    clientes.add(cliente);

                } else if (JsonToken.BEGIN_ARRAY.equals(jsonToken)) {
                    reader.skipValue();
                } else if (JsonToken.NAME.equals(jsonToken)) {

                    reader.nextName();

                } else if (JsonToken.STRING.equals(jsonToken)) {
                    reader.skipValue();
                } else {
                    reader.skipValue();
                }
            }
            // After the closing bracket the reader is back at the next name of the root object, or
            // at the end of an array-rooted file.
            reader.endArray();

        } catch (Exception e) {

        }
    }
    /**
     * Reads one array of cobranza objects in the same way as the client reader, one level down.
     * Each object becomes a Cobranza appended to the shared list, and its id strings, not its
     * position, link it to a client. Any array inside a cobranza is read as cobros, and exceptions
     * are caught here.
     */
    private void procesarCobranzas(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {
                    Cobranza cobranza = new Cobranza();
                    String name = "";
                    String value = "";
                    reader.beginObject();
                    while (reader.hasNext()) {
                        jsonToken = reader.peek();
                        if (JsonToken.NAME.equals(jsonToken)) {
                            name = reader.nextName();
                        } else if (JsonToken.STRING.equals(jsonToken)) {
                            value = reader.nextString();
                            if (name.equals("idUser")) {
                                cobranza.setIdUser(value);
                            } else if (name.equals("idCliente")) {
                                cobranza.setIdCliente(value);
                            } else if (name.equals("idCobranza")) {
                                cobranza.setIdCobranza(value);
                            } else if (name.equals("fechaAlta")) {
                                cobranza.setFechaAlta(value);
                            } else if (name.equals("fechaModif")) {
                                cobranza.setFechaModif(value);
                            } else if (name.equals("nombre")) {
                                cobranza.setNombre(value);
                            } else if (name.equals("fechaCompra")) {
                                cobranza.setFechaCompra(value);
                            } else if (name.equals("precio")) {
                                cobranza.setPrecio(value);
                            } else if (name.equals("obs")) {
                                cobranza.setObs(value);
                            } else if (name.equals("imagenBase64")) {
                                // The image string is stored exactly as read, with no decoding at
                                // this stage.
                                cobranza.setImagenBase64(value);
                            } else if (name.equals("cantidadPagos")) {
                                cobranza.setCantidadPagos(value);
                            } else if (name.equals("fechaInicioCobro")) {
                                cobranza.setFechaInicioCobro(value);
                            } else if (name.equals("idModalidadPago")) {
                                cobranza.setIdModalidadPago(value);
                            }
                        } else if (JsonToken.BEGIN_ARRAY.equals(jsonToken)){
                            //agregar cobros para cobranza
                            procesarCobros(reader);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // Appended in file order, which is the order the preview lists cobranzas for a
                    // client.
                    cobranzas.add(cobranza);
                } else {
                    reader.skipValue();
                }
            }
            reader.endArray();
        } catch (Exception e) {

        }
    }
    /**
     * Reads one array of cobro objects into the shared cobros list in the same way. idCobranza
     * together with idUser and idCliente links each cobro to its cobranza, and any nested array is
     * read as extra charges.
     */
    private void procesarCobros(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {
                    Cobro cobro = new Cobro();
                    String name = "";
                    String value = "";
                    reader.beginObject();
                    while (reader.hasNext()) {
                        jsonToken = reader.peek();
                        if (JsonToken.NAME.equals(jsonToken)) {
                            name = reader.nextName();
                        } else if (JsonToken.STRING.equals(jsonToken)) {
                            value = reader.nextString();
                            if (name.equals("idUser")) {
                                cobro.setIdUser(value);
                            } else if (name.equals("idCliente")) {
                                cobro.setIdCliente(value);
                            } else if (name.equals("idCobranza")) {
                                cobro.setIdCobranza(value);
                            } else if (name.equals("idCobro")) {
                                cobro.setIdCobro(value);
                            } else if (name.equals("fechaAlta")) {
                                cobro.setFechaAlta(value);
                            } else if (name.equals("fechaModif")) {
                                cobro.setFechaModif(value);
                            } else if (name.equals("monto")) {
                                cobro.setMonto(value);
                            } else if (name.equals("fechaCobro")) {
                                cobro.setFechaCobro(value);
                            } else if (name.equals("obs")) {
                                cobro.setObs(value);
                            } else if (name.equals("horaCobro")) {
                                cobro.setHoraCobro(value);
                            } else if (name.equals("latitudCobro")) {
                                cobro.setLatitudCobro(value);
                            } else if (name.equals("longitudCobro")) {
                                cobro.setLongitudCobro(value);
                            } else if (name.equals("accuracyGpsCobro")) {
                                cobro.setAccuracyGpsCobro(value);
                            } else if (name.equals("registrarGpsCobro")) {
                                cobro.setRegistrarGpsCobro(value);
                            }
                        } else if (JsonToken.BEGIN_ARRAY.equals(jsonToken)){
                            //agregar cargos adicionales para cobro
                            procesarCargosAdicionales(reader);
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // The cobro is appended after its own charges, since procesarCargosAdicionales
                    // ran while its object was still open.
                    cobros.add(cobro);
                } else {
                    reader.skipValue();
                }
            }
            reader.endArray();
        } catch (Exception e) {

        }
    }
    /**
     * Deepest level: each object becomes a CobroCargoAdicional in the shared list, linked to its
     * cobro by four id strings. Nested arrays are skipped, so no level below this one is read.
     */
    private void procesarCargosAdicionales(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(jsonToken)) {
                    CobroCargoAdicional cargoAdicional = new CobroCargoAdicional();
                    String name = "";
                    String value = "";
                    reader.beginObject();
                    while (reader.hasNext()) {
                        jsonToken = reader.peek();
                        if (JsonToken.NAME.equals(jsonToken)) {
                            name = reader.nextName();
                        } else if (JsonToken.STRING.equals(jsonToken)) {
                            value = reader.nextString();
                            if (name.equals("idUser")) {
                                cargoAdicional.setIdUser(value);
                            } else if (name.equals("idCliente")) {
                                cargoAdicional.setIdCliente(value);
                            } else if (name.equals("idCobranza")) {
                                cargoAdicional.setIdCobranza(value);
                            } else if (name.equals("idCobro")) {
                                cargoAdicional.setIdCobro(value);
                            } else if (name.equals("fechaAlta")) {
                                cargoAdicional.setFechaAlta(value);
                            } else if (name.equals("fechaModif")) {
                                cargoAdicional.setFechaModif(value);
                            } else if (name.equals("idCobroCargoAdicional")) {
                                cargoAdicional.setIdCobroCargoAdicional(value);
                            } else if (name.equals("idTipoCargo")) {
                                cargoAdicional.setIdTipoCargo(value);
                            } else if (name.equals("tipoCargoDesc")) {
                                cargoAdicional.setTipoCargoDesc(value);
                            } else if (name.equals("monto")) {
                                cargoAdicional.setMonto(value);
                            } else if (name.equals("addDeuda")) {
                                cargoAdicional.setAddDeuda(value);
                            }
                        } else if (JsonToken.BEGIN_ARRAY.equals(jsonToken)){
                            // Arrays inside a charge object are consumed whole and ignored.
                            reader.skipValue();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    adicionales.add(cargoAdicional);
                } else {
                    reader.skipValue();
                }
            }
            reader.endArray();
        } catch (Exception e) {

        }
    }

    /** ############################# INICIO JSON PROCESAR CLIENTES ###################### */

    public JsonArray getJsonClientes() {
        // Rebuilds the nested form from the flat lists: each client is turned into a Gson tree
        // with a 'cobranzas' array of its matching cobranzas, each of those with 'cobros', and
        // each cobro with 'cargos'. An empty client list or any exception gives an empty array.
        try {
            if(clientes == null) {
                clientes = new ArrayList<Client>();
            }
            int clientesSize = clientes.size();
            if(clientesSize > 0) {
                JsonArray clientesJson = new JsonArray();
                for(Client cliente : clientes) {
                    JsonElement clienteElem = gson.toJsonTree(cliente);
                    // The cast expects Gson to produce an object for a Client; if it does not, the
                    // catch returns an empty array for the whole result.
                    JsonObject clienteJsonObject = (JsonObject) clienteElem;
                    if(cobranzas == null) {
                        cobranzas = new ArrayList<Cobranza>();
                    }
                    JsonArray cobranzasJson = getCobranzasParaClientes(cliente);
                    clienteJsonObject.add("cobranzas", cobranzasJson);
                    clientesJson.add(clienteElem);
                }
                return clientesJson;
            } else {
                return new JsonArray();
            }
        } catch (Exception e) {
            return new JsonArray();
        }
    }
    /**
     * Scans every cobranza for those whose idUser and idCliente equal the client's, so the work
     * grows with clients × cobranzas. With no cobranzas it returns an empty array.
     */
    private JsonArray getCobranzasParaClientes(Client cliente) {
        try {
            int cobranzasSize = cobranzas != null ? cobranzas.size() : 0;
            if(cobranzasSize > 0) {
                JsonArray cobranzasJson = new JsonArray();
                for (Cobranza cobranza : cobranzas) {
                    String cobranzaIdUser = Tools.getValue(cobranza.getIdUser());
                    String cobranzaIdCliente = Tools.getValue(cobranza.getIdCliente());
                    String cobranzaIdCobranza = Tools.getValue(cobranza.getIdCobranza());
                    // Example: a client (u1, c1) matches a cobranza (u1, c1, k1) but not (u1, c2,
                    // k1); idCobranza plays no part at this level.
                    if(cobranzaIdUser.equals(cliente.getIdUser()) && cobranzaIdCliente.equals(cliente.getIdCliente())) {
                        JsonElement cobranzaElem = gson.toJsonTree(cobranza);
                        JsonObject cobranzaJsonObject = (JsonObject) cobranzaElem;
                        if(cobros == null) {
                            cobros = new ArrayList<Cobro>();
                        }
                        JsonArray cobrosJson = getCobrosConCargosAdicionalesParaCobranza(cobranza);
                        cobranzaJsonObject.add("cobros", cobrosJson);
                        cobranzasJson.add(cobranzaElem);
                    }
                }
                return cobranzasJson;
            } else {
                return new JsonArray();
            }
        } catch (Exception e) {
            return new JsonArray();
        }
    }
    /**
     * Serializes the given cobros into a flat array with no nested charges; null or empty input
     * gives an empty array.
     */
    public JsonArray getJsonArrayCobros(ArrayList<Cobro> cobros) {
        try {
            int cobrosSize = cobros != null ? cobros.size() : 0;
            if(cobrosSize > 0) {
                JsonArray cobrosJson = new JsonArray();
                for (Cobro cobro : cobros) {
                    JsonElement cobroElem = gson.toJsonTree(cobro);
                    cobrosJson.add(cobroElem);
                }
                return cobrosJson;
            } else {
                return new JsonArray();
            }
        } catch (Exception e) {
            return new JsonArray();
        }
    }
    /**
     * Scans every cobro for those matching the cobranza on idUser, idCliente and idCobranza, and
     * gives each match a 'cargos' array built from its charges.
     */
    private JsonArray getCobrosConCargosAdicionalesParaCobranza(Cobranza cobranza) {
        try {
            int cobrosSize = cobros != null ? cobros.size() : 0;
            if(cobrosSize > 0) {
                JsonArray cobrosJson = new JsonArray();
                for (Cobro cobro : cobros) {
                    String cobroIdUser = Tools.getValue(cobro.getIdUser());
                    String cobroIdCliente = Tools.getValue(cobro.getIdCliente());
                    String cobroIdCobranza = Tools.getValue(cobro.getIdCobranza());
                    // Example: cobranza (u1, c1, k1) takes cobro (u1, c1, k1, p1) and p2, but not
                    // (u1, c1, k2, p1).
                    if(cobroIdUser.equals(cobranza.getIdUser()) && cobroIdCliente.equals(cobranza.getIdCliente()) &&
                            cobroIdCobranza.equals(cobranza.getIdCobranza())) {
                        JsonElement cobroElem = gson.toJsonTree(cobro);
                        JsonObject cobroJsonObject = (JsonObject) cobroElem;
                        ArrayList<CobroCargoAdicional> cargoAdicionales = getCargosParaCobro(cobro);
                        if(cargoAdicionales == null) {
                            cargoAdicionales = new ArrayList<CobroCargoAdicional>();
                        }
                        JsonArray cargosJson = getJsonArrayCargos(cargoAdicionales);
                        cobroJsonObject.add("cargos", cargosJson);
                        cobrosJson.add(cobroElem);
                    }
                }
                return cobrosJson;
            } else {
                return new JsonArray();
            }
        } catch (Exception e) {
            return new JsonArray();
        }
    }
    /**
     * Serializes the charges in list order into an array; null or empty input gives an empty
     * array.
     */
    public JsonArray getJsonArrayCargos(ArrayList<CobroCargoAdicional> cargoAdicionales) {
        try {
            int cargosSize = cargoAdicionales != null ? cargoAdicionales.size() : 0;
            if(cargosSize > 0) {
                JsonArray cargosJson = new JsonArray();
                for (CobroCargoAdicional cargoAdicional : cargoAdicionales) {
                    JsonElement cargoElem = gson.toJsonTree(cargoAdicional);
                    cargosJson.add(cargoElem);
                }
                return cargosJson;
            } else {
                return new JsonArray();
            }
        } catch (Exception e) {
            return new JsonArray();
        }
    }


    /**
     * Returns the charges whose idUser, idCliente, idCobranza and idCobro all equal the cobro's.
     * If adicionales is null the loop throws, and the catch returns an empty list.
     */
    private ArrayList<CobroCargoAdicional> getCargosParaCobro(Cobro cobro) {
        try {
            ArrayList<CobroCargoAdicional> cargoAdicionalesCobro = new ArrayList<CobroCargoAdicional>();
            for(CobroCargoAdicional cargoAdicional : adicionales) {
                String cargoIdUser = Tools.getValue(cargoAdicional.getIdUser());
                String cargoIdCliente = Tools.getValue(cargoAdicional.getIdCliente());
                String cargoIdCobranza = Tools.getValue(cargoAdicional.getIdCobranza());
                String cargoIdCobro = Tools.getValue(cargoAdicional.getIdCobro());
                if(cargoIdUser.equals(cobro.getIdUser()) && cargoIdCliente.equals(cobro.getIdCliente()) &&
                        cargoIdCobranza.equals(cobro.getIdCobranza()) && cargoIdCobro.equals(cobro.getIdCobro())) {
                    cargoAdicionalesCobro.add(cargoAdicional);
                }
            }
            return cargoAdicionalesCobro;
        } catch (Exception e) {
            return new ArrayList<CobroCargoAdicional>();
        }
    }
    /**
     * Returns the cobros matching a cobranza on three ids, in list order; any exception gives an
     * empty list.
     */
    private ArrayList<Cobro> getCobrosParaCobranza(Cobranza cobranza) {
        try {
            ArrayList<Cobro> cobrosCobranza = new ArrayList<Cobro>();
            for(Cobro cobro : cobros) {
                String cobroIdUser = Tools.getValue(cobro.getIdUser());
                String cobroIdCliente = Tools.getValue(cobro.getIdCliente());
                String cobroIdCobranza = Tools.getValue(cobro.getIdCobranza());
                if(cobroIdUser.equals(cobranza.getIdUser()) && cobroIdCliente.equals(cobranza.getIdCliente()) &&
                        cobroIdCobranza.equals(cobranza.getIdCobranza())) {
                    cobrosCobranza.add(cobro);
                }
            }
            return cobrosCobranza;
        } catch (Exception e) {
            return new ArrayList<Cobro>();
        }
    }

    /** ############################# FIN JSON PROCESAR CLIENTES ###################### */


    private void ui() {
        // Fills the header labels, then builds the client preview on a worker thread behind a
        // progress dialog, while products, notes, folders and the account are built directly on
        // the UI thread. The client adapter is created only in the thread's last step, posted to
        // the UI thread, so it reads the title list and detail map after presentarClientesUpdate
        // has finished.
        try {
            // Cleared first so a null or empty name leaves the label blank instead of showing
            // stale text.
            lblCopiaTitulo.setText("");
            if(copiaNombre != null && copiaNombre.length() > 0) {
                lblCopiaTitulo.setText(copiaNombre);
            }

            lblCopiaInfo.setText("");
            if(copiaInfo != null && copiaInfo.length() > 0) {
                lblCopiaInfo.setText(copiaInfo);
            }

            final ProgressDialog progressDialog = ProgressDialog.show(context, getString(R.string.backup),
                    getString(R.string.processing), false, false);

            // The client text is built away from the UI thread because it loops over every client,
            // cobranza, cobro and charge.
            Thread backupCrearJsonThread = new Thread() {
                public void run() {
                    try {
                        presentarClientesUpdate();
                    }
                    catch(Exception e){

                    }
                    finally {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e2) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Tools.toastError(context);
                                }
                            });
                        } finally {
                            // Posted from the finally block, so the adapter is set even when
                            // building the text threw or the dialog failed to close.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    backupListAdapter = new ExpandableBackupListAdapter(context, backupListTitle, backupDetail);
                                    expListBackup.setAdapter(backupListAdapter);
                                }
                            });
                        }
                    }
                }
            };
            backupCrearJsonThread.start();

            // These run on the UI thread at the same time as the client thread; each reads its own
            // list and writes its own views and adapter fields.
            presentarProductos();
            presentarNotas();
            presentarCarpetas();

            presentarAccount();

        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Alternative route to the preview: serializes the flat lists into nested JSON text on a
     * worker thread, stores it in jsonProcesarClientes for presentarClientes, then calls ui().
     * ui() itself still builds the client preview from the lists.
     */
    private void crearJsonFormatoClientes() {
        try {
            // Reset first so a failed serialization leaves empty text instead of an older result.
            jsonProcesarClientes = "";

            final ProgressDialog progressDialog = ProgressDialog.show(context, getString(R.string.backup),
                    getString(R.string.processing), false, false);

            Thread backupCrearJsonThread = new Thread() {
                public void run() {
                    try {
                        jsonProcesarClientes = gson.toJson(getJsonClientes());
                    }
                    catch(Exception e){

                    }
                    finally {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e2) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Tools.toastError(context);
                                }
                            });
                        } finally {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // ui() is posted from the finally block, so it runs even when
                                    // serialization failed.
                                    ui();
                                }
                            });
                        }
                    }
                }
            };
            backupCrearJsonThread.start();

        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Called by the loader once the whole file was read: it goes straight to ui(), which reads the
     * lists directly with no JSON text step.
     */
    private void crearJsonFormatoClientesUpdate() {
        try {
            ui();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Builds the client preview from the JSON text in jsonProcesarClientes using org.json instead
     * of from the lists. It shows the empty panel and returns when clientes is empty or the text
     * parses to an empty array; any other exception ends in the error toast.
     */
    private void presentarClientes() {
        try {
            relNoCobranzasCapturadas.setVisibility(View.GONE);

            if (this.clientes.size() == 0) {
                relNoCobranzasCapturadas.setVisibility(View.VISIBLE);
                return;
            }

            // The local clientes and cobranzas arrays hide the fields of the same names for the
            // rest of this method.
            JSONArray clientes = new JSONArray(jsonProcesarClientes);
            int totalClientes = clientes.length();
            if (totalClientes == 0) {
                relNoCobranzasCapturadas.setVisibility(View.VISIBLE);
                return;
            }

            backupListTitle = new ArrayList<String>();
            backupDetail = new HashMap<String, List<String>>();

            String labelResumenTitle = getString(R.string.cliente);
            String labelResumenCount = getString(R.string.cliente);

            String labelPhone = getString(R.string.phone) + ": ";
            String labelCellphone = getString(R.string.cellphone) + ": ";
            String labelAddress = getString(R.string.address) + ": ";
            String labelObs = getString(R.string.obs) + ": ";
            String labelDate = getString(R.string.date) + ": ";
            String labelCobranza = getString(R.string.cobranza) + ": ";

            String labelClienteDetail = getString(R.string.cliente_detail);

            JSONObject clienteJson = null;
            JSONObject cobranzaJson = null;
            JSONObject cobroJson = null;
            String jsonNombre = "";
            String jsonTelefono = "";
            String jsonCelular = "";
            String jsonDom = "";
            String jsonObs = "";
            String jsonFechaAlta = "";

            JSONArray cobranzas = new JSONArray();

            JSONArray cobros = new JSONArray();

            for (int i = 0; i < totalClientes; i++) {
                clienteJson = clientes.getJSONObject(i);

                jsonNombre = Tools.getStringFromJSON(clienteJson, "nombre");
                jsonTelefono = Tools.getStringFromJSON(clienteJson, "telefono");
                jsonCelular = Tools.getStringFromJSON(clienteJson, "celular");
                jsonDom = Tools.getStringFromJSON(clienteJson, "dom");
                jsonObs = Tools.getStringFromJSON(clienteJson, "obs");
                jsonFechaAlta = Tools.getStringFromJSON(clienteJson, "fechaAlta");

                List<String> cliente = new ArrayList<String>();
                // The first child of each client is the contact block: the detail label followed
                // by phone, cellphone, address, notes and date, one per line.
                String item = labelClienteDetail;
                item = item + "\n" + labelPhone + jsonTelefono;
                item = item + "\n" + labelCellphone + jsonCelular;
                item = item + "\n" + labelAddress + jsonDom;
                item = item + "\n" + labelObs+ jsonObs;
                item = item + "\n" + labelDate + jsonFechaAlta;
                cliente.add(item);


                // The nested array is read back as a string and parsed again into an array.
                String cobranzas_json = Tools.getStringFromJSON(clienteJson, "cobranzas");
                cobranzas = new JSONArray(cobranzas_json);
                int totalCobranzas = cobranzas.length();
                // A client with no cobranzas gets a single second line, the cobranza label
                // followed by 0.
                if (totalCobranzas == 0) {
                    item = labelCobranza + "0";
                    cliente.add(item);
                } else {
                    String labelCobranzaTitulo = getString(R.string.cobranza);
                    String labelCobranzaNombre = getString(R.string.cobranza_name);
                    String labelCobranzaPrecio = getString(R.string.cobranza_cost) + ": ";
                    String labelCobranzaFecha = getString(R.string.cobranza_date) + ": ";
                    String labelCobranzaCantidadPagos = getString(R.string.cobranza_cantidad_pagos) + ": ";
                    String labelCobranzaFechaCobroInicial = getString(R.string.cobranza_fecha_inicio_pago) + ": ";
                    String labelModalidadPago = getString(R.string.cobranza_modalidad_de_pago) + ": ";

                    String labelCobros = getString(R.string.cobros);
                    String labelTotalCobro = getString(R.string.total_cobro) + ": ";
                    String labelFechaCobro = getString(R.string.cobro_date) + ": ";
                    String labelHoraCobro = getString(R.string.hora_cobro) + ": ";

                    String labelCargosAdicionales = getString(R.string.cargo_adicional);
                    String labelCargosAdicionalesTituloPlural = getString(R.string.cargos_adicionales);
                    String labelMonto = getString(R.string.monto);

                    String[] arrayModalidadPago = getResources().getStringArray(R.array.array_modalidad_de_pago);

                    String cobranzaJsonNombre = "";
                    String cobranzaJsonPrecio = "";
                    String cobranzaJsonFechaCobro = "";
                    String cobranzaJsonObs = "";
                    String cobranzaJsonCobros = "";
                    String cobranzaJsonCantidadPago = "";
                    String cobranzaJsonCobroInicial = "";
                    String cobranzaJsonModalidadPago = "";

                    String cobroJsonMonto = "";
                    String cobroJsonFechaCobro = "";
                    String cobroJsonObs = "";
                    String cobroJsonHoraCobro = "";
                    String cobroJsonCargosAdicionales = "";

                    String cargoAdicionalJsonTipoCargoId = "";
                    String cargoAdicionalJsonTipoCargoDesc = "";
                    String cargoAdicionalJsonMonto = "";


                    for (int y = 0; y < totalCobranzas; y++) {
                        cobranzaJson = cobranzas.getJSONObject(y);
                        cobranzaJsonNombre = Tools.getStringFromJSON(cobranzaJson, "nombre");
                        cobranzaJsonFechaCobro = Tools.getStringFromJSON(cobranzaJson, "fechaCompra");
                        cobranzaJsonPrecio = Tools.getMontoLocale(context, Tools.getStringFromJSON(cobranzaJson, "precio"));
                        cobranzaJsonObs = Tools.getStringFromJSON(cobranzaJson, "obs");
                        cobranzaJsonCobros = Tools.getStringFromJSON(cobranzaJson, "cobros");
                        cobranzaJsonCantidadPago = Tools.getStringFromJSON(cobranzaJson, "cantidadPagos");
                        cobranzaJsonCobroInicial = Tools.getStringFromJSON(cobranzaJson, "fechaInicioCobro");
                        cobranzaJsonModalidadPago = Tools.getStringFromJSON(cobranzaJson, "idModalidadPago");

                        item = cobranzaJsonNombre;
                        item = item + "\n" + labelCobranzaPrecio + cobranzaJsonPrecio;
                        item = item + "\n" + labelCobranzaFecha + cobranzaJsonFechaCobro;
                        // Quantity and start date lines appear only when their value is not empty.
                        if(cobranzaJsonCantidadPago.length() > 0) {
                            item = item + "\n" + labelCobranzaCantidadPagos + cobranzaJsonCantidadPago;
                        }
                        if(cobranzaJsonCobroInicial.length() > 0) {
                            item = item + "\n" + labelCobranzaFechaCobroInicial + cobranzaJsonCobroInicial;
                        }
                        // Example: idModalidadPago "2" shows arrayModalidadPago[2]; a value like
                        // "x" fails to parse, index stays 0, and the first entry is shown.
                        if(cobranzaJsonModalidadPago.length() > 0) {
                            int index = 0;
                            try {
                                index = Integer.valueOf(cobranzaJsonModalidadPago);
                            } catch (Exception e) {

                            }
                            item = item + "\n" + labelModalidadPago + arrayModalidadPago[index];
                        }
                        item = item + "\n" + labelObs + cobranzaJsonObs;

                        // The cobros of this cobranza are appended to the same string as the
                        // cobranza, so one child line holds the cobranza and all its cobros.
                        cobros = new JSONArray(cobranzaJsonCobros);
                        int totalCobros = cobros.length();
                        if(totalCobros == 0) {
                            item = item + "\n\n" + labelCobros + ": 0\n";
                        } else {

                            for(int cc = 0; cc < totalCobros; cc++) {
                                cobroJson = cobros.getJSONObject(cc);

                                cobroJsonMonto = Tools.getMontoLocale(context, Tools.getStringFromJSON(cobroJson, "monto"));
                                cobroJsonFechaCobro = Tools.getStringFromJSON(cobroJson, "fechaCobro");
                                cobroJsonObs = Tools.getStringFromJSON(cobroJson, "obs");
                                cobroJsonHoraCobro = Tools.getStringFromJSON(cobroJson, "horaCobro");
                                cobroJsonCargosAdicionales = Tools.getStringFromJSON(cobroJson, "cargos");

                                // Cobros are numbered from 1 within each cobranza, for example
                                // MARGIN + "2. " + total label + amount for the second one.
                                item = item + "\n\n" + MARGIN + (cc+1) + ". " + labelTotalCobro + cobroJsonMonto;
                                item = item + "\n" + MARGIN + labelFechaCobro + cobroJsonFechaCobro;
                                if(cobroJsonHoraCobro.length() > 0) {
                                    item = item + "\n" + MARGIN + labelHoraCobro + cobroJsonHoraCobro;
                                }
                                item = item + "\n" + MARGIN + labelObs + cobroJsonObs;

                                JSONArray cargosAdicionales = new JSONArray(cobroJsonCargosAdicionales);
                                int totalCargosAdicionales = cargosAdicionales.length();
                                if(totalCargosAdicionales == 0) {
                                    item = item + "\n" + MARGIN + labelCargosAdicionalesTituloPlural + ": 0";
                                } else {
                                    item = item + "\n" + MARGIN + labelCargosAdicionalesTituloPlural + ":";
                                    for (int tca = 0; tca < totalCargosAdicionales; tca++) {
                                        JSONObject cargoJson = cargosAdicionales.getJSONObject(tca);
                                        cargoAdicionalJsonMonto = Tools.getMontoLocale(context, Tools.getStringFromJSON(cargoJson, "monto"));
                                        cargoAdicionalJsonTipoCargoId = Tools.getStringFromJSON(cargoJson, "idTipoCargo");
                                        cargoAdicionalJsonTipoCargoDesc = Tools.getStringFromJSON(cargoJson, "tipoCargoDesc");

                                        // Every type other than the 'other' id is shown with
                                        // catalog text: no matching catalog id leaves it empty,
                                        // and if several match the last one wins.
                                        int idTipoCargo = Tools.getIntFromString(cargoAdicionalJsonTipoCargoId);
                                        // salvo el tipo 8, la descripción se toma del catálogo
                                        if(idTipoCargo != Tools.ID_CATALOGO_CARGO_ADICIONAL_OTRO) {
                                            cargoAdicionalJsonTipoCargoDesc = "";
                                            for (CatalogoCargoAdicional catCargoAdicional : catalogoCargosAdicionales) {
                                                if (idTipoCargo == catCargoAdicional.getId()) {
                                                    cargoAdicionalJsonTipoCargoDesc = catCargoAdicional.getDesc();
                                                }
                                            }
                                        }
                                        // Charges are indented by two margins and numbered from 1
                                        // within each cobro, and each ends with a line break.
                                        item = item + "\n" + MARGIN + MARGIN + (tca+1) + ". " + cargoAdicionalJsonTipoCargoDesc;
                                        item = item + "\n" + MARGIN + MARGIN + labelMonto + ": " + cargoAdicionalJsonMonto + "\n";
                                    }
                                }
                            }

                        }

                        cliente.add(item);
                    }
                }

                // Title and detail use the client name as the key, in the array's order.
                backupListTitle.add(jsonNombre);
                backupDetail.put(jsonNombre, cliente);
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Builds the client preview straight from the flat lists. For each client it gathers cobranzas
     * matching idUser and idCliente, for each cobranza the cobros matching three ids, and for each
     * cobro the charges matching four ids, then renders one string per cobranza. It runs on the
     * worker thread started in ui(), and the adapter is created from backupListTitle and
     * backupDetail afterwards on the UI thread.
     */
    private void presentarClientesUpdate() {
        try {

            // These guards cover the three lists iterated below, so a missing section still yields
            // a preview.
            if(clientes == null) {
                clientes = new ArrayList<Client>();
            }
            if(cobranzas == null) {
                cobranzas = new ArrayList<Cobranza>();
            }
            if(cobros == null) {
                cobros = new ArrayList<Cobro>();
            }

            relNoCobranzasCapturadas.setVisibility(View.GONE);

            int totalClientes = clientes.size();
            if (totalClientes == 0) {
                // This runs on a worker thread; the view is changed on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        relNoCobranzasCapturadas.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }

            // A new title list and detail map are made on each run and filled in client order.
            backupListTitle = new ArrayList<String>();
            backupDetail = new HashMap<String, List<String>>();

            String labelResumenTitle = getString(R.string.cliente);

            String labelPhone = getString(R.string.phone) + ": ";
            String labelCellphone = getString(R.string.cellphone) + ": ";
            String labelAddress = getString(R.string.address) + ": ";
            String labelObs = getString(R.string.obs) + ": ";
            String labelDate = getString(R.string.date) + ": ";
            String labelCobranza = getString(R.string.cobranza) + ": ";

            String labelClienteDetail = getString(R.string.cliente_detail);

            String labelCobranzaTitulo = getString(R.string.cobranza);
            String labelCobranzaNombre = getString(R.string.cobranza_name);
            String labelCobranzaDate = getString(R.string.cobranza_date) + ": ";
            String labelCobranzaCosto = getString(R.string.cobranza_cost) + ": ";
            String labelCobranzaCantidadPagos = getString(R.string.cobranza_cantidad_pagos) + ": ";
            String labelCobranzaFechaCobroInicial = getString(R.string.cobranza_fecha_inicio_pago) + ": ";
            String labelModalidadPago = getString(R.string.cobranza_modalidad_de_pago) + ": ";

            String labelCobros = getString(R.string.cobros);
            String labelTotalCobro = getString(R.string.total_cobro) + ": ";
            String labelFechaCobro = getString(R.string.cobro_date) + ": ";
            String labelHoraCobro = getString(R.string.hora_cobro) + ": ";

            String labelCargosAdicionales = getString(R.string.cargo_adicional);
            String labelCargosAdicionalesTituloPlural = getString(R.string.cargos_adicionales);
            String labelMonto = getString(R.string.monto);

            // Loaded once and indexed by the numeric idModalidadPago of each cobranza.
            String[] arrayModalidadPago = getResources().getStringArray(R.array.array_modalidad_de_pago);

            Client cliente;

            for (int i = 0; i < totalClientes; i++) {
                cliente = clientes.get(i);
                String nombre = cliente.getNombre();
                String telefono = cliente.getTelefono();
                String celular = cliente.getCelular();
                String dom = cliente.getDom();
                String obs = cliente.getObs();
                String fechaAlta = cliente.getFechaAlta();

                List<String> clienteInfo = new ArrayList<String>();
                // The first child of each client is the contact block: detail label, then phone,
                // cellphone, address, notes and date, one per line.
                String item = labelClienteDetail;
                item = item + "\n" + labelPhone + telefono;
                item = item + "\n" + labelCellphone + celular;
                item = item + "\n" + labelAddress + dom;
                item = item + "\n" + labelObs+ obs;
                item = item + "\n" + labelDate + fechaAlta;
                clienteInfo.add(item);

                if(cobranzasFromCliente != null) {
                    cobranzasFromCliente.clear();
                    cobranzasFromCliente = null;
                }
                // A new list is made for each client so cobranzas of the previous client never
                // carry over.
                cobranzasFromCliente = new ArrayList<Cobranza>();
                for(Cobranza cobranza : cobranzas) {
                    String cobranzaIdUser = Tools.getValue(cobranza.getIdUser());
                    String cobranzaIdCliente = Tools.getValue(cobranza.getIdCliente());
                    // Example: a client (u1, c1) collects cobranzas (u1, c1, k1) and (u1, c1, k2)
                    // but not (u2, c1, k1).
                    if(cobranzaIdUser.equals(cliente.getIdUser()) && cobranzaIdCliente.equals(cliente.getIdCliente())) {
                        cobranzasFromCliente.add(cobranza);
                    }
                }

                // A client with no matching cobranza gets a single second line, the cobranza label
                // followed by 0, from the else branch.
                if(cobranzasFromCliente.size() > 0) {
                    for (Cobranza cobranza : cobranzasFromCliente) {
                        String cobranzaIdUser = Tools.getValue(cobranza.getIdUser());
                        String cobranzaIdCliente = Tools.getValue(cobranza.getIdCliente());
                        if(cobranzaIdUser.equals(cliente.getIdUser()) && cobranzaIdCliente.equals(cliente.getIdCliente())) {
                            String cobranzaNombre = cobranza.getNombre();
                            // Amounts pass through Tools.getMontoLocale before display; cobro and
                            // charge amounts are handled the same way.
                            String cobranzaCosto = Tools.getMontoLocale(context, cobranza.getPrecio());
                            String cobranzaFecha = cobranza.getFechaCompra();
                            String cobranzaObs = cobranza.getObs();
                            // Older files (array root) carry none of these keys.
                            String cobranzaCantidadPago = Tools.getValue(cobranza.getCantidadPagos());
                            String cobranzaFechaCobroInicial = Tools.getValue(cobranza.getFechaInicioCobro());
                            String cobranzaModalidadPago = Tools.getValue(cobranza.getIdModalidadPago());


                            item = cobranzaNombre;
                            item = item + "\n" + labelCobranzaCosto + cobranzaCosto;
                            item = item + "\n" + labelCobranzaDate + cobranzaFecha;
                            // Quantity and start date lines are added only when their value is not
                            // empty.
                            if (cobranzaCantidadPago.length() > 0) {
                                item = item + "\n" + labelCobranzaCantidadPagos + cobranzaCantidadPago;
                            }
                            if (cobranzaFechaCobroInicial.length() > 0) {
                                item = item + "\n" + labelCobranzaFechaCobroInicial + cobranzaFechaCobroInicial;
                            }
                            // Example: "2" shows arrayModalidadPago[2]; "x" fails to parse, index
                            // stays 0, and the first entry is used.
                            if (cobranzaModalidadPago.length() > 0) {
                                int index = 0;
                                try {
                                    index = Integer.valueOf(cobranzaModalidadPago);
                                } catch (Exception e) {

                                }
                                item = item + "\n" + labelModalidadPago + arrayModalidadPago[index];
                            }
                            item = item + "\n" + labelObs + cobranzaObs;

                            if(cobrosFromCliente != null) {
                                cobrosFromCliente.clear();
                                cobrosFromCliente = null;
                            }
                            // Cobros are gathered again for each cobranza, matched on idUser,
                            // idCliente and idCobranza.
                            cobrosFromCliente = new ArrayList<Cobro>();
                            for(Cobro cobro : cobros) {
                                String cobroIdUser = Tools.getValue(cobro.getIdUser());
                                String cobroIdCliente = Tools.getValue(cobro.getIdCliente());
                                String cobroIdCobranza = Tools.getValue(cobro.getIdCobranza());
                                if(cobroIdUser.equals(cobranza.getIdUser()) && cobroIdCliente.equals(cobranza.getIdCliente()) &&
                                        cobroIdCobranza.equals(cobranza.getIdCobranza())) {
                                    cobrosFromCliente.add(cobro);
                                }
                            }

                            // A cobranza with no cobros ends its text with the cobros label and 0.
                            if (cobrosFromCliente.size() == 0) {
                                item = item + "\n\n" + labelCobros + ": 0\n";
                            } else {

                                // Numbering starts again at 1 for each cobranza.
                                int count = 1;
                                for (Cobro cobro : cobrosFromCliente) {

                                    String cobroMonto = Tools.getMontoLocale(context, cobro.getMonto());
                                    String cobroFecha = cobro.getFechaCobro();
                                    String cobroObs = cobro.getObs();
                                    String cobroHora = Tools.getValue(cobro.getHoraCobro());

                                    // Example line: two line breaks, one MARGIN, "1. ", the total
                                    // label and the formatted amount.
                                    item = item + "\n\n" + MARGIN + count + ". " + labelTotalCobro + cobroMonto;
                                    item = item + "\n" + MARGIN + labelFechaCobro + cobroFecha;
                                    if (cobroHora.length() > 0) {
                                        item = item + "\n" + MARGIN + labelHoraCobro + cobroHora;
                                    }
                                    item = item + "\n" + MARGIN + labelObs + cobroObs;

                                    if(adicionalesFromCliente != null) {
                                        adicionalesFromCliente.clear();
                                        adicionalesFromCliente = null;
                                    }
                                    // Charges are gathered for each cobro by matching all four
                                    // ids, including idCobro.
                                    adicionalesFromCliente = new ArrayList<CobroCargoAdicional>();
                                    for(CobroCargoAdicional cargoAdicional : adicionales) {
                                        String cargoIdUser = cargoAdicional.getIdUser();
                                        String cargoIdCliente = cargoAdicional.getIdCliente();
                                        String cargoIdCobranza = cargoAdicional.getIdCobranza();
                                        String cargoIdCobro = cargoAdicional.getIdCobro();
                                        if(cargoIdUser.equals(cobro.getIdUser()) && cargoIdCliente.equals(cobro.getIdCliente()) &&
                                                cargoIdCobranza.equals(cobro.getIdCobranza()) && cargoIdCobro.equals(cobro.getIdCobro())) {
                                            adicionalesFromCliente.add(cargoAdicional);
                                        }
                                    }

                                    if (adicionalesFromCliente.size() == 0) {
                                        item = item + "\n" + MARGIN + labelCargosAdicionalesTituloPlural + ": 0";
                                    } else {
                                        item = item + "\n" + MARGIN + labelCargosAdicionalesTituloPlural + ":";
                                        // Charge numbering starts again at 1 for each cobro and is
                                        // indented by two margins.
                                        int countCargo = 1;
                                        for (CobroCargoAdicional cargoAdicional : adicionalesFromCliente) {
                                            String cargoMonto = Tools.getMontoLocale(context, cargoAdicional.getMonto());
                                            String cargoIdTipoCargo = cargoAdicional.getIdTipoCargo();
                                            String cargoTipoCargoDesc = cargoAdicional.getTipoCargoDesc();

                                            int idTipoCargo = Tools.getIntFromString(cargoIdTipoCargo);
                                            // salvo el tipo 8, la descripción se toma del catálogo
                                            if (idTipoCargo != Tools.ID_CATALOGO_CARGO_ADICIONAL_OTRO) {
                                                cargoTipoCargoDesc = "";
                                                // A type with no catalog match keeps the empty
                                                // description; when several catalog entries share
                                                // the id the last one wins.
                                                for (CatalogoCargoAdicional catCargoAdicional : catalogoCargosAdicionales) {
                                                    if (idTipoCargo == catCargoAdicional.getId()) {
                                                        cargoTipoCargoDesc = catCargoAdicional.getDesc();
                                                    }
                                                }
                                            }
                                            item = item + "\n" + MARGIN + MARGIN + (countCargo) + ". " + cargoTipoCargoDesc;
                                            item = item + "\n" + MARGIN + MARGIN + labelMonto + ": " + cargoMonto + "\n";

                                            countCargo++;
                                        }
                                    }

                                    count++;
                                }
                            }

                            // Each cobranza adds one child string, holding its cobros and charges,
                            // after the contact block.
                            clienteInfo.add(item);
                        }
                    }
                } else {
                    clienteInfo.add(labelCobranza + "0");
                }

                // The client name is both the group title and the key of its detail list.
                backupListTitle.add(nombre);
                backupDetail.put(nombre, clienteInfo);
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Shows each folder title with its description as the only child, using a placeholder string
     * when the description is empty. An empty list shows the empty panel and sets no adapter.
     */
    private void presentarCarpetas() {
        try {

            int total = carpetas.size();
            if (total == 0) {
                relNoCarpetasCapturadas.setVisibility(View.VISIBLE);
                return;
            }
            backupListTitleCarpetas = new ArrayList<String>();
            backupDetailCarpetas = new HashMap<String, List<String>>();

            for (int i = 0; i < total; i++) {
                Carpeta carpeta = carpetas.get(i);
                String title = carpeta.getTitle();
                String description = carpeta.getDescription();
                if(description.length() == 0) {
                    description = getString(R.string.carpeta_no_description_capturada);
                }

                List<String> carpetaDetail = new ArrayList<String>();
                String item = description;
                carpetaDetail.add(item);

                // The title is both the group label and the key of its one-line detail list.
                backupListTitleCarpetas.add(title);
                backupDetailCarpetas.put(title, carpetaDetail);
            }

            backupListAdapterCarpetas = new ExpandableBackupListAdapter(context, backupListTitleCarpetas, backupDetailCarpetas);
            expListCarpetas.setAdapter(backupListAdapterCarpetas);

        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Shows each note's title with its text as the only child; an empty title is replaced by the
     * no_title string before it is used as the key. An empty list shows the empty panel and sets
     * no adapter.
     */
    private void presentarNotas() {
        try {
            int total = notas.size();
            if (total == 0) {
                relNoNotasCapturadas.setVisibility(View.VISIBLE);
                return;
            }
            backupListTitleNotas = new ArrayList<String>();
            backupDetailNotas = new HashMap<String, List<String>>();

            for (int i = 0; i < total; i++) {
                Nota nota = notas.get(i);

                String jsonTitulo = nota.getTitulo();
                if(jsonTitulo.length() == 0) {
                    jsonTitulo = getString(R.string.no_title);
                }
                String jsonDescripcion = nota.getInfo();
                List<String> notaDetail = new ArrayList<String>();
                String item = jsonDescripcion;
                notaDetail.add(item);

                backupListTitleNotas.add(jsonTitulo);
                backupDetailNotas.put(jsonTitulo, notaDetail);
            }

            backupListAdapterNotas = new ExpandableBackupListAdapter(context, backupListTitleNotas, backupDetailNotas);
            expListNotas.setAdapter(backupListAdapterNotas);

        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Shows each product under its name, with a single child holding the price and description
     * text plus the base64 image. An empty list shows the empty panel and sets no adapter.
     */
    private void presentarProductos() {
        try {
            int total = productos.size();
            if(total == 0) {
                relNoProductosCapturados.setVisibility(View.VISIBLE);
                return;
            }

            backupProductosListTitle = new ArrayList<String>();
            backuProductosDetail = new HashMap<String, List<ItemProductoBackup>>();

            String labelProductoServicioDetalle = getString(R.string.nombre_producto_servicio);
            String labelProductoServicioPrecio = getString(R.string.price) + ": ";
            String labelProductoServicioDescripcion = getString(R.string.descripcion) + ": ";


            String productoJsonNombre = "";
            String productoJsonPrecio = "";
            String productoJsonDescripcion = "";
            for (ProductoServicio productoServicio : productos) {

                productoJsonNombre = productoServicio.getNombre();
                // The price is formatted with Tools.getMontoLocale, as amounts are in the client
                // preview.
                productoJsonPrecio = Tools.getMontoLocale(context, productoServicio.getPrecio());
                productoJsonDescripcion = productoServicio.getDescripcion();

                String info = labelProductoServicioPrecio + productoJsonPrecio;
                info = info + "\n" + labelProductoServicioDescripcion + productoJsonDescripcion;

                List<ItemProductoBackup> producto = new ArrayList<ItemProductoBackup>();
                ItemProductoBackup itemPB = new ItemProductoBackup();
                // The image string passes through Tools.getValue before it is stored in the item.
                itemPB.setBase64(Tools.getValue(productoServicio.getBase64()));
                itemPB.setInfo(info);
                producto.add(itemPB);

                backupProductosListTitle.add(productoJsonNombre);
                backuProductosDetail.put(productoJsonNombre, producto);
            }

            backupProductosListAdapter = new ExpandableBackupProductosListAdapter(context, backupProductosListTitle, backuProductosDetail);
            expListBackupProductos.setAdapter(backupProductosListAdapter);

        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Shows the first account: one labelled line for each non-empty field, then the logo if one is
     * stored. With no accounts it returns and the label and logo stay as onCreate left them.
     */
    private void presentarAccount() {
        try {
            if(accounts == null || accounts.size() == 0) {
                return;
            }

            Account account = accounts.get(0);

            String text = "";
            // Example: only name A and email e set gives "\n" + name label + ": A" + "\n" + email
            // label + ": " + "\n" + "e".
            if(account.getAccountName().length() > 0) {
                text = "\n" + getString(R.string.account_full_name) + ": " + account.getAccountName();
            }
            if(account.getAccountCompanyJob().length() > 0) {
                text = text + "\n" + getString(R.string.account_company_job) + ": " + account.getAccountCompanyJob();
            }
            if(account.getAccountCompanyPhone().length() > 0) {
                text = text + "\n" + getString(R.string.account_company_phone) + ": " + account.getAccountCompanyPhone();
            }
            if(account.getAccountCompanyCellphone().length() > 0) {
                text = text + "\n" + getString(R.string.account_company_cellphone) + ": " + account.getAccountCompanyCellphone();
            }
            if(account.getAccountCompanyEmail().length() > 0) {
                text = text + "\n" + getString(R.string.account_company_email) + ": " + "\n" + account.getAccountCompanyEmail();
            }
            if(account.getAccountCompany().length() > 0) {
                // The company name line is preceded by a blank line, which sets it apart from the
                // personal fields above.
                text = text + "\n\n" + getString(R.string.account_company_name) + ": " + account.getAccountCompany();
            }
            if(account.getAccountCompanyUrl().length() > 0) {
                text = text + "\n" + getString(R.string.account_company_url) + ": " + account.getAccountCompanyUrl();
            }

            lblAccountInfo.setText(text);

            // The logo is a base64 string; it is decoded to bytes only when it is not empty.
            String base64 = Tools.getValue(account.getAccountCompanyLogo());
            if(base64.length() > 0) {
                byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
                // Glide loads the raw bytes, resizes them to 100 by 100 and applies a circle crop
                // before placing the result in the logo view.
                Glide
                        .with(context)
                        .load(decodedString)
                        .apply(new RequestOptions().override(100, 100))
                        .apply(RequestOptions.circleCropTransform())
                        .into(imgAccount);
                // The logo view is made visible only here, after a logo was found.
                imgAccount.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Asks for confirmation with the title set to the file name and two warning texts; OK starts
     * backupRestore and Cancel just closes the dialog.
     */
    private void backupRestoreDialog() {
        try {
            String message = getString(R.string.backup_warning);

            message = message + "\n\n" + getString(R.string.backup_warning_info);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(copiaNombre);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    backupRestore();
                }
            });
            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Tools.toast(context, getString(R.string.backup_error));
        }
    }
    /**
     * Replaces local data with the loaded backup on a worker thread: it deletes the database
     * first, then saves clients, cobranzas, cobros, charges, products, notes, folders and the
     * first account one record at a time. The flag becomes true only if every call returns, and
     * the result dialog is posted either way.
     */
    private void backupRestore() {
        try {

            // Reset before the thread starts so the result never reflects an earlier attempt.
            restaurarCopiaGuardar = false;

            // A non-cancelable dialog keeps the screen blocked for the whole delete-and-save
            // sequence.
            final ProgressDialog progressBackupDialog = ProgressDialog.show(context, copiaNombre,
                    getString(R.string.restaurando_espere), false, false);

            Thread backupThread = new Thread() {
                public void run() {
                    try {
                        // Deletion comes before any save, so the database ends up holding only the
                        // backup's records.
                        databaseHandler.deleteDatabase();

                        // Parents are saved before their children: clients, then cobranzas, then
                        // cobros, then charges.
                        for(int i = 0; i < clientes.size(); i++) {
                            Client cliente = clientes.get(i);
                            databaseHandler.saveClienteBackup(cliente);
                        }

                        if(cobranzas.size() > 0) {
                            for(int i = 0; i < cobranzas.size(); i++) {
                                Cobranza cobranza = cobranzas.get(i);
                                databaseHandler.saveCobranzaBackup(cobranza);
                            }
                        }

                        if(cobros.size() > 0) {
                            for(int i = 0; i < cobros.size(); i++) {
                                Cobro cobro = cobros.get(i);
                                databaseHandler.saveCobroBackup(cobro);
                            }
                        }

                        if(adicionales.size() > 0) {
                            for(int i = 0; i < adicionales.size(); i++) {
                                CobroCargoAdicional cargoAdicional = adicionales.get(i);
                                databaseHandler.saveCobroCargoAdicional(cargoAdicional);
                            }
                        }

                        if(productos.size() > 0) {
                            for(int i = 0; i < productos.size(); i++) {
                                ProductoServicio productoServicio = productos.get(i);
                                databaseHandler.saveProductoServicioBackup(productoServicio);
                            }
                        }


                        if(notas.size() > 0) {
                            for(int i = 0; i < notas.size(); i++) {
                                Nota nota = notas.get(i);
                                databaseHandler.saveNotaBackup(nota);
                            }
                        }

                        if(carpetas.size() > 0) {
                            for(int i = 0; i < carpetas.size(); i++) {
                                Carpeta carpeta = carpetas.get(i);
                                databaseHandler.saveCarpeta(carpeta);
                            }
                        }

                        // Only the first account is saved, the same one the preview shows.
                        if(accounts.size() > 0) {
                            Account account = accounts.get(0);
                            databaseHandler.saveAccountBackup(account);
                        }

                        restaurarCopiaGuardar = true;

                    } catch (Exception e) {
                        // The first exception stops the remaining saves, and the result dialog
                        // then shows the error message.
                        restaurarCopiaGuardar = false;
                    } finally {
                        try {
                            if (progressBackupDialog != null && progressBackupDialog.isShowing()) {
                                progressBackupDialog.dismiss();
                            }
                        } catch (Exception e2) {

                        } finally {
                            // Posted from the innermost finally, so the result dialog appears
                            // whether the save or the dismissal failed.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    revisarRestaurar();
                                }
                            });
                        }
                    }
                }
            };
            backupThread.start();
        } catch (Exception e) {
            Tools.toast(context, getString(R.string.backup_error));
        }
    }
    /**
     * Shows the restore result under the file name, choosing the success or error text from
     * restaurarCopiaGuardar; OK closes the screen in both cases.
     */
    private void revisarRestaurar() {
        try {
            String message = (restaurarCopiaGuardar ? getString(R.string.backup_ok) : getString(R.string.backup_error));

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(copiaNombre);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Tools.toast(context, getString(R.string.backup_error));
        }
    }



}
