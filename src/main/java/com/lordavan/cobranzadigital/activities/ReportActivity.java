/*
 * Shows one client's full report in a WebView and exports it as a PDF that can be opened or
 * shared. On creation the activity reads the client id from the intent, restores the show-account
 * preference and starts ReportTask. That task loads the client and its collections from
 * DatabaseHandler on a background thread, builds HTML with ReportGenerator and hands it to
 * loadClient. Tapping the PDF area goes through checkPermission, then exportPDF prints the WebView
 * to a timestamped file and stores its location in the path field, which the follow-up dialog's
 * open and share choices read. Toggling the checkbox saves the preference and runs ReportTask
 * again.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PdfPrintKitKat;
import android.print.PrintAttributes;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lordavan.cobranzadigital.App;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.ReportGenerator;
import com.lordavan.cobranzadigital.utils.Tools;
import com.webviewtopdf.PdfViewCustom;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReportActivity extends AppCompatActivity {

    private Context context;
    private App app;
    private ReportGenerator reportGenerator;
    private DatabaseHandler databaseHandler;
    /**
     * Stays empty when the launching intent has no extras, so the database lookups then run with
     * an empty id.
     */
    private String idCliente = "";
    /**
     * Written by ReportTask on its background thread and read later by exportPDF to build the file
     * name, so exporting relies on a report having been loaded first.
     */
    private Client cliente;
    private ArrayList<Cobro> allCobrosByCliente;
    private ArrayList<Cobranza> cobranzas;
    private RelativeLayout rlReportPDF;
    private LinearLayout linearReportContainer;
    private WebView webView;

    private CheckBox checkboxShowAccount;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;
    /**
     * Absolute location of the last PDF requested, set before the print job starts and read
     * afterwards by the open and share choices in showDialogInfo.
     */
    String path = "";

    /**
     * Mirrors the stored preference and is rewritten each time the checkbox changes.
     */
    private boolean showAccount = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        context = this;
        app = (App) getApplication();
        reportGenerator = new ReportGenerator(context);
        databaseHandler = new DatabaseHandler(context);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idCliente = extras.getString(Tools.INTENT_ID_CLIENTE, "");
        }

        rlReportPDF = (RelativeLayout) findViewById(R.id.rlReportPDF);
        linearReportContainer = findViewById(R.id.linearReportContainer);
        webView = (WebView) findViewById(R.id.webReport);
        checkboxShowAccount = (CheckBox) findViewById(R.id.checkboxShowAccount);
        getSupportActionBar().setTitle(getString(R.string.full_report));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Export only starts at once when permission is already held; otherwise checkPermission
        // asks for it, and onRequestPermissionsResult calls exportPDF after a grant.
        rlReportPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkPermission()) {
                    exportPDF();
                }
            }
        });

        // The preference defaults to true, so the box starts checked the first time the screen
        // opens.
        showAccount = Tools.getBooleanPreference(context, Tools.STORAGE_SHOW_ACCOUNT, true);
        checkboxShowAccount.setChecked(showAccount);
        // Each change persists the new value and rebuilds the whole report, so the WebView is
        // reloaded rather than patched.
        checkboxShowAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showAccount = b;
                Tools.setBooleanPreference(context,Tools.STORAGE_SHOW_ACCOUNT,showAccount);
                new ReportTask().execute();
            }
        });

        // First report load; the listener above is attached after setChecked, so restoring the
        // saved state does not start a second task.
        new ReportTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                back();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void back(){
        try {
            finish();
        }
        catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    /**
     * A null or empty string is the signal that no report could be built, including the empty
     * string ReportTask returns after an exception, and in that case the screen closes after a
     * toast.
     */
    private void loadClient(String content){
        try {
            if (content==null || content.length()==0) {
                String message = context.getString(R.string.alert_no_info);
                Tools.toast(context,message);
                back();
                return;
            }

            // Overview mode with a wide viewport fits the page to the screen width, and the
            // initial scale of 40 percent starts zoomed out so the whole report is visible.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(true);
            webView.setInitialScale(40);
            // A null base URL loads the generated HTML as a self-contained page.
            webView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
        }
        catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void exportPDF(){
        try {

            if (!Tools.isExternalStorageWritable()){
                String error = getString(R.string.error_storage);
                Tools.toast(context,error);
                return;
            }

            String folderReportPath = getString(R.string.app_name) + "/" + getString(R.string.reports);
            File fileReportFolder = null;
            // From API 30 the folder is created under the app's own external files directory; on
            // older versions it sits under the shared storage root, which is why write permission
            // is checked first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fileReportFolder = new File(context.getExternalFilesDir(folderReportPath).getAbsolutePath());
            }
            else {
                File sdCard = Environment.getExternalStorageDirectory();
                fileReportFolder = new File(sdCard, folderReportPath);
            }

            if (!fileReportFolder.exists()) {
                fileReportFolder.mkdirs();
            }

            String processing = getString(R.string.report_wait);

            // formatted current date to string
            Date currentDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateStr = format.format(currentDate);
            // Example: a name of 25 characters is longer than 20, so only its first 10 are kept;
            // any whitespace is then removed, giving 9 characters if one space was among them.
            // Names of 20 characters or fewer are kept whole apart from whitespace.
            String cli = cliente.getNombre().toUpperCase().trim();
            if (cli.length()>20) cli = cli.substring(0,10);
            cli = cli.replaceAll("\\s","");
            String filename = cli + "_" + currentDateStr + ".pdf";
            // Replaces characters that file systems reject, such as slash, colon or question mark,
            // with a hyphen, so the name is valid as a single path segment.
            filename = filename.replaceAll("[\\\\/:*?\"<>|]","-");
            // Must be set before the print job runs, because the success callback does not pass it
            // on and the dialog reads this field.
            path = fileReportFolder + "/" + filename;
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(processing);
            progressDialog.show();
            // The progress dialog stays up until the print job reports back; both callbacks
            // dismiss it only if it is still showing.
            PdfViewCustom.createWebPrintJob(ReportActivity.this, webView, fileReportFolder, filename, new PdfViewCustom.Callback() {
                @Override
                public void success(String path) {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    // The string "0" is the success signal that makes showDialogInfo offer open
                    // and share instead of showing a toast.
                    showDialogInfo("0");
                }
                @Override
                public void failure() {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    String error = getString(R.string.error);
                    Tools.toast(context,error);
                }
            });
        }
        catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    private boolean checkPermission(){
        try {
            // From API 33 the write-storage permission is no longer granted to apps, so export
            // proceeds without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                return true;

            int writePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                // When the user has already refused once, an explanation dialog is shown first and
                // the request is only made from its positive button.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String txtTitle = getResources().getString(R.string.permission_title);
                    String message = getResources().getString(R.string.permission_msg);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle(txtTitle);
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ActivityCompat.requestPermissions(ReportActivity.this,new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(ReportActivity.this,new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                // False means the caller must not export now; the export resumes in
                // onRequestPermissionsResult if the user grants access.
                return false;
            } else {
                return true;
            }
        }
        catch (Exception e){
            Toast.makeText(context, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Ignores results for any other request code, and only the first grant result is checked
        // because a single permission is requested.
        if (requestCode != PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) return;

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            exportPDF();
        }
    }

    /**
     * The string "0" means success and opens the choice dialog; any other value is shown as a
     * toast and nothing else happens.
     */
    private void showDialogInfo(String sms){

        try {
            if (!sms.equals("0")){
                Tools.toast(context,sms);
                return;
            }
            String report_ok = context.getString(R.string.report_ok);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(report_ok);
            builder.setItems(new CharSequence[]
                            {context.getString(R.string.open_report),
                                    context.getString(R.string.share_report),
                                    context.getString(R.string.back)},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 opens and index 1 shares the file at the path field; index
                            // 2, the back choice, has no case and only closes the dialog.
                            switch (which){
                                case 0: openFile(path); break;
                                case 1: shareFile(path); break;
                            }
                        }
                    });
            builder.create().show();
        }
        catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    private void openFile(String path){
        try {

            File file = new File(path);
            // From API 24 a file URI cannot be handed to another app, so a FileProvider content
            // URI with read permission is passed instead; older versions pass a plain file URI
            // with the PDF type set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(context, "com.lordavan.cobranzadigital.provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(photoURI);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        }catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    /**
     * Does nothing when the file is missing, so sharing before a finished export has no effect.
     */
    private void shareFile(String filepath){
        try {

            Intent intentShare = new Intent(Intent.ACTION_SEND);
            File file = new File(filepath);
            String title = context.getString(R.string.share_report);
            if (file.exists()) {
                intentShare.setType("application/pdf");
                // The FileProvider authority is the package name followed by ".provider", the same
                // form as the fixed authority used in openFile.
                intentShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext()
                                .getPackageName() + ".provider", file));

                intentShare.putExtra(Intent.EXTRA_SUBJECT, title);

                intentShare.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(Intent.createChooser(intentShare, title));
            }
        }
        catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }

    /**
     * Prints the WebView straight to an A4 PDF at 600 dpi with no margins through PdfPrintKitKat,
     * always under the shared storage root, and uses the same file naming as exportPDF.
     */
    private void createWebPrintJob(WebView webView) {

        try {
            String folderReportPath = getString(R.string.app_name) + "/" + getString(R.string.reports);
            File sdCard = Environment.getExternalStorageDirectory();
            File fileReportFolder = new File(sdCard, folderReportPath);

            if (!fileReportFolder.exists()) {
                fileReportFolder.mkdirs();
            }


            // formatted current date to string
            Date currentDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateStr = format.format(currentDate);
            String cli = cliente.getNombre().toUpperCase().trim();
            if (cli.length()>20) cli = cli.substring(0,10);
            cli = cli.replaceAll("\\s","");
            String filename = cli + "_" + currentDateStr + ".pdf";
            filename = filename.replaceAll("[\\\\/:*?\"<>|]","-");
            path = fileReportFolder + "/" + filename;


            PrintAttributes customPaper = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf","pdf",600,600))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();

            PdfPrintKitKat printKitKat = new PdfPrintKitKat(customPaper);
            printKitKat.print(webView.createPrintDocumentAdapter(), fileReportFolder ,filename);

            // The success dialog is shown as soon as the print call returns; failures only surface
            // through the exception handler.
            showDialogInfo("0");

        } catch (Exception e) {
            Tools.toast(context,e.getMessage());
            String error = getString(R.string.error);
            Tools.toast(context,error);
        }
    }

    /**
     * Builds the report off the main thread and shows a non-cancelable progress dialog while it
     * runs; every checkbox change starts a new instance.
     */
    public class ReportTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            if (progressDialog!=null){
                if (progressDialog.isShowing()) progressDialog.dismiss();
                progressDialog = null;
            }
            String message = getString(R.string.processing);
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);progressDialog.setCancelable(false);progressDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {

            try {
                // loads the client and its collections
                cliente = databaseHandler.getCliente(Tools.ID_USER,idCliente);
                if (cliente==null) {
                    Tools.toast(context,context.getString(R.string.alert_no_info));
                    back();
                }
                cobranzas = databaseHandler.getCobranzas(Tools.ID_USER,idCliente);
                // A null result is replaced by an empty list so the report can still be built for
                // a client with no collections.
                if (cobranzas==null) cobranzas = new ArrayList<>();

                String result = reportGenerator.getReport(cliente, cobranzas);

                return result;
            }
            catch(Exception e){
                // Any failure yields an empty string, which loadClient treats as no information
                // and closes the screen.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the dialog is removed before the HTML is handed to the
            // WebView.
            if (progressDialog!=null){
                if (progressDialog.isShowing()) progressDialog.dismiss();
                progressDialog = null;
            }
            loadClient(result);
        }

    }
}
