/*
 * Turns the records returned by BackupUtils.getJsonData into a timestamped .xls spreadsheet using
 * the jxl library, and lists the spreadsheets in one folder so each can be opened, renamed, shared
 * or deleted. The folder path is rebuilt the same way in buildExcelFile, loadFiles and
 * makeExcelFolder: the app name plus excel_path, under the app-specific external files directory
 * on Android 11 and later and under the shared external storage root before that. onCreate wires
 * the build button and, only when checkPermission returns true, creates the folder and fills the
 * list; otherwise the list is filled later from onRequestPermissionsResult. Tapping a row stores
 * its position in listItemIndex before the file menu opens, and rename and delete read that index
 * to update itemFiles and the adapter before reloading from disk.
 */
package com.lordavan.cobranzadigital.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.AlertDialogListAdapter;
import com.lordavan.cobranzadigital.data.ItemFile;
import com.lordavan.cobranzadigital.data.ItemFileAdapter;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.utils.BackupUtils;
import com.lordavan.cobranzadigital.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExportExcelFileActivity extends AppCompatActivity {

    private Context context;
    private Button btnBuildExcelFile;
    private RecyclerView rvExcelFiles;
    /**
     * Backing list shared with the adapter; loadFiles clears and refills this same instance, so
     * the adapter keeps pointing at current data without being recreated.
     */
    private ArrayList<ItemFile> itemFiles = new ArrayList<>(); // Array para Files
    /**
     * Stays null until the first loadFiles call that finds the folder, which creates it and
     * attaches the click listener.
     */
    private ItemFileAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Position of the last tapped row, set in onItemClick and read later by renameFile and
     * deleteFilePath to change that row in itemFiles and the adapter.
     */
    private int listItemIndex = 0; // Índice del ítem en la lista
    /**
     * Kept as a field so the finally block of buildExcelFile can close it; reset to null at the
     * start of every build so a workbook from an earlier build is never closed again.
     */
    private WritableWorkbook writableWorkbook;
    /**
     * Name of the most recently generated workbook, used as the title of the result dialog; it
     * keeps the previous value when a build fails before a new name is made.
     */
    String fileName = "";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

    private SecurePreferencesManager securePreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_excel_file);

        context = this;
        securePreferencesManager = new SecurePreferencesManager(context);

        // The up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.export_excel_file));

        btnBuildExcelFile = findViewById(R.id.btnBuildExcelFile);
        rvExcelFiles = findViewById(R.id.rvExcelFiles);
        // A staggered grid with a single vertical span lays the files out as a plain vertical
        // list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rvExcelFiles.setLayoutManager(layoutManager);

        btnBuildExcelFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The export runs only when isCuentaConVersionPro returns true; otherwise the user
                // just gets the pro-version alert and no file is written.
                if (securePreferencesManager.isCuentaConVersionPro()) {
                    buildExcelFile();
                } else {
                    String message = getString(R.string.alert_pro_version);
                    Tools.showAlertDialog(context, message);
                }
            }
        });

        // Before API 34, without the storage permission, checkPermission starts a request and
        // returns false, so folder creation and listing are skipped here; the list is then filled
        // by onRequestPermissionsResult once the permission is granted.
        if (checkPermission()) {
            makeExcelFolder();
            loadFiles();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void back() {
        try {
            finish();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Writes one header row, then one row per cobro found by walking companies, then their
     * cobranzas, then their cobros, with a single row counter across all of them. For example, one
     * company whose two cobranzas have 3 and 2 cobros fills rows 1 to 5, with column 4 showing 1,
     * 2, 3 and then 1, 2.
     */
    private void buildExcelFile() {

        // Set to true only after write() returns, and back to false if close() fails; it chooses
        // between the success and error text of the final dialog.
        boolean written = false;
        writableWorkbook = null;
        try {
            JSONArray jsonArray = BackupUtils.getJsonData(context);

            // With no data the alert is shown and no file is created; the workbook stays null, so
            // the finally block also shows the generic error alert.
            if ( jsonArray == null ) {
                String message = getString(R.string.path_open_file_empty);
                Tools.showAlertDialog(context, message);
            } else {

                // This relative path must match the one in loadFiles and makeExcelFolder, or new
                // files would land in a folder the list never reads.
                String rutaCompleta =getString(R.string.app_name) + "/" + getString(R.string.excel_path);
                File carpetaFile;

                // On Android 11 and later the folder is the app-specific directory from
                // getExternalFilesDir, which needs no storage permission; older versions write
                // under the shared storage root, which relies on the WRITE_EXTERNAL_STORAGE
                // permission requested by checkPermission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11 o superior
                    carpetaFile = new File(context.getExternalFilesDir( rutaCompleta ).getAbsolutePath() );
                } else {
                    carpetaFile = new File( Environment.getExternalStorageDirectory(), rutaCompleta );
                }

                // The result of mkdirs is not checked; if the folder still cannot be made,
                // createWorkbook fails and the outer catch reports the exception.
                if (!carpetaFile.exists()) {
                    carpetaFile.mkdirs(); // Crea la carpeta si no existe
                }

                Date date = new Date();
                // Names have the form EXCEL_yyyyMMdd_HHmmss.xls, with a 24-hour clock and zero
                // padding, so they sort by creation time as plain strings, which matches the name
                // sort in loadFiles.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String timestamp = dateFormat.format(date);

                fileName = "EXCEL_" + timestamp + ".xls";

                File filePath = new File(carpetaFile, fileName);

                // createWorkbook only prepares the workbook; no cell reaches the disk until
                // write() is called.
                writableWorkbook = Workbook.createWorkbook(filePath);

                // Obtén el nombre de la aplicación
                String appName = getString(R.string.app_name);
                // The sheet is named after the app with all whitespace removed, so an app name of
                // "My App" gives a sheet called "MyApp".
                String appNoSpaces = appName.replaceAll("\\s", "");

                // Crear una hoja en el archivo Excel
                WritableSheet writableSheet = writableWorkbook.createSheet(appNoSpaces, 0);

                // Textos de los encabezados de las columnas
                String account_company_name = context.getString(R.string.account_company_name);
                String cobranza_name = context.getString(R.string.cobranza_name);
                String fecha_cobranza = context.getString(R.string.cobranza_date);
                String precio_cobranza = context.getString(R.string.cobranza_cost);
                String cobros_text = context.getString(R.string.cobros);
                String total_cobro = context.getString(R.string.total_cobro);
                String fecha_cobro = context.getString(R.string.cobro_date);

                // Agregar los encabezados en la primera fila
                writableSheet.addCell(new Label(0, 0, account_company_name)); // Columna 0 = Nombre de la Cuenta Company Name
                writableSheet.addCell(new Label(1, 0, cobranza_name)); // Columna 1 = Nombre de la Cobranza
                writableSheet.addCell(new Label(2, 0, fecha_cobranza)); // Columna 2 = Fecha de la Cobranza
                writableSheet.addCell(new Label(3, 0, precio_cobranza)); // Columna 3 = Precio de la Cobranza
                writableSheet.addCell(new Label(4, 0, cobros_text)); // Columna 4 = Número de Cobro
                writableSheet.addCell(new Label(5, 0, total_cobro)); // Columna 5 = Monto de Cobro
                writableSheet.addCell(new Label(6, 0, fecha_cobro)); // Columna 6 = Fecha de Cobros

                // Row 0 holds the headers, so data starts at row 1 and continues without gaps
                // across all companies and cobranzas.
                int row = 1;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getJSONArray throws a JSONException when the key is missing or not an array,
                    // which ends the whole export in the outer catch.
                    JSONArray cobranzas = jsonObject.getJSONArray("cobranzas");
                    if (cobranzas != null) {
                        for (int j = 0; j < cobranzas.length(); j++) {
                            JSONObject cobranza = cobranzas.getJSONObject(j);
                            JSONArray cobros = cobranza.getJSONArray("cobros");
                            if (cobros != null) {
                                for (int k = 0; k < cobros.length(); k++) {

                                    JSONObject cobro = cobros.getJSONObject(k);
                                    // The company name is repeated on every cobro row so each row
                                    // can be read on its own.
                                    String nombreCliente = Tools.getStringFromJSON(jsonArray.getJSONObject(i), "nombre"); // Nombre de la Compañia
                                    String nombreCobranza = Tools.getStringFromJSON(cobranza, "nombre");
                                    String fechaCobranza = Tools.getStringFromJSON(cobranza, "fechaCompra");
                                    String precioCobranza = Tools.getStringFromJSON(cobranza, "precio");
                                    // Column 4 is the 1-based position of the cobro inside its
                                    // cobranza, computed from the loop index and not read from the
                                    // data.
                                    String numeroMes = String.valueOf( (k + 1) );
                                    String montoCobro = Tools.getStringFromJSON(cobro, "monto");
                                    String fechaCobro = Tools.getStringFromJSON(cobro, "fechaCobro");

                                    // Agregue data a las celdas
                                    writableSheet.addCell(new Label(0, row, nombreCliente));
                                    writableSheet.addCell(new Label(1, row, nombreCobranza));
                                    writableSheet.addCell(new Label(2, row, fechaCobranza));
                                    writableSheet.addCell(new Label(3, row, precioCobranza));
                                    writableSheet.addCell(new Label(4, row, numeroMes));
                                    writableSheet.addCell(new Label(5, row, montoCobro));
                                    writableSheet.addCell(new Label(6, row, fechaCobro));

                                    row += 1;
                                }
                            }
                        }
                    }
                }

                // Escribir el libro; se cierra en el bloque finally
                writableWorkbook.write();
                written = true;
            }

        } catch (Exception e) {
            // Any JSON, I/O or jxl failure is shown as a toast; written stays false, so the dialog
            // that follows reports an error.
            Tools.toast(context, e.getMessage());
        } finally {
            // A non-null workbook means createWorkbook succeeded in this call, so there is a file
            // name to show as the dialog title.
            if (writableWorkbook != null) {
                try {
                    writableWorkbook.close();
                } catch (IOException e) {
                    written = false;
                    e.printStackTrace();
                    Tools.toast(context, e.getMessage());
                } catch (WriteException e) {
                    written = false;
                    e.printStackTrace();
                    Tools.toast(context, e.getMessage());
                } finally {

                    // The inner finally runs whether close() succeeds or not, so every created
                    // workbook ends with this dialog; its OK button reloads the list so the new
                    // file appears.
                    String title = fileName;
                    String message = written ? getResources().getString(R.string.path_file_create_ok) : getResources().getString(R.string.error);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    builder.setMessage(message);

                    String btnTextoOK = getString(R.string.ok);
                    builder.setPositiveButton(btnTextoOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            loadFiles();
                        }
                    });

                    builder.show();
                }
            } else {
                // Reached when no workbook was created, because the data was null or a failure
                // happened before createWorkbook.
                String message = getResources().getString(R.string.error);
                Tools.showAlertDialog(context, message);
            }
        }
    }

    /**
     * Returns true when files may be written now. From API 34 it returns true without checking;
     * otherwise it returns false while a permission request is pending, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        try {

            if ( Build.VERSION.SDK_INT >= 34 ) {
                return true;
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale is due, the request is sent only after the user taps yes in a
                // dialog that cannot be cancelled; otherwise it is sent straight away.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String title = getResources().getString(R.string.permission_title);
                    String message = getResources().getString(R.string.permission_filemanager_msg);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(ExportExcelFileActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                // Both request branches return false, because the result only comes later through
                // the callback.
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            Toast.makeText(context, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Other request codes are ignored; an empty grantResults array, as when the request is
        // interrupted, is treated as a denial.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the list is reloaded here; the folder itself is created on demand by
                // buildExcelFile.
                loadFiles();
            } else {
                String message = getString(R.string.error_filemanager_permission);
                Tools.toast(context, message);
            }
        }

    }

    /**
     * Reads the folder, keeps only regular files sorted by name, rebuilds itemFiles in place and
     * refreshes the adapter; it is called after builds, renames, deletes and permission grants.
     */
    private void loadFiles() {
        try {
            String rutaCompleta =getString(R.string.app_name) + "/" + getString(R.string.excel_path);
            File carpetaFile;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11 o superior
                carpetaFile = new File(context.getExternalFilesDir( rutaCompleta ).getAbsolutePath() );
            } else {
                carpetaFile = new File( Environment.getExternalStorageDirectory(), rutaCompleta );
            }

            // listFiles returns null when the path is not an existing directory or cannot be read,
            // which is reported as an empty-folder alert.
            File[] files = carpetaFile.listFiles();

            if ( files == null ) {
                String message = getString(R.string.path_open_file_empty);
                Tools.showAlertDialog(context, message);
            } else {
                // File sorts by path name, so the timestamped EXCEL_ names come out oldest first.
                Arrays.sort(files); // Sort before

                int totalFiles = files.length;

                // The list is cleared in place rather than replaced, because the adapter holds a
                // reference to this instance.
                itemFiles.clear();

                for (int i = 0; i < totalFiles; i++) {

                    File file = files[i];
                    boolean isDirectory = file.isDirectory();
                    String fileName = file.getName();
                    String filePath = file.getAbsolutePath();
                    String fileDate = Tools.getFileDate(file);

                    // Subdirectories inside the folder are skipped and never listed.
                    if (!isDirectory) {
                        itemFiles.add(new ItemFile(fileName, false, false, filePath, fileDate));
                    }
                }

                // The first successful call creates the adapter and attaches the click listener;
                // later calls only tell it that the shared list changed.
                if ( adapter == null ) {
                    adapter = new ItemFileAdapter(context, itemFiles);
                    rvExcelFiles.setAdapter(adapter);
                    adapter.setOnItemClickListener(onItemClickListener);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    ItemFileAdapter.OnItemClickListener onItemClickListener = new ItemFileAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                // Saved before the menu opens, because rename and delete run later from dialog
                // callbacks and use this index to update the matching row.
                listItemIndex = position;

                ItemFile file = itemFiles.get(position);
                showMenuFile(file.getName(), file.getPath());

            } catch (Exception e) {
                Tools.toast(context, e.getMessage());
            }
        }
    };

    private void showMenuFile(String fileName, String filePath) {
        try {
            // The order of the titles and icons must match the switch cases 0 to 3 below, which
            // map each menu position to its action.
            String[] titlesArray = {getString(R.string.path_open_file), getString(R.string.file_rename), getString(R.string.file_share), getString(R.string.file_delete)};
            Integer[] iconsArray = {R.drawable.ic_action_description, R.drawable.ic_action_create, R.drawable.ic_action_share, R.drawable.ic_action_delete_forever};
            AlertDialogListAdapter alertDialogListAdapter = new AlertDialogListAdapter(context, titlesArray, iconsArray);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(fileName);
            builder.setAdapter(alertDialogListAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int item) {

                    switch (item) {
                        case 0: // Abrir archivo
                            openFile(filePath);
                            break;
                        case 1: // Renombrar el archivo
                            renameFileDialog(fileName, filePath);
                            break;
                        case 2: // Compartir el archivo
                            shareFile(filePath);
                            break;
                        case 3: // Eliminar el archivo
                            deleteFileDialog(fileName, filePath);
                            break;
                    }

                }
            });
            String btnTextoCancel = context.getString(R.string.cancel);
            builder.setNegativeButton(btnTextoCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Nada por ahora
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void renameFileDialog(String fileName, String filePath) {

        try {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View alertRename = layoutInflater.inflate(R.layout.dialog_rename_file,null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView( alertRename );

            EditText editRenameBackup = alertRename.findViewById(R.id.editRenameBackup);
            // replace drops every ".xls" in the name, not only the suffix, so "a.xls.xls" is shown
            // as "a"; renameFile adds the extension back.
            editRenameBackup.setText( fileName.replace(".xls", ""));

            String labelAceptar = getString(R.string.ok);
            String labelCancelar = getString(R.string.cancel);

            builder.setCancelable(false);

            builder.setPositiveButton(labelAceptar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // An empty name only shows an alert; the dialog has already closed, so the
                    // user must start the rename again.
                    if ( editRenameBackup.length() == 0 ) {
                        String message = getString(R.string.file_rename_alert);
                        Tools.showAlertDialog(context, message);
                    } else {
                        String fileNameNew = editRenameBackup.getText().toString();
                        renameFile(filePath, fileName, fileNameNew);
                    }
                }
            });

            builder.setNegativeButton(labelCancelar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            builder.create();
            builder.show();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Appends .xls to the typed name, refuses a name already listed, renames the file on disk,
     * then updates the tapped row and reloads the list.
     */
    private void renameFile(String filePath, String fileName, String fileNameNew) {
        try {
            File fileOld = new File(filePath);

            if (fileOld.exists()) {

                // The user types only the base name, so "Report" becomes "Report.xls".
                fileNameNew += ".xls";

                // Verificar si el nuevo nombre ya existe
                for (ItemFile file : itemFiles) {
                    if (file.getName().equals(fileNameNew)) {
                        // El nuevo nombre ya existe, mostrar un mensaje de advertencia o tomar la acción adecuada
                        String message = getString(R.string.path_file_rename_exists);
                        Tools.showAlertDialog(context, message);
                        return;
                    }
                }

                // The source is rebuilt from the parent folder plus the listed name, which points
                // at the same file as filePath while the list matches the folder.
                File fileScr = new File( fileOld.getParent(), fileName );
                File fileDest = new File(fileOld.getParent(), fileNameNew);

                boolean rename = fileScr.renameTo( fileDest );
                String message = ( rename ) ? getString(R.string.path_file_rename_ok) :  getString(R.string.path_file_rename_error);

                // Actualiza el modelo de datos
                ItemFile item = itemFiles.get(listItemIndex);
                item.setName( fileNameNew );
                item.setPath( fileDest.getPath() );
                itemFiles.set(listItemIndex, item);

                // Notifica al adaptador que se actualizó el elemento para que se actualice el ItemView
                adapter.notifyItemChanged(listItemIndex);

                // Muestra el mensaje de éxito o error
                Tools.showAlertDialog(context, message);

                // Carga los archivos actualizados
                loadFiles();
            } else {
                String message = getString(R.string.path_file_rename_error);
                Tools.showAlertDialog(context, message);
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Shows a confirmation with the file name; the file is deleted only when OK is tapped, and
     * Cancel just closes the dialog.
     */
    private void deleteFileDialog(String fileName, String filePath) {
        try {
            // Two line breaks separate the file name from the warning text.
            String message = fileName + "\n\n" + getString(R.string.path_file_delete_alert);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);

            String btnTextoAceptar = context.getString(R.string.ok);
            builder.setPositiveButton(btnTextoAceptar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    deleteFilePath(filePath);
                }
            });

            String btnTextoCancelar = context.getString(R.string.cancel);
            builder.setNegativeButton(btnTextoCancelar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Nada por ahora
                }
            });

            builder.show();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * The message starts as the error text and is replaced only when delete() returns true, so a
     * missing file and a failed delete show the same alert.
     */
    private void deleteFilePath(String filePath) {

        try {
            File fileLocal = new File(filePath);
            String message = getString(R.string.path_file_delete_error);

            if ( fileLocal.exists() ) {

                boolean delete = fileLocal.delete();

                if ( delete ) {

                    // The row at listItemIndex is removed and the adapter notified so the removal
                    // shows at once; loadFiles then re-reads the folder.
                    itemFiles.remove(listItemIndex);
                    adapter.notifyItemRemoved(listItemIndex);

                    message = getString(R.string.path_file_delete_ok);
                    Tools.showAlertDialog(context, message);

                    loadFiles();
                } else {
                    Tools.showAlertDialog(context, message);
                }
            } else {
                Tools.showAlertDialog(context, message);
            }

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Opens the file in another app through a content URI from FileProvider, whose authority, the
     * package name plus ".provider", must match the provider declared for the app.
     */
    private void openFile(String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(filePath);

            // When the file no longer exists nothing happens and no message is shown.
            if ( file.exists() ) {
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                intent.setDataAndType(uri, "application/vnd.ms-excel");

                PackageManager packageManager = getPackageManager();
                // Checking for at least one matching activity first avoids the exception
                // startActivity throws when no app can view the file type, and shows a warning
                // instead.
                List<ResolveInfo> listFiles  = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean isIntentSafe = listFiles.size() > 0;
                if (isIntentSafe) {
                    // The read-grant flag lets the receiving app open the content URI, which it
                    // could not read otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } else {
                    String message = context.getString(R.string.path_open_file_warning);
                    Tools.showAlertDialog(context, message);
                }
            }
        } catch (Exception e) {
            String message = context.getString(R.string.path_file_share_error);
            Tools.toast(context, message);
        }
    }

    /**
     * Sends the file through an ACTION_SEND chooser as a content URI with a read grant; when the
     * file no longer exists nothing happens.
     */
    private void shareFile(String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(filePath);
            String title = context.getString(R.string.path_file_share);

            if (file.exists()) {
                intent.setType("application/vnd.ms-excel");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, title));
            }
        } catch (Exception e) {
            String message = context.getString(R.string.path_file_share_error);
            Tools.toast(context, message);
        }
    }

    /**
     * Creates the export folder at the same path buildExcelFile and loadFiles use, so the
     * listFiles call that follows finds a directory instead of returning null.
     */
    private void makeExcelFolder() {
        try {
            // Construir la ruta completa de la carpeta
            String rutaCompleta =getString(R.string.app_name) + "/" + getString(R.string.excel_path);
            File carpetaFile;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11 o superior
                carpetaFile = new File(context.getExternalFilesDir( rutaCompleta ).getAbsolutePath() );
            } else {
                carpetaFile = new File( Environment.getExternalStorageDirectory(), rutaCompleta );
            }

            if (!carpetaFile.exists()) {
                carpetaFile.mkdirs(); // Crea la carpeta si no existe
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }
}
