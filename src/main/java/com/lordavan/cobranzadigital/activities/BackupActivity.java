/*
 * Lets the user name a backup file and writes the app's data to it in external storage. onCreate
 * fills the name field with a default made of the backup label, app name and a timestamp. The
 * start button checks that the name is not empty, stores it in userFileName and, once write
 * permission is confirmed either at once or later in onRequestPermissionsResult, calls
 * makeBackupUpdate. That method checks that there are clients and writable storage, builds the
 * folder and final file name, then runs BackupUtilsUpdate.getJsonBackup on a worker thread. The
 * worker stores the outcome in seHaCreadoBackup, which verificarCopiaSeguridad reads back on the
 * UI thread to show an error or the success dialog.
 */
package com.lordavan.cobranzadigital.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.BackupUtils;
import com.lordavan.cobranzadigital.utils.BackupUtilsUpdate;
import com.lordavan.cobranzadigital.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupActivity extends AppCompatActivity {

    /**
     * Ties the permission prompt to the branch in onRequestPermissionsResult; results with any
     * other request code are ignored there.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

    private Context context;

    private EditText editBackupName;
    private Button btnStartBackup;

    /**
     * Set from the text field on each button press. makeBackupUpdate then rewrites it in place
     * into the final file name, and the success dialog shows that final name as its title.
     */
    private String userFileName = "";

    /**
     * Result of the last backup attempt. It is written by the worker thread in makeBackupUpdate
     * and read in verificarCopiaSeguridad.
     */
    private boolean seHaCreadoBackup = false;

    /**
     * Created once in onCreate with this activity as its context and reused for every backup
     * started from this screen.
     */
    private BackupUtilsUpdate backupUtilsUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        this.context = this;

        backupUtilsUpdate = new BackupUtilsUpdate(context);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.backup));

        editBackupName = (EditText) findViewById(R.id.editBackupName);
        btnStartBackup = (Button) findViewById(R.id.btnStartBackup);

        Date d = new Date();
        // The pattern gives an eight-digit date, a space and a six-digit 24-hour time, so default
        // names sort in time order.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd HHmmss");
        String dateTime = sf.format(d);

        // This is only a suggested name; the user can edit it, and the .backup extension is added
        // later in makeBackupUpdate.
        String fileName = getString(R.string.backup) + " " +
                getString(R.string.app_name) + " " + dateTime;
        editBackupName.setText(fileName);

        btnStartBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Verifica que se haya asignado un nombre al archivo de backup
                if (editBackupName.length() == 0) {
                    editBackupName.setError(getString(R.string.file_rename_alert));
                    return;
                }

                // Toma el nombre definido por el usuario
                userFileName = editBackupName.getText().toString();

                // When permission is not yet held, checkPermission starts the request and returns
                // false. In that case the backup starts from onRequestPermissionsResult if the
                // user grants it.
                if (checkPermission()) {
                    makeBackupUpdate();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void back() {
        try {
            finish();
        }
        catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    // --------------------------------------------------------------------------------------------
    // Permiso para escribir en el area nesesario para exportar el archivo de backup
    // --------------------------------------------------------------------------------------------
    private boolean checkPermission() {
        try {
            // From API 33 on, the method reports permission as held without asking.
            // makeBackupUpdate writes to the app-specific external folder from API 30 on, and that
            // folder needs no storage permission.
            if (Build.VERSION.SDK_INT >= 33) {
                return true;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // If the user has declined before, a non-cancelable dialog explains why the
                // permission is needed and asks again only when yes is pressed. Otherwise the
                // system prompt is shown directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    String title = getResources().getString(R.string.permission_title);
                    String message = getResources().getString(R.string.permission_backup_msg);

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setCancelable(false);
                    alert.setTitle(title);
                    alert.setMessage(message);

                    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BackupActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                    alert.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                // Returns false in both branches, because the answer arrives later in
                // onRequestPermissionsResult.
                return false;
            } else {
                return true;
            }
        }
        catch (Exception e) {
            Toast.makeText(context, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    // Permiso para escribir en el area nesesario para exportar el archivo de backup
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant resumes the backup with the userFileName stored when the button was
                    // pressed.
                    makeBackupUpdate();
                } else {
                    String msg = getString(R.string.error_backup_permission);
                    Tools.toast(context, msg);
                }
                return;
            }
        }
    }


    /**
     * Everything up to thread.start runs on the UI thread, and any exception before the worker
     * starts ends in Tools.toastError. The backup itself runs off the UI thread while a
     * non-cancelable progress dialog covers the screen.
     */
    private void makeBackupUpdate() {
        try {
            // Sin clientes no hay nada que respaldar, como en makeBackup y en la copia en la nube.
            if (new DatabaseHandler(context).getClientesCount(Tools.ID_USER) == 0) {
                Tools.toast(context, getString(R.string.backup_empty));
                return;
            }

            // Verifica medio de almacenamiento externo
            if (!Tools.isExternalStorageWritable()) {
                String msg = getString(R.string.error_storage);
                Tools.toast(context, msg);
                return;
            }

            // Crea el Folder para el archivo de copia si no existe
            String pathAplicacion = getString(R.string.app_name) + "/" + getString(R.string.path_backup);

            File externalFilesDir = null;
            // From API 30 the folder is placed under the app-specific external files directory,
            // which getExternalFilesDir creates if needed. Below API 30 it goes under the shared
            // external storage root and relies on the write permission.
            if (Build.VERSION.SDK_INT >= 30) {
                externalFilesDir = new File(context.getExternalFilesDir(pathAplicacion).getAbsolutePath());
            } else {
                externalFilesDir = new File(Environment.getExternalStorageDirectory(), pathAplicacion);
            }

            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs();
            }

            // Replaces \ / : * ? " < > | with dash
            userFileName = userFileName.replaceAll("[\\\\/:*?\"<>|]", "-");

            Date d = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd HHmmss");
            String dateTime = sf.format(d);

            // Every ".backup" in the name is removed and then one is appended. For example,
            // "copia.backup" and "copia" both become "copia.backup", while "x.backup.old" becomes
            // "x.old.backup".
            if (userFileName.contains(".backup")) {
                userFileName = userFileName.replace(".backup", "");
            }
            userFileName = userFileName + ".backup";

            File backupFile = new File(externalFilesDir, userFileName);

            // A final reference so the anonymous thread below can capture the file.
            final File localInstanceBackupFile = backupFile;
            // Launch pregress dialog
            final ProgressDialog progressDialog = ProgressDialog.show(context,
                    getString(R.string.backup), getString(R.string.processing), false, false);
            // The worker treats any exception as a failed backup. It then dismisses the dialog and
            // posts verificarCopiaSeguridad to the UI thread from nested finally blocks, so the
            // result check is posted even if dismissing throws.
            Thread thread = new Thread() {
                @Override public void run() {
                    try {
                        seHaCreadoBackup = backupUtilsUpdate.getJsonBackup(localInstanceBackupFile);
                    }
                    catch (Exception e) {
                        seHaCreadoBackup = false;
                    }
                    finally {
                        try {
                            // The dismiss is guarded and its errors are swallowed, so that a
                            // failure here cannot stop the result from being posted.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        catch (Exception eprog) {

                        }
                        finally {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    verificarCopiaSeguridad();
                                }
                            });
                        }
                    }
                }
            };
            thread.start();
        }
        catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Runs on the UI thread after the worker finishes. A false flag gives an error toast;
     * otherwise the dialog naming the file is shown.
     */
    private void verificarCopiaSeguridad() {
        try {
            if (!seHaCreadoBackup) {
                String msg = getString(R.string.error_backup);
                Tools.toast(context, msg);
                return;
            }

            showBackupFileCreatedDialog();
        }
        catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Writes the JSON text from BackupUtils.getJsonBackup to the file on the calling thread,
     * always under the shared external storage root. A null JSON result is treated as nothing to
     * back up, and after writing, the file's existence decides between the error toast and the
     * success dialog.
     */
    private void makeBackup() {
        try {
            String jsonBackup = BackupUtils.getJsonBackup(context);
            if (jsonBackup == null) {
                String msg = getString(R.string.backup_empty);
                Tools.toast(context, msg);
                return;
            }

            // Verifica medio de almacenamiento externo
            if (!Tools.isExternalStorageWritable()) {
                String msg = getString(R.string.error_storage);
                Tools.toast(context, msg);
                return;
            }

            // Crea el Folder para el archivo de copia si no existe
            String pathAplicacion = getString(R.string.app_name) + "/" + getString(R.string.path_backup);
            File externalFilesDir = new File(Environment.getExternalStorageDirectory(), pathAplicacion);

            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs();
            }

            Date d = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd HHmmss");
            String dateTime = sf.format(d);

            if (userFileName.contains(".backup")) {
                userFileName = userFileName.replace(".backup", "");
            }
            userFileName = userFileName + ".backup";

            File backupFile = new File(externalFilesDir, userFileName);

            // Escribir copia de seguridad
            backupFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(backupFile);
            // An OutputStreamWriter with no charset uses the platform default, which is UTF-8 on
            // Android.
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(jsonBackup);
            myOutWriter.close();

            fOut.flush();
            fOut.close();

            // Verifica que el archivo de copia exista
            if (!backupFile.exists()) {
                String msg = getString(R.string.error_backup);
                Tools.toast(context, msg);
                return;
            }

            // Copia hecha correctamente
            showBackupFileCreatedDialog();
        }
        catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * The dialog is titled with the final file name. OK closes this screen through back, while the
     * neutral button opens FileBrowserActivity on top and leaves this screen underneath it.
     */
    private void showBackupFileCreatedDialog() {
        try {
            String msg = getString(R.string.backup_created_ok);
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(userFileName);
            alert.setMessage(msg);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    back();
                }
            });
            alert.setNeutralButton(getString(R.string.open_backup_location), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(context, FileBrowserActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            alert.create().show();
        }
        catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }
}
