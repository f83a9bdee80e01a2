/*
 * Lets a user keep one backup file per Firebase account in Firebase Storage, and create, upload,
 * download, preview and delete it. Google sign-in returns through onActivityResult to
 * firebaseAuthWithGoogle, and updateUI then builds the per-user storage reference and asks
 * getInfoCloudBackup for the object's metadata to choose between the ready and empty panels. An
 * upload first writes a backup into a temp file on a worker thread (createBackup), then
 * uploadBackup sends it and deletes the local copy. A download fills a temp file and hands its
 * path to BackupPreviewUpdateActivity. Deletion removes the object and refreshes the panels.
 * Upload, download and delete all use storageReferenceCloudBackup, which is only assigned once
 * updateUI has received a signed-in user.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.lordavan.cobranzadigital.App;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.utils.BackupUtilsUpdate;
import com.lordavan.cobranzadigital.utils.Tools;

import java.io.File;

public class CloudBackupActivity extends AppCompatActivity {

    private Context context;
    private App app;
    private SecurePreferencesManager securePreferencesManager;
    private DatabaseHandler databaseHandler;
    private BackupUtilsUpdate backupUtilsUpdate;

    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    private FirebaseStorage firebaseStorage;

    private SignInButton btnSignIn;
    private Button btnSignOut, btnBackupUpload, btnBackupDownload;
    private TextView lblCloudUserEmail, lblCloudFileDate, lblCloudFileSize, lblAboutCloudBackupInfo;
    private LinearLayout linearCloudAccountLogin, linearCloudAccountUser;
    private LinearLayout linearCloudLoading, linearCloudReady, linearCloudEmpty;
    private LinearLayout linearCloudMainPanel;
    private CardView cardViewCloudUpload, cardViewCloudDownload, cardViewCloudDelete;
    private MaterialButton btnCloudUpload, btnCloudDownload, btnCloudDelete;

    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult to
     * recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Shared indeterminate dialog for Firebase sign-in, shown by showProgressDialog and hidden by
     * hideProgressDialog, updateUI and onStop; each storage operation below keeps its own dialog
     * so its callbacks dismiss only that one.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialogUpload = null;
    private ProgressDialog progressDialogDownload = null;
    private ProgressDialog progressDialogDelete = null;
    private ProgressDialog progressDialogBackup = null;

    /**
     * Empty while signed out; updateUI sets it to the Firebase uid and uses it to build
     * cloudFilePath.
     */
    private String userId = "";
    /**
     * Built in updateUI as FIREBASE_STORAGE_PATH/uid/FIREBASE_STORAGE_FILE, so each account has
     * exactly one backup object and every upload writes over the same path.
     */
    private String cloudFilePath = "";

    /**
     * Both references stay null until updateUI runs with a non-null user; the upload, download and
     * delete buttons sit in panels that only become visible at that point.
     */
    private StorageReference storageReference;
    private StorageReference storageReferenceCloudBackup;

    /**
     * Written on the backup worker thread and read afterwards in the runnable that it posts to the
     * UI thread.
     */
    private boolean seHaCreadoBackup = false;
    /**
     * Temp file that createBackup fills and uploadBackup later sends and deletes.
     */
    private File fileBackup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_backup);
        context = this;
        app = (App)getApplication();
        securePreferencesManager = new SecurePreferencesManager(context);
        databaseHandler = new DatabaseHandler(context);
        backupUtilsUpdate = new BackupUtilsUpdate(context);
        getSupportActionBar().setTitle(getString(R.string.cloud_backup));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The ID token is requested because firebaseAuthWithGoogle turns acct.getIdToken() into a
        // Firebase credential, and without this option that token would be null.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseStorage = FirebaseStorage.getInstance();

        btnSignIn = findViewById(R.id.btnSignIn);
        lblCloudUserEmail = findViewById(R.id.lblCloudUserEmail);
        linearCloudAccountLogin = findViewById(R.id.linearCloudAccountLogin);
        linearCloudAccountUser = findViewById(R.id.linearCloudUser);
        lblAboutCloudBackupInfo = findViewById(R.id.lblAboutCloudBackupInfo);
        btnSignOut = findViewById(R.id.btnSignOut);
        btnBackupUpload = findViewById(R.id.btnBackupUpload);
        btnBackupDownload = findViewById(R.id.btnBackupDownload);

        lblCloudFileDate = findViewById(R.id.lblCloudFileDate);
        lblCloudFileSize = findViewById(R.id.lblCloudFileSize);
        linearCloudLoading = findViewById(R.id.linearCloudLoading);
        linearCloudReady = findViewById(R.id.linearCloudReady);
        linearCloudEmpty = findViewById(R.id.linearCloudEmpty);
        linearCloudMainPanel = findViewById(R.id.linearCloudMainPanel);
        cardViewCloudUpload = findViewById(R.id.cardViewCloudUpload);
        cardViewCloudDownload = findViewById(R.id.cardViewCloudDownload);
        btnCloudDownload = findViewById(R.id.btnCloudDownload);
        btnCloudUpload = findViewById(R.id.btnCloudUpload);
        btnCloudDelete = findViewById(R.id.btnCloudDelete);
        cardViewCloudDelete = findViewById(R.id.cardViewCloudDelete);

        // Every panel starts hidden; onStart calls updateUI right after onCreate and decides which
        // ones to show from the cached Firebase user.
        linearCloudLoading.setVisibility(View.GONE);
        linearCloudReady.setVisibility(View.GONE);
        linearCloudEmpty.setVisibility(View.GONE);
        linearCloudMainPanel.setVisibility(View.GONE);
        cardViewCloudDownload.setVisibility(View.GONE);
        cardViewCloudDelete.setVisibility(View.GONE);
        cardViewCloudUpload.setVisibility(View.GONE);
        linearCloudAccountLogin.setVisibility(View.GONE);
        linearCloudAccountUser.setVisibility(View.GONE);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertSignOut();
            }
        });

        btnCloudUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertUpload();
            }
        });

        btnCloudDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDownload();
            }
        });

        btnCloudDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDelete();
            }
        });

        // Both prompts only show a dialog and return, so setup finishes whatever the network or
        // consent state is.
        alertNetwork();
        requestUserConsent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The action-bar up arrow closes the screen the same way the network alert does.
        if (id == android.R.id.home) { back(); return true; }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes this screen; a failure to finish is reported as a toast carrying the exception
     * message.
     */
    private void back() {

        try
        {
            finish();
        }
        catch(Exception e)
        {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Runs every time the screen becomes visible, so a session that Firebase has kept from an
     * earlier run shows the account panel without signing in again.
     */
    @Override
    public void onStart() {

        super.onStart();
        alertNetwork();
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        updateUI(currentUser);
    }

    /**
     * getResult(ApiException.class) throws when sign-in failed or was cancelled; that case toasts
     * an error and falls back to the login panel through updateUI(null).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (Exception e) {
                Tools.toast(context, getString(R.string.sync_info_cuenta_google_start_error));
                updateUI(null);
            }
        }
        else
        {
            // Any request code other than RC_SIGN_IN also shows the sign-in error toast, and the
            // UI is left as it was.
            Tools.toast(context, getString(R.string.sync_info_cuenta_google_start_error));
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase session. The progress dialog shown here is
     * hidden in the completion listener, and updateUI hides it as well. The listener is tied to
     * this activity, so it is removed when the activity stops.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        try {

            showProgressDialog();
            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // On success updateUI reads the freshly signed-in user from
                            // firebaseAuth rather than from the task result.
                            if (task.isSuccessful()) {
                                FirebaseUser currentUser = firebaseAuth.getCurrentUser();
                                updateUI(currentUser);
                            } else {
                                Tools.showAlertDialog(context, getString(R.string.sync_info_cuenta_google_start_error));
                                updateUI(null);
                            }
                            hideProgressDialog();
                        }
                    });
        }
        catch (Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * The Google account picker only opens for accounts that pass isCuentaConVersionPro.
     * alertNetwork does not block, so the intent is still launched while offline, with the network
     * dialog shown on top.
     */
    private void signIn() {

        try
        {
            alertNetwork();

            if(!securePreferencesManager.isCuentaConVersionPro())
            {
                Tools.showAlertDialog(context, getString(R.string.alert_pro_version));
                return;
            }

            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Firebase is signed out at once, but the panels only reset after Google sign-out completes.
     * Clearing the Google account as well makes the next signIn show the account chooser again
     * instead of reusing the previous account silently.
     */
    private void signOut() {

        try
        {
            alertNetwork();
            firebaseAuth.signOut();

            googleSignInClient.signOut()
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            updateUI(null);
                        }
                    });
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Signs out of Firebase and also revokes the app's Google grant, then resets the panels once
     * revocation completes.
     */
    private void revokeAccess() {

        try
        {
            firebaseAuth.signOut();

            googleSignInClient.revokeAccess()
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            updateUI(null);
                        }
                    });
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Hides the account and main panels and the sign-in dialog first, then shows either the user
     * panel with the backup status or the login panel. For user id u1 the backup object path
     * becomes FIREBASE_STORAGE_PATH + "/u1/" + FIREBASE_STORAGE_FILE.
     */
    private void updateUI(FirebaseUser user) {

        try
        {
            linearCloudAccountLogin.setVisibility(View.GONE);
            linearCloudAccountUser.setVisibility(View.GONE);
            linearCloudMainPanel.setVisibility(View.GONE);

            hideProgressDialog();

            if (user != null) {
                linearCloudAccountUser.setVisibility(View.VISIBLE);
                linearCloudMainPanel.setVisibility(View.VISIBLE);

                lblCloudUserEmail.setText(user.getEmail());
                userId = user.getUid();
                cloudFilePath = Tools.FIREBASE_STORAGE_PATH + "/" + userId + "/" + Tools.FIREBASE_STORAGE_FILE;

                // The storage references are rebuilt on every call, so after a different account
                // signs in they point at that account's path.
                storageReference = firebaseStorage.getReference();
                storageReferenceCloudBackup = storageReference.child(cloudFilePath);
                getInfoCloudBackup();
            }
            else
            {
                userId = "";
                linearCloudAccountLogin.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * A dialog that is already showing is dropped and replaced by a new one, while a dialog that
     * exists but is hidden is reused as it is.
     */
    private void showProgressDialog() {

        try
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.procesando_informacion));
                progressDialog.setIndeterminate(true);
            }

            progressDialog.show();
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Only dismisses the dialog and keeps the instance, which showProgressDialog can show again.
     */
    private void hideProgressDialog() {

        try
        {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ensures the sign-in dialog does not stay up while the activity is no longer visible.
        hideProgressDialog();
    }

    /**
     * Asks for confirmation before signOut; Cancel just closes the dialog.
     */
    private void alertSignOut() {

        try
        {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setMessage(getString(R.string.cloud_backup_sign_out_alert));
            alertBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    signOut();
                }
            });
            alertBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertBuilder.show();
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Shows the loading row and hides the upload card until the metadata lookup answers. Any
     * failure, whether the object is missing or the request itself fails, is shown as an empty
     * cloud backup.
     */
    private void getInfoCloudBackup() {

        try
        {
            linearCloudLoading.setVisibility(View.VISIBLE);
            linearCloudReady.setVisibility(View.GONE);
            linearCloudEmpty.setVisibility(View.GONE);
            cardViewCloudUpload.setVisibility(View.GONE);

            storageReferenceCloudBackup.getMetadata()
                    .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                        @Override
                        public void onSuccess(StorageMetadata storageMetadata) {
                            getInfoCloudBackupUi(storageMetadata);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            getInfoCloudBackupUi(null);
                        }
                    });
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * With metadata it shows the ready panel with date, size and the delete card; with null it
     * shows the empty panel and hides delete. The upload card is shown in both cases. Task
     * listeners registered without an executor already run on the main thread, so runOnUiThread
     * runs these blocks right away.
     */
    private void getInfoCloudBackupUi(final StorageMetadata storageMetadata) {

        try
        {
            cardViewCloudUpload.setVisibility(View.VISIBLE);

            if(storageMetadata != null)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearCloudLoading.setVisibility(View.GONE);
                        linearCloudReady.setVisibility(View.VISIBLE);
                        cardViewCloudDelete.setVisibility(View.VISIBLE);
                        // The date shown is the object's creation time in milliseconds as
                        // formatted by Tools.timeToDate, and the size is its byte count formatted
                        // by Tools.bytesToHuman.
                        String strCloudFileDate = Tools.timeToDate(storageMetadata.getCreationTimeMillis());
                        String strCloudFileSize = Tools.bytesToHuman(storageMetadata.getSizeBytes());
                        lblCloudFileDate.setText(strCloudFileDate);
                        lblCloudFileSize.setText(strCloudFileSize);
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearCloudLoading.setVisibility(View.GONE);
                        linearCloudEmpty.setVisibility(View.VISIBLE);
                        cardViewCloudDelete.setVisibility(View.GONE);
                    }
                });
            }
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Creates a temp file in the default temporary directory and fills it with the backup on a
     * worker thread, keeping the database work off the UI thread, under a progress dialog. Upload
     * or cleanup then continues on the UI thread.
     */
    private void createBackup() {

        try
        {
            alertNetwork();

            fileBackup = File.createTempFile(Tools.FIREBASE_STORAGE_FILE_TEMP, Tools.FIREBASE_STORAGE_FILE_EXT);

            // A backup dialog that is still showing from an earlier run is dismissed before a new
            // one takes its place.
            if (progressDialogBackup != null && progressDialogBackup.isShowing())
            {
                progressDialogBackup.dismiss();
                progressDialogBackup = null;
            }

            progressDialogBackup = new ProgressDialog(this);
            progressDialogBackup.setMessage(getString(R.string.cloud_backup_create_backup_task));
            progressDialogBackup.setIndeterminate(true);
            progressDialogBackup.show();

            // Builds the backup file in the background, then uploads it on the UI thread
            Thread threadBackup = new Thread() {

                public void run()
                {
                    try
                    {
                        // getJsonBackup reports success as a boolean; an exception counts the same
                        // as false.
                        seHaCreadoBackup = backupUtilsUpdate.getJsonBackup(fileBackup);
                    }
                    catch(Exception be)
                    {
                        seHaCreadoBackup = false;
                    }
                    finally
                    {
                        try
                        {
                            if (progressDialogBackup != null && progressDialogBackup.isShowing()) progressDialogBackup.dismiss();
                        }
                        catch(Exception e) { }

                        // The follow-up is posted to the UI thread because uploadBackup creates
                        // dialogs and starts the storage task. When the backup fails, the empty or
                        // partial temp file is deleted before the error alert is shown.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(seHaCreadoBackup) uploadBackup(fileBackup.getPath());
                                else { fileBackup.delete(); Tools.showAlertDialog(context, getString(R.string.cloud_backup_create_backup_task_error)); }
                            }
                        });
                    }
                }
            };

            threadBackup.start();
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Upload requires isCuentaConVersionPro and at least one client for Tools.ID_USER; when the
     * count is 0 the backup_empty alert is shown and nothing is created. Only after the user
     * confirms does createBackup start.
     */
    private void alertUpload() {

        try
        {
            if(!securePreferencesManager.isCuentaConVersionPro())
            {
                Tools.showAlertDialog(context, getString(R.string.cloud_backup_suscription_upload_alert));
                return;
            }

            if(databaseHandler.getClientesCount(Tools.ID_USER) == 0)
            {
                Tools.showAlertDialog(context, getString(R.string.backup_empty));
                return;
            }

            AlertDialog.Builder alertaConfirm = new AlertDialog.Builder(context);
            alertaConfirm.setMessage(getString(R.string.cloud_backup_upload_alert));
            alertaConfirm.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    createBackup();
                }
            });
            alertaConfirm.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertaConfirm.show();
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Uploads the file at the given path to the per-user object. The local file is deleted on both
     * success and failure. The success alert is skipped when the activity is finishing, and its OK
     * button refreshes the status panels so the new date and size appear.
     */
    private void uploadBackup(String filePathToBackup) {

        try
        {
            alertNetwork();

            if (progressDialogUpload != null && progressDialogUpload.isShowing())
            {
                progressDialogUpload.dismiss();
                progressDialogUpload = null;
            }

            progressDialogUpload = new ProgressDialog(this);
            progressDialogUpload.setMessage(getString(R.string.cloud_backup_upload_task));
            progressDialogUpload.setIndeterminate(true);
            progressDialogUpload.show();
            // A local File handle kept final so both listeners can delete the temp file once the
            // upload ends.
            final File fileToBackup = new File(filePathToBackup);

            Uri file = Uri.fromFile(fileToBackup);
            storageReferenceCloudBackup.putFile(file)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            if(progressDialogUpload != null && progressDialogUpload.isShowing())
                            {
                                progressDialogUpload.dismiss();
                                progressDialogUpload = null;
                            }
                            fileToBackup.delete();
                            Tools.showAlertDialog(context, getString(R.string.cloud_backup_upload_task_error));
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            fileToBackup.delete();
                            if(progressDialogUpload != null && progressDialogUpload.isShowing())
                            {
                                progressDialogUpload.dismiss();
                                progressDialogUpload = null;
                            }
                            // Building an AlertDialog for an activity that is already finishing
                            // would have no window to attach to, so the confirmation is skipped
                            // then.
                            if (isFinishing() == false)
                            {
                                AlertDialog.Builder alertaConfirm = new AlertDialog.Builder(context);
                                alertaConfirm.setMessage(getString(R.string.cloud_backup_upload_task_ok));
                                alertaConfirm.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        getInfoCloudBackup();
                                    }
                                });
                                alertaConfirm.show();
                            }
                        }
                    });
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Download is gated on isCuentaConVersionPro with its own message, then asks for confirmation
     * before downloadBackup runs.
     */
    private void alertDownload() {

        try
        {
            if(!securePreferencesManager.isCuentaConVersionPro())
            {
                Tools.showAlertDialog(context, getString(R.string.cloud_backup_suscription_download_alert));
                return;
            }

            AlertDialog.Builder alertaConfirm = new AlertDialog.Builder(context);
            alertaConfirm.setMessage(getString(R.string.cloud_backup_download_alert));
            alertaConfirm.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    downloadBackup();
                }
            });
            alertaConfirm.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertaConfirm.show();
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Downloads the cloud object into a fresh temp file. On success the file is kept, because its
     * path is handed to the preview screen once the user presses OK. On failure an error alert is
     * shown.
     */
    private void downloadBackup() {

        try
        {
            alertNetwork();

            if (progressDialogDownload != null && progressDialogDownload.isShowing())
            {
                progressDialogDownload.dismiss();
                progressDialogDownload = null;
            }

            progressDialogDownload = new ProgressDialog(this);
            progressDialogDownload.setMessage(getString(R.string.cloud_backup_download_task));
            progressDialogDownload.setIndeterminate(true);
            progressDialogDownload.show();
            final File file = File.createTempFile(Tools.FIREBASE_STORAGE_FILE_TEMP, Tools.FIREBASE_STORAGE_FILE_EXT);
            storageReferenceCloudBackup.getFile(file)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            if(progressDialogDownload != null && progressDialogDownload.isShowing())
                            {
                                progressDialogDownload.dismiss();
                                progressDialogDownload = null;
                            }

                            AlertDialog.Builder alertaConfirm = new AlertDialog.Builder(context);
                            alertaConfirm.setMessage(getString(R.string.cloud_backup_download_task_ok));
                            alertaConfirm.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    openBackupFile(file.getPath());
                                }
                            });
                            alertaConfirm.show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            if(progressDialogDownload != null && progressDialogDownload.isShowing())
                            {
                                progressDialogDownload.dismiss();
                                progressDialogDownload = null;
                            }
                            Tools.showAlertDialog(context, getString(R.string.cloud_backup_download_task_error));
                        }
                    });
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Asks for confirmation before deleteBackup; unlike upload and download, no
     * isCuentaConVersionPro check comes first.
     */
    private void alertDelete() {

        try
        {
            AlertDialog.Builder alertaConfirm = new AlertDialog.Builder(context);
            alertaConfirm.setMessage(getString(R.string.cloud_backup_delete_alert));
            alertaConfirm.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    deleteBackup();
                }
            });
            alertaConfirm.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertaConfirm.show();
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Deletes the per-user cloud object. Pressing OK on the success alert calls
     * getInfoCloudBackup, which then finds no metadata and switches to the empty panel with the
     * delete card hidden.
     */
    private void deleteBackup() {

        try
        {
            alertNetwork();

            if (progressDialogDelete != null && progressDialogDelete.isShowing())
            {
                progressDialogDelete.dismiss();
                progressDialogDelete = null;
            }

            progressDialogDelete = new ProgressDialog(this);
            progressDialogDelete.setMessage(getString(R.string.cloud_backup_delete_task));
            progressDialogDelete.setIndeterminate(true);
            progressDialogDelete.show();
            storageReferenceCloudBackup.delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if(progressDialogDelete != null && progressDialogDelete.isShowing())
                            {
                                progressDialogDelete.dismiss();
                                progressDialogDelete = null;
                            }

                            AlertDialog.Builder alertaConfirm = new AlertDialog.Builder(context);
                            alertaConfirm.setMessage(getString(R.string.cloud_backup_delete_task_ok));
                            alertaConfirm.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    getInfoCloudBackup();
                                }
                            });
                            alertaConfirm.show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            if(progressDialogDelete != null && progressDialogDelete.isShowing())
                            {
                                progressDialogDelete.dismiss();
                                progressDialogDelete = null;
                            }
                            Tools.showAlertDialog(context, getString(R.string.cloud_backup_delete_task_error));
                        }
                    });
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Opens BackupPreviewUpdateActivity with the downloaded file path, passed under the key
     * defined in BackupPreviewActivity.
     */
    private void openBackupFile(String filePathBackup) {

        try
        {
            Intent intent = new Intent(context, BackupPreviewUpdateActivity.class);
            intent.putExtra(BackupPreviewActivity.INTENT_BACKUP_FILE_PATH, filePathBackup);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Only warns when Tools.activeNetwork reports no connection, and it never stops the caller;
     * pressing OK closes the screen through back(), and the operation that triggered the check
     * carries on meanwhile.
     */
    private void alertNetwork() {

        try
        {
            if(!Tools.activeNetwork(context))
            {
                AlertDialog.Builder alertaConfirm = new AlertDialog.Builder(context);
                alertaConfirm.setMessage(getString(R.string.cloud_backup_network_alert));
                alertaConfirm.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        back();
                    }
                });
                alertaConfirm.show();
            }
        }
        catch(Exception e)
        {
            Tools.toastError(context);
        }
    }

    /**
     * Shows a consent dialog that cannot be cancelled, unless the App flag already records
     * consent. Next keeps the dialog open with an alert until the checkbox is ticked. The flag is
     * stored before the dialog is dismissed, so later visits to this screen skip the dialog.
     */
    private void requestUserConsent() {

        try
        {
            if(app.isUserConsentHasBeenGranted())
            {
                return;
            }

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_user_consent);
            dialog.setTitle(getString(R.string.privacy_policy));
            dialog.setCancelable(false);
            final CheckBox checkboxPrivacy = (CheckBox) dialog.findViewById(R.id.checkboxPrivacy);
            Button btnPrivacyNext = (Button) dialog.findViewById(R.id.btnPrivacyNext);
            btnPrivacyNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkboxPrivacy.isChecked() == false)
                    {
                        Tools.showAlertDialog(context, getString(R.string.privacy_policy_alert));
                    }
                    else
                    {
                        // Consent lives in App, so other screens that read
                        // isUserConsentHasBeenGranted see it as granted as well.
                        app.setUserConsentHasBeenGranted(true);
                        if(dialog != null && dialog.isShowing()) dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
        catch(Exception e)
        {
            Tools.toast(context, e.getMessage());
        }
    }
}
