/*
 * Shows a preview of a backup file and lets the user restore it into the local database. The file
 * can come from a file URI, a content URI or an absolute path passed as an extra.
 * openBackupUpdate, called from onCreate, resolves the source to a URI and hands it to two
 * readers. loadFileUpdate streams a JSON object on a worker thread into the productos list while a
 * progress dialog is shown. loadFile parses the whole text as a JSON array of clients, fills the
 * expandable list, and keeps the file name and raw text in fields. The restore button asks for
 * confirmation, then passes that stored text to DatabaseHandler.restoreBackup and opens
 * MainActivity.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.lordavan.cobranzadigital.MainActivity;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.ExpandableBackupListAdapter;
import com.lordavan.cobranzadigital.data.ProductoServicio;
import com.lordavan.cobranzadigital.utils.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupPreviewActivity extends AppCompatActivity {
    /**
     * Extra key for an absolute backup path sent by the app itself; it is read only when the
     * launching intent carries no data URI.
     */
    public static String INTENT_BACKUP_FILE_PATH = "intent-backup-file-path";

    private Context context;
    private DatabaseHandler databaseHandler;
    /**
     * path holds the absolute file path for file sources and is null when unknown;
     * errorBackupFileMsg is loaded in onCreate before any reading starts.
     */
    private String path = null, errorBackupFileMsg = null;
    /**
     * Six non-breaking spaces that indent each cobro line in the preview; being non-breaking, they
     * are not treated as a place to wrap text.
     */
    private String MARGIN = "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
    private String EXTRA_MARGIN = MARGIN + MARGIN;

    /**
     * Source markers: schemeType starts as SCHEME_FILE and becomes SCHEME_CONTENT only when the
     * intent URI has the content scheme.
     */
    private static int SCHEME_FILE = 1, SCHEME_CONTENT = 2;

    private int schemeType = SCHEME_FILE;

    private Button btnRestore;
    private ExpandableListView expListBackup;
    private TextView lblFileName;
    private TextView lblFileInfo;
    /**
     * backupListTitle holds one group title per client in file order, and backupDetail maps that
     * title to its child rows. Because the map is keyed by nombre, two clients with the same name
     * share one entry, and the later client's rows replace the earlier's.
     */
    private List<String> backupListTitle;
    private HashMap<String, List<String>> backupDetail;
    private ExpandableBackupListAdapter backupListAdapter;
    private String backupFileName = "";
    /**
     * The whole backup text exactly as loadFile received it; backupRestore hands this string to
     * restoreBackup.
     */
    private String backupJSON = "";
    /**
     * Filled by the worker thread in loadFileUpdate, which empties it each time a "productos" key
     * is met.
     */
    private ArrayList<ProductoServicio> productos = new ArrayList<>();
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_preview);
        // The activity itself serves as context for toasts, dialogs, the database handler and the
        // list adapter.
        context = this;
        databaseHandler = new DatabaseHandler(context);
        gson = new Gson();

        // The up arrow is handled in onOptionsItemSelected, which closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.backup));

        // Referencias
        btnRestore = (Button) findViewById(R.id.btnRestore);
        lblFileName = (TextView) findViewById(R.id.lblFileName);
        lblFileInfo = (TextView) findViewById(R.id.lblFileInfo);
        expListBackup = (ExpandableListView) findViewById(R.id.expListBackup);

        lblFileName.setText("");
        lblFileInfo.setText("");

        // Loaded before openBackupUpdate because the failure paths there and in loadFile toast
        // this message.
        errorBackupFileMsg = getString(R.string.backup_error_file);

        // Everything runs on the main thread except the parsing thread that loadFileUpdate starts,
        // so loadFile has already run by the time the user can tap restore.
        openBackupUpdate();

        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A restore always goes through a confirmation dialog first.
                backupRestoreDialog();
            }
        });
    }

    /**
     * Resolves the source into a URI, a display name and file info, then streams it and reads it
     * whole for the preview. For content URIs the name comes from the DISPLAY_NAME column and the
     * file info stays empty.
     */
    private void openBackupUpdate() {
        try {
            // fileName and fileInfo stay empty unless a source supplies them, and uriFile stays
            // null until a source resolves.
            String fileName = "";
            String fileInfo = "";
            Uri uriFile = null;

            // Obtener Bundle
            Intent intent = getIntent();
            Bundle bundle = null;
            if (intent != null) {
                // Extras are read even when a data URI is present, but the path extra is used only
                // when there is no URI.
                bundle = getIntent().getExtras();
                Uri uri = intent.getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    // A file URI only sets path here; the name, date and URI are filled later in
                    // the SCHEME_FILE branch from that path.
                    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                        // Obtener path
                        File file = new File(uri.getPath());
                        if (file.exists()) {
                            path = file.getAbsolutePath();
                        }
                        else {
                            // A missing file leaves path null, which leads to the error toast
                            // further down.
                            path = null;
                        }
                    }
                    else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        // Querying with a null projection returns all provider columns; only the
                        // first row is read, and its DISPLAY_NAME becomes the shown name.
                        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            cursor.getColumnIndex(OpenableColumns.SIZE);
                            fileName = cursor.getString(nameIndex);
                            cursor.close();
                        }
                        // Set even when the cursor yields no row, so the file branch below is
                        // skipped and the content URI is used as is.
                        schemeType = SCHEME_CONTENT;
                        uriFile = uri;
                    }
                }
                else {
                    // Obtener extra en caso de enviar el path desde la aplicacion
                    if (bundle != null) {
                        // Without the extra, path stays null and the error toast below is shown.
                        path = bundle.getString(INTENT_BACKUP_FILE_PATH, null);
                    }
                }
            }

            // Leer JSON del backup
            if (schemeType == SCHEME_FILE) {
                if (path != null && path.length() != 0) {
                    File file = new File(path);
                    // back() only asks the activity to finish, so execution continues with the
                    // lines after it.
                    if (!file.exists()) {
                        // Mensaje por archivo invalido
                        Tools.toast(context, errorBackupFileMsg);
                        back();
                    }
                    // Turning the file into a URI lets loadFileUpdate and readTextFile open both
                    // sources the same way, because ContentResolver.openInputStream accepts file
                    // URIs as well as content URIs.
                    uriFile = Uri.fromFile(file);
                    fileName = file.getName();
                    // The date text from Tools.getFileDate appears under the name; content sources
                    // leave this line empty.
                    fileInfo = Tools.getFileDate(file);
                }
                else {
                    // Mensaje por archivo invalido
                    Tools.toast(context, errorBackupFileMsg);
                    back();
                }
            }
            // Starts the worker thread and returns at once, so the next line reads the same URI a
            // second time on the main thread.
            loadFileUpdate(uriFile, fileName, fileInfo);
            // The preview, the name and the text that backupRestore restores come from loadFile.
            loadFile(readTextFile(uriFile), fileName, fileInfo);
        }
        catch (Exception e) {
            // Any exception while resolving or reading ends in a generic error toast without
            // calling back().
            Tools.toastError(context);
        }
    }

    /**
     * Reads the same intent sources as openBackupUpdate, but reads content URIs into text at once
     * and leaves file paths to prepareFile.
     */
    private void openBackup() {
        try {
            String fileName = null;
            String backupJSON = null;

            // Obtener Bundle
            Intent intent = getIntent();
            Bundle bundle = null;
            if (intent != null) {
                bundle = getIntent().getExtras();
                Uri uri = intent.getData();

                if (uri != null) {
                    String scheme = uri.getScheme();
                    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                        // Obtener path
                        File file = new File(uri.getPath());
                        if (file.exists()) {
                            path = file.getAbsolutePath();
                        }
                        else {
                            path = null;
                        }
                    }
                    else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        // The text is read before the name query, so it is available even when the
                        // cursor gives no row.
                        backupJSON = readTextFile(uri);
                        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            cursor.getColumnIndex(OpenableColumns.SIZE);
                            fileName = cursor.getString(nameIndex);
                            cursor.close();
                        }
                        getContentResolver().openInputStream(uri);
                        schemeType = SCHEME_CONTENT;
                    }
                }
                else {
                    // Obtener extra en caso de enviar el path desde la aplicacion
                    if (bundle != null) {
                        path = bundle.getString(INTENT_BACKUP_FILE_PATH, null);
                    }
                }
            }

            // Leer JSON del backup
            if (schemeType == SCHEME_FILE) {
                if (path != null && path.length() != 0) {
                    prepareFile();
                }
                else {
                    // Mensaje por archivo invalido
                    Tools.toast(context, errorBackupFileMsg);
                    back();
                }
            }
            else if (schemeType == SCHEME_CONTENT) {
                // Content sources carry no file date, so the info line is passed empty.
                loadFile(backupJSON, fileName, "");
            }
        }
        catch (Exception e) {
            // On failure the screen is closed and the exception's own message is toasted.
            back();
            Tools.toast(context, e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // android.R.id.home is the action bar up arrow; returning true marks the selection as
        // handled.
        if (itemId == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Regresar
    private void back() {
        // finish is wrapped so that any exception becomes a toast of its message instead of
        // propagating.
        try {
            finish();
        }
        catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    // Preparar archivo recibido
    private void prepareFile() {
        // Reads the file at path through a file URI, then passes its text, name and date to
        // loadFile.
        try {
            File file = new File(path);
            if (!file.exists()) {
                // Mensaje por archivo invalido
                Tools.toast(context, errorBackupFileMsg);
                back();
            }
            String json = readTextFile(Uri.fromFile(file));
            loadFile(json, file.getName(), Tools.getFileDate(file));
        }
        catch (Exception e) {
            Tools.toastError(context);
        }
    }

    // Cargar archivo del backup
    private void loadFileUpdate(Uri uri, String fileName, String fileInfo) {
        // The stream is read incrementally with Gson's JsonReader instead of being loaded as one
        // string, and only the "productos" array is turned into objects.
        try {
            // The last two arguments make the dialog determinate and non-cancelable; only the
            // worker's finally block dismisses it.
            ProgressDialog progressDialog = ProgressDialog.show(
                context, getString(R.string.backup), getString(R.string.processing), false, false
            );

            new Thread() {
                public void run() {
                    JsonReader reader = null;
                    try {
                        reader = new JsonReader(
                            new InputStreamReader(
                                getContentResolver().openInputStream(uri),
                                "UTF-8"
                            )
                        );

                        // The stream must open with a JSON object; anything else throws, the catch
                        // ignores it, and the finally block still closes the dialog.
                        reader.beginObject();
                        // At this level peek returns NAME before each member, and every switch
                        // case consumes that member's value, so each pass moves forward by one
                        // member.
                        while (reader.hasNext()) {
                            JsonToken jsonToken = reader.peek();
                            if (JsonToken.BEGIN_OBJECT.equals(jsonToken) || JsonToken.BEGIN_ARRAY.equals(jsonToken)) {}
                            else if (JsonToken.NAME.equals(jsonToken)) {
                                String name = reader.nextName();
                                switch (name) {
                                    // readClientes takes no reader, so both values are skipped here.
                                    case "clientes": readClientes(jsonToken); reader.skipValue(); break;
                                    case "account": reader.skipValue(); break;
                                    // For example, "productos":[{…},{…}] adds two ProductoServicio
                                    // objects, because each gson.fromJson call on the reader
                                    // consumes exactly one array element.
                                    case "productos":
                                        // The list is reused and emptied first, so a repeated
                                        // "productos" key replaces the earlier items instead of
                                        // adding to them.
                                        if (productos == null) {
                                            productos = new ArrayList<>();
                                        }
                                        else {
                                            productos.clear();
                                        }
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            ProductoServicio productoServicio = gson.fromJson(reader, ProductoServicio.class);
                                            productos.add(productoServicio);
                                        }
                                        reader.endArray();
                                        break;
                                    // Unknown keys are skipped whole, nested objects and arrays
                                    // included.
                                    default: reader.skipValue(); break;
                                }
                            }
                            else if (JsonToken.STRING.equals(jsonToken)) {}
                            else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        reader.close();
                    }
                    catch (Exception e) {

                    }
                    finally {
                        // Runs on success and on failure alike: the reader is closed and the
                        // dialog goes away even when parsing throws.
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        }
                        catch (Exception e) { }

                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        catch (Exception e) { }
                    }
                }
            }.start();
        }
        catch (Exception e) {
            Tools.toastError(context);
        }
    }

    private void readClientes(JsonToken jsonToken) {

    }

    // Cargar archivo del backup
    private void loadFile(String backupJSON, String fileName, String fileInfo) {
        // Name and text are stored before parsing, so the restore dialog uses the values from the
        // latest call.
        try {
            this.backupFileName = fileName;
            this.backupJSON = backupJSON;

            // The top level must be a JSON array of client objects; any other text throws, and the
            // catch below toasts the file error and closes the screen.
            JSONArray jsonArray = new JSONArray(backupJSON);
            int len = jsonArray.length();
            // An empty array counts as an invalid backup.
            if (len == 0) {
                // Mensaje por archivo invalido
                Tools.toast(context, errorBackupFileMsg);
                back();
            }

            // Cambiar nombre de archivo
            lblFileName.setText("");
            if (fileName != null && fileName.length() > 0) {
                lblFileName.setText(fileName);
            }

            // Info de archivo
            lblFileInfo.setText("");
            if (fileInfo != null && fileInfo.length() > 0) {
                lblFileInfo.setText(fileInfo);
            }

            // Preparar uso de maps y demas
            backupListTitle = new ArrayList<>();
            backupDetail = new HashMap<>();

            // Crear map de datos
            String txt = getString(R.string.cliente);
            getString(R.string.cliente);
            // Labels are built once, outside the loop; those ending in ": " are prefixes placed
            // directly before a value.
            String labelPhone = getString(R.string.phone) + ": ";
            String labelCellphone = getString(R.string.cellphone) + ": ";
            String labelAddress = getString(R.string.address) + ": ";
            String labelObs = getString(R.string.obs) + ": ";
            String labelDate = getString(R.string.date) + ": ";

            txt = getString(R.string.cobranza);
            String labelCobranza = txt + ": ";
            String titleCliente = getString(R.string.cliente_detail);
            getString(R.string.cobranza);
            txt = getString(R.string.cobranza_name);
            String labelCobranzaDate = getString(R.string.cobranza_date) + ": ";
            String labelCobranzaCost = getString(R.string.cobranza_cost) + ": ";

            String labelCobros = getString(R.string.cobros);
            String labelTotalCobro = getString(R.string.total_cobro) + ": ";
            String labelDateCobro = getString(R.string.cobro_date) + ": ";

            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String nombre = Tools.getStringFromJSON(jsonObject, "nombre");
                String telefono = Tools.getStringFromJSON(jsonObject, "telefono");
                String celular = Tools.getStringFromJSON(jsonObject, "celular");
                String direccion = Tools.getStringFromJSON(jsonObject, "dom");
                String obs = Tools.getStringFromJSON(jsonObject, "obs");
                String fechaAlta = Tools.getStringFromJSON(jsonObject, "fechaAlta");

                List<String> info = new ArrayList<>();

                // Detalle de cliente
                info.add(titleCliente
                    + "\n" + labelPhone + telefono
                    + "\n" + labelCellphone + celular
                    + "\n" + labelAddress + direccion
                    + "\n" + labelObs + obs
                    + "\n" + labelDate + fechaAlta
                );

                // The field is fetched as text and parsed as its own JSONArray; text that is not
                // an array throws into the catch below.
                String cobranzaJSON = Tools.getStringFromJSON(jsonObject, "cobranzas");
                JSONArray cobranzaJSONArray = new JSONArray(cobranzaJSON);
                int lenCobranza = cobranzaJSONArray.length();

                // Si no hay cobranzas agregar sin cobranzas
                if (lenCobranza == 0) {
                    // A client with no cobranzas gets two rows: its details and labelCobranza
                    // followed by 0.
                    info.add(labelCobranza + "0");
                }
                else {
                    // Each cobranza becomes one child row that also lists its cobros.
                    for (int c = 0; c < lenCobranza; c++) {
                        // Detalle de cobranzas, puede haber mas de una
                        JSONObject cobranzaObject = cobranzaJSONArray.getJSONObject(c);
                        String nombreCobranza = Tools.getStringFromJSON(cobranzaObject, "nombre");
                        String precioCobranza = Tools.getStringFromJSON(cobranzaObject, "precio");
                        String cobranzaDate = Tools.getStringFromJSON(cobranzaObject, "fechaCompra");
                        String cobranzaObs = Tools.getStringFromJSON(cobranzaObject, "obs");

                        // Agregar info de cobranzas y sus cobros
                        String cobrosJSON = Tools.getStringFromJSON(cobranzaObject, "cobros");

                        // For example, a cobranza with two cobros gives name, cost, date and
                        // notes, then a blank line with an indented "1." entry of amount, date and
                        // notes, then the same for "2.".
                        txt = nombreCobranza + "\n" + labelCobranzaCost + Tools.getMontoLocale(context, precioCobranza);
                        txt += "\n" + labelCobranzaDate + cobranzaDate;
                        txt += "\n" + labelObs + cobranzaObs;

                        JSONArray cobroJSONArray = new JSONArray(cobrosJSON);
                        int lenCobros = cobroJSONArray.length();
                        if (lenCobros == 0) {
                            // With no cobros, a blank line and labelCobros followed by ": 0" close
                            // the row.
                            txt += "\n\n" + labelCobros + ": 0" + "\n";
                        }
                        else {
                            for (int k = 0; k < lenCobros; k++) {
                                JSONObject cobroObj = cobroJSONArray.getJSONObject(k);

                                String monto = Tools.getStringFromJSON(cobroObj, "monto");
                                String fechaCobro = Tools.getStringFromJSON(cobroObj, "fechaCobro");
                                String cobroObs = Tools.getStringFromJSON(cobroObj, "obs");

                                // k + 1 numbers the cobros from 1, and amounts are formatted by
                                // Tools.getMontoLocale for this context.
                                txt += "\n\n" + MARGIN + (k + 1) + ". " + labelTotalCobro + Tools.getMontoLocale(context, monto);
                                txt += "\n" + MARGIN + labelDateCobro + fechaCobro;
                                txt += "\n" + MARGIN + labelObs + cobroObs;
                            }
                        }
                        info.add(txt);
                    }
                }

                // The title doubles as the map key, and the adapter looks up each group's rows by
                // that title.
                backupListTitle.add(nombre);
                backupDetail.put(nombre, info);
            }

            // Asignar a list view
            backupListAdapter = new ExpandableBackupListAdapter(context, backupListTitle, backupDetail);
            expListBackup.setAdapter(backupListAdapter);
        }
        catch (Exception e) {
            // Mensaje por archivo invalido
            Tools.toast(context, errorBackupFileMsg);
            back();
        }
    }

    /**
     * Bytes are decoded with the platform default charset, which is UTF-8 on Android. The lines
     * are joined with no separator, so "[" and "]" on two lines become "[]". This is harmless for
     * JSON, whose strings cannot hold raw line breaks.
     */
    private String readTextFile(Uri uri) {
        BufferedReader reader = null;

        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader( new InputStreamReader(getContentResolver().openInputStream(uri)));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    private void backupRestoreDialog() {
        try {
            // The dialog title is the backup file name, which can be empty for sources that gave
            // no name.
            String title = backupFileName;
            String content = getString(R.string.backup_warning) + "\n\n" +
                getString(R.string.backup_warning_info);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(content);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    backupRestore();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                // The cancel handler does nothing; AlertDialog buttons dismiss the dialog on their
                // own.
                public void onClick(DialogInterface dialog, int id) { }
            });
            builder.show();
        }
        catch (Exception e) {
            Tools.toast(context, getString(R.string.backup_error));
        }
    }

    private void backupRestore() {
        try {
            String content = getString(R.string.backup_ok);
            // restoreBackup returns false on failure, which swaps the message to the error text,
            // while a thrown exception ends in the toast below.
            if (!databaseHandler.restoreBackup(backupJSON)) {
                content = getString(R.string.backup_error);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(backupFileName);
            builder.setMessage(content);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // After OK, MainActivity is started with a slide animation; this screen does
                    // not call finish here.
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
            builder.show();
        }
        catch (Exception e) {
            Tools.toast(context, getString(R.string.backup_error));
        }
    }
}
