/*
 * Shows one cobranza of a client: its title and optional Base64 image, its cobros sorted by date,
 * and a summary of count, price, amount paid and amount remaining with percentages. The client and
 * cobranza ids arrive as intent extras in onCreate, and each onResume reloads the cobranza and its
 * cobros from DatabaseHandler, so edits made in CobranzaActivity or CobroActivity appear on
 * return. The chosen date order is an int preference read and written by the spinner, loadCobros
 * and filtrarCobros. MakePDFTask creates a report file off the UI thread once write permission is
 * granted, then offers to open or share it through a FileProvider uri.
 */
package com.lordavan.cobranzadigital.activities;

import android.Manifest;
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
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Cobranza;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.CobroAdapter;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.utils.InterstitialAdManager;
import com.lordavan.cobranzadigital.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Views are bound in onCreate and data is refreshed in onResume; path is the one field written on
 * a worker thread, by makePDF, and read afterwards on the UI thread.
 */
public class DetailCobranzaActivity extends AppCompatActivity {

    private static final String TAG = "Cobranza Digital";
    private Context context;
    private DatabaseHandler databaseHandler;
    private SecurePreferencesManager securePreferencesManager;

    /**
     * Both stay empty strings when the intent has no extras, and they are passed unchanged to
     * every DatabaseHandler query and to each activity this screen opens.
     */
    private String idCliente = "", idCobranza = "";
    private RecyclerView rvCobros;
    private RelativeLayout rvNoCobros;
    private FloatingActionButton fabAddCobro;
    /**
     * Null until loadCobros runs, and null whenever the database returns no list; filtrarCobros
     * returns early on null and the click listener swallows the resulting exception.
     */
    private ArrayList<Cobro> cobros;
    private CobroAdapter cobroAdapter;
    private StaggeredGridLayoutManager layoutManager;

    private ImageView imgThumbProducto;
    private TextView lblInfoCobrosCantidad, lblInfoCobrosTotal, lblInfoCobrosPagado, lblInfoCobrosResta;
    private ProgressBar progressBarInfoCobrosGreen;
    private Spinner spinnerOrderCobro;
    private Cobranza cobranza;

    /**
     * Float fields written only by loadCobros and loadInfoTotal; detailCobros declares its own
     * local double total, which hides this field inside that method.
     */
    private float total;
    private float totalAdd;
    private float totalRest = 0;

    /**
     * Links the request made in checkPermission to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

    private RelativeLayout rlCobranzaEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_cobranza);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = DetailCobranzaActivity.this;
        databaseHandler = new DatabaseHandler(context);
        securePreferencesManager = new SecurePreferencesManager(context);

        rvCobros = (RecyclerView) findViewById(R.id.rvCobros);
        rvNoCobros = (RelativeLayout) findViewById(R.id.rvNoCobros);
        fabAddCobro = (FloatingActionButton) findViewById(R.id.fabAddCobro);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Defaults to empty strings so a missing key never leaves the ids null.
            idCliente = b.getString(Tools.INTENT_ID_CLIENTE, "");
            idCobranza = b.getString(Tools.INTENT_ID_COBRANZA, "");
        }

        // One span in vertical orientation, so the staggered grid behaves as a plain vertical
        // list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rvCobros.setLayoutManager(layoutManager);

        rlCobranzaEdit = (RelativeLayout) findViewById(R.id.rlCobranzaEdit);
        imgThumbProducto = (ImageView) findViewById(R.id.imgThumbProducto);

        lblInfoCobrosCantidad = (TextView) findViewById(R.id.lblInfoCobrosCantidad);
        lblInfoCobrosTotal = (TextView) findViewById(R.id.lblInfoCobrosTotal);
        lblInfoCobrosPagado = (TextView) findViewById(R.id.lblInfoCobrosPagado);
        lblInfoCobrosResta = (TextView) findViewById(R.id.lblInfoCobrosResta);
        progressBarInfoCobrosGreen = (ProgressBar) findViewById(R.id.progressBarInfoCobrosGreen);
        spinnerOrderCobro = (Spinner) findViewById(R.id.spinnerOrderCobro);

        rlCobranzaEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCobranza(idCobranza);
            }
        });

        spinnerOrderCobro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sorts newest first and position 1 oldest first, the same mapping
                // onCreate uses when it restores the spinner from the preference.
                switch (position) {
                    case 0:
                        filtrarCobros(Tools.ORDER_FECHA_RECIENTE);
                        break;
                    case 1:
                        filtrarCobros(Tools.ORDER_FECHA_ANTIGUA);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // The empty-state view is shown at first and stays until loadCobros finds a list in
        // onResume.
        rvNoCobros.setVisibility(View.VISIBLE);
        rvCobros.setVisibility(View.GONE);

        fabAddCobro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cobro id is passed to CobroActivity when the floating button is used.
                editCobro("");
            }
        });

        // Restores the last order; a stored value matching neither constant leaves the spinner on
        // its initial item. The listener fires for this selection while cobros may still be null,
        // so filtrarCobros does nothing until loadCobros has filled the list.
        int orderFilter = Tools.getIntPreference(context, Tools.STORAGE_COBROS_FILTER_OPTION, Tools.ORDER_FECHA_ANTIGUA);

        if (orderFilter == Tools.ORDER_FECHA_RECIENTE) {
            spinnerOrderCobro.setSelection(0);
        }

        if (orderFilter == Tools.ORDER_FECHA_ANTIGUA) {
            spinnerOrderCobro.setSelection(1);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Loaded before loadCobros and loadCobranza because both, and detailCobros, read this
            // field; a null result keeps the previous title.
            cobranza = databaseHandler.getCobranza(Tools.ID_USER, idCliente, idCobranza);

            if (cobranza != null) {
                getSupportActionBar().setTitle(cobranza.getNombre());
            }

            // loadCobros and loadCobranza catch their own errors with a toast, so this generic
            // error toast covers mainly the database read above.
            loadCobros();
            loadCobranza();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_cobranza, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow goes through back so the exit ad logic runs; every item, handled or not,
        // returns true.
        if (id == android.R.id.home) {
            back();
        } else if (id == R.id.action_delete_cobranza) {
            deleteCobranza();
        }
        return true;
    }

    /**
     * The parameter hides the idCobranza field; both calls pass the current cobranza id together
     * with the client id.
     */
    private void editCobranza(String idCobranza) {
        try {
            Intent myIntent = new Intent(context, CobranzaActivity.class);
            myIntent.putExtra(Tools.INTENT_ID_CLIENTE, idCliente);
            myIntent.putExtra(Tools.INTENT_ID_COBRANZA, idCobranza);
            startActivity(myIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void back() {
        try {
            // finish is handed over as the callback, so the activity closes through the ad manager
            // rather than directly; the string key is passed along as its counter name.
            InterstitialAdManager.tryToShowAdMillionExit(
                    DetailCobranzaActivity.this,
                    getString(R.string.ads_interstitial_full_screen),
                    "COUNTER_DETAIL_COBRANZA", this::finish);
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void editCobro(String idCobro) {
        try {
            Intent myIntent = new Intent(context, CobroActivity.class);
            myIntent.putExtra(Tools.INTENT_ID_CLIENTE, idCliente);
            myIntent.putExtra(Tools.INTENT_ID_COBRANZA, idCobranza);
            myIntent.putExtra(Tools.INTENT_ID_COBRO, idCobro);
            startActivity(myIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void loadCobranza() {

        try {

            // Hidden first so that a cobranza without an image, or a decode error, never leaves a
            // previous image visible.
            imgThumbProducto.setVisibility(View.GONE);
            byte[] bytes;

            if (cobranza != null) {
                String imagenBase64 = cobranza.getImagenBase64();

                if (imagenBase64 != null && imagenBase64.length() > 0) {
                    // Base64.DEFAULT accepts line breaks in the stored text; Glide then decodes
                    // the bytes into a bitmap and sets it on the view.
                    bytes = Base64.decode(imagenBase64, Base64.DEFAULT);

                    Glide.with(context).asBitmap().load(bytes)
                            .into(imgThumbProducto);
                    imgThumbProducto.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }

    }

    /**
     * Rebuilds the adapter on every call so a resume after adding, editing or deleting a cobro
     * shows the fresh list, then refreshes the summary labels through detailCobros.
     */
    private void loadCobros() {

        try {
            cobros = databaseHandler.getCobros(Tools.ID_USER, idCliente, idCobranza);

            if (cobros != null) {
                // Natural ordering first; the stored spinner choice is applied below once the
                // adapter exists, so every resume keeps the order the spinner shows.
                Collections.sort(cobros);
                rvNoCobros.setVisibility(View.GONE);
                rvCobros.setVisibility(View.VISIBLE);

                cobroAdapter = new CobroAdapter(context, cobros);
                rvCobros.setAdapter(cobroAdapter);
                cobroAdapter.setOnItemClickListener(onItemClickListener);
                // Sorting again by the stored order also writes the same value back to the
                // preference and notifies the new adapter.
                filtrarCobros(Tools.getIntPreference(context, Tools.STORAGE_COBROS_FILTER_OPTION, Tools.ORDER_FECHA_ANTIGUA));

                loadInfoTotal();
            } else {
                rvNoCobros.setVisibility(View.VISIBLE);
                rvCobros.setVisibility(View.GONE);
                // If cobranza is null or its price is not a number, this throws; the catch then
                // shows a toast and detailCobros is skipped for this resume.
                total = Float.valueOf(cobranza.getPrecio());
                Tools.getMontoLocale(context, cobranza.getPrecio());
            }

            // Runs in both branches so the labels and progress bar always match the list just
            // loaded.
            detailCobros();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Sums every cobro monto as a double, compares it with the cobranza price and writes the
     * count, the three amounts and the paid and remaining percentages to the labels and progress
     * bar.
     */
    private void detailCobros() {
        int porPagado = 0;
        int porResta = 0;
        double resta = 0.0;
        double total = 0.0;
        double acumulado = 0.0;
        int cantidadCobros = 0;

        try {
            // A missing or non-numeric price leaves total at 0, and the percentage rule below then
            // handles the zero.
            total = Double.valueOf(cobranza.getPrecio());
        } catch (Exception e) {
        }
        // With no cobros nothing is paid: the whole price remains.
        resta = total;
        porResta = 100;

        try {

            if (cobros != null) {
                cantidadCobros = cobros.size();

                for (int i = 0; i < cantidadCobros; i++) {
                    Cobro cobro = cobros.get(i);
                    double monto = 0.0;

                    try {
                        // A monto that does not parse counts as 0 instead of stopping the sum.
                        monto = Double.valueOf(cobro.getMonto());
                    } catch (Exception e) {
                    }

                    acumulado += monto;
                }

                // Price 1000 with cobros of 250 and 150 gives acumulado 400, resta 600, porPagado
                // 40 and porResta 60.
                resta = total - acumulado;

                // Calcular los porcentajes
                // A price of 0 with something paid counts as 100% paid.
                porPagado = total != 0 ? (int) ((acumulado * 100) / total) : (acumulado > 0 ? 100 : 0);
                porResta = 100 - porPagado;

                // Overpayment, e.g. 1200 paid on 1000, gives porPagado 120 and porResta -20.
                // Paying all or more shows the remaining amount and percent as 0, while porPagado
                // keeps its value; ProgressBar clamps values above its max.
                if (porResta <= 0) {
                    porResta = 0;
                    resta = 0.0;
                }
            }

            // Receives porPagado as computed, 0 when there are no cobros.
            progressBarInfoCobrosGreen.setProgress(porPagado);

            // This local String hides the cobros field for the rest of the method; the list is not
            // used again below.
            String cobros = context.getString(R.string.info_cobros);
            String sCantidadCobros = String.valueOf(cantidadCobros) + " " + cobros;

            lblInfoCobrosCantidad.setText(sCantidadCobros);

            String sTotal = Tools.getMontoLocale(context, total);
            String sPagado = Tools.getMontoLocale(context, acumulado);
            String sResta = Tools.getMontoLocale(context, resta);

            lblInfoCobrosTotal.setText(sTotal);

            // Two tab characters separate each amount from its percentage in parentheses.
            sPagado += "\t\t (" + String.valueOf(porPagado) + "%)";
            lblInfoCobrosPagado.setText(sPagado);

            sResta += "\t\t (" + String.valueOf(porResta) + "%)";
            lblInfoCobrosResta.setText(sResta);

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }

    }

    /**
     * Fills the float fields from the price and the montos; unlike detailCobros, a monto that is
     * not a number throws here and ends the method with a toast.
     */
    private void loadInfoTotal() {

        try {
            total = Float.valueOf(cobranza.getPrecio());
            Tools.getMontoLocale(context, cobranza.getPrecio());

            int cantidadCobros = cobros.size();

            if (cantidadCobros > 0) {
                for (int i = 0; i < cantidadCobros; i++) {
                    totalAdd = totalAdd + Float.valueOf(cobros.get(i).getMonto());
                }
            } else {
                totalAdd = 0;
            }

            // When nothing has been paid the remaining amount is set to 0, not to the price.
            if (totalAdd > 0) {
                totalRest = total - totalAdd;
            } else {
                totalRest = 0;
            }

            Tools.getMontoLocale(context, totalAdd);
            Tools.getMontoLocale(context, totalRest);

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }

    }

    /**
     * position indexes the cobros field, so it depends on the adapter showing that list in its
     * current sorted order; any exception, such as a stale position, is ignored and nothing opens.
     */
    CobroAdapter.OnItemClickListener onItemClickListener = new CobroAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                Cobro c = cobros.get(position);

                String idCobro = c.getIdCobro();
                editCobro(idCobro);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Asks for confirmation first; the dialog message places the cobranza name above the warning
     * text.
     */
    private void deleteCobranza() {

        try {

            String nombre = cobranza.getNombre();
            String sError = nombre + "\n\n" + getString(R.string.alert_delete_cobranza);
            String title = getString(R.string.delete);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(sError);

            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    boolean ok = false;
                    // Uses the ids stored in the loaded cobranza rather than the intent extras.
                    ok = databaseHandler.deleteCobranza(cobranza.getIdUser(), cobranza.getIdCliente(), cobranza.getIdCobranza());

                    if (ok) {
                        Tools.toast(context, getString(R.string.delete_ok));
                        // After a successful delete, back closes this screen, since it would
                        // otherwise show a cobranza that no longer exists.
                        back();
                    } else {
                        Tools.toast(context, getString(R.string.delete_error));
                    }
                }
            });

            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            alertDialogBuilder.show();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Runs on the MakePDFTask worker thread and returns "0" on success, or a message that
     * showDialogInfo shows as a toast: the storage error text or the exception message.
     */
    private String makePDF() {
        File file;

        try {
            if (Tools.isExternalStorageWritable()) {
                databaseHandler.getCliente(Tools.ID_USER, idCliente);
                // This local reread hides the cobranza field, so the file name uses the latest
                // stored name.
                Cobranza cobranza = databaseHandler.getCobranza(Tools.ID_USER, idCliente, idCobranza);

                String folder = getString(R.string.app_name) + "/" + getString(R.string.reports);

                // The app-name/reports folder sits under the external storage root; mkdirs creates
                // any missing parent folders.
                file = new File(Environment.getExternalStorageDirectory(), folder);
                if (!file.exists()) {
                    file.mkdirs();
                }

                Date dateNow = new Date();
                // A timestamp to the second separates reports made for the same cobranza, e.g. a
                // name plus _yyyyMMdd_HHmmss.
                String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(dateNow);

                // Crear nombre del archivo PDF con sanitización
                String nombreCobranza = cobranza.getNombre().toUpperCase().trim();
                // A name longer than 20 characters keeps only its first 10, e.g. 25 characters
                // become 10; names of 11 to 20 characters stay whole.
                if (nombreCobranza.length() > 20) {
                    nombreCobranza = nombreCobranza.substring(0, 10);
                }
                // Quitar espacios y reemplazar caracteres no válidos en nombres de archivo
                String nombreCobranzaLimpio = nombreCobranza.replaceAll("\\s", "")
                        .replaceAll("[\\\\/:*?\"<>|]", "-");
                // A cobranza named "Pago mensual" gives PAGOMENSUAL_ followed by the timestamp and
                // .pdf.
                String fileName = nombreCobranzaLimpio + "_" + date + ".pdf";

                // Stored in the path field because the open and share choices in showDialogInfo
                // read it after the task finishes.
                path = file + "/" + fileName;

                File outputFile = new File(path);
                // Opening and closing the stream creates the file, or empties an existing one,
                // before "0" reports success.
                new FileOutputStream(outputFile).close();
                return "0";
            } else {
                return getString(R.string.error_storage);
            }
        } catch (Exception e) {
            return e.getMessage();
        }

    }

    String path = "";

    /**
     * onPreExecute and onPostExecute run on the UI thread around makePDF, which runs in
     * doInBackground; the progress dialog blocks the screen in between.
     */
    private class MakePDFTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // Dismisses any dialog left from an earlier run before a new one is created.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }

            String s = context.getString(R.string.report_wait);

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(s);
            // Not cancelable, so the user cannot leave the wait dialog before onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... values) {
            return makePDF();
        }

        @Override
        protected void onPostExecute(String result) {

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }

            // Called after the dialog is gone, so the result toast or choice dialog is not covered
            // by it.
            showDialogInfo(result);
        }

    }

    /**
     * Returns true only if write permission is already granted; otherwise it requests permission,
     * after a rationale dialog when the system asks for one, and returns false, with the answer
     * arriving in onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        boolean r = false;

        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(DetailCobranzaActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    String title = getResources().getString(R.string.permission_title);
                    String msg = getResources().getString(R.string.permission_msg);

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(false);
                    alertBuilder.setTitle(title);
                    alertBuilder.setMessage(msg);

                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(DetailCobranzaActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });

                    alertBuilder.create();
                    alertBuilder.show();

                } else {
                    ActivityCompat.requestPermissions(DetailCobranzaActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                r = true;
            }
        } catch (Exception e) {
            Toast.makeText(context, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return r;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {

                // Only a granted first result starts the report task; a denial or an empty result
                // does nothing.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    new MakePDFTask().execute();
                }
            }
        }
    }

    private void showDialogInfo(String result) {

        try {
            // "0" is the success marker from makePDF; any other text is an error message shown as
            // a toast.
            if (!result.equals("0")) {
                Tools.toast(context, result);
            } else {
                final CharSequence[] opt;
                String title = context.getString(R.string.report_ok);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle(title);
                opt = new CharSequence[]{
                        context.getString(R.string.open_report),
                        context.getString(R.string.share_report),
                        context.getString(R.string.back)
                };

                alertBuilder.setItems(opt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Both choices use the path field set by makePDF; the third choice
                                // only closes the dialog.
                                openFile(path);
                                break;
                            case 1:
                                shareFile(path);
                                break;
                            case 2:
                                break;
                        }
                    }
                });

                AlertDialog al = alertBuilder.create();
                al.show();
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void openFile(String path) {
        File pdfFile;

        try {

            pdfFile = new File(path);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri pdfUri = FileProvider.getUriForFile(context, "com.lordavan.cobranzadigital.provider", pdfFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(pdfUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);

            } else {
                // Older versions accept a plain file uri, and the explicit PDF type narrows the
                // chooser to PDF viewers.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            }

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void shareFile(String path) {

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File shareFile = new File(path);
            String subject = context.getString(R.string.share_report);

            // When the file is missing, no intent is sent and nothing is shown.
            if (shareFile.exists()) {
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.lordavan.cobranzadigital.provider", shareFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, subject);
                context.startActivity(Intent.createChooser(intent, subject));
            }

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Sorts the cobros list in place by Tools.getFechaCobro and refreshes the adapter; a null or
     * empty list returns before the preference is written.
     */
    private void filtrarCobros(int order) {

        try {

            if (cobros == null) {
                return;
            }
            if (cobros.size() == 0) {
                return;
            }

            // Saved before sorting, so the order survives restarts and is reapplied by loadCobros
            // on the next resume.
            Tools.setIntPreference(context, Tools.STORAGE_COBROS_FILTER_OPTION, order);

            if (order == Tools.ORDER_FECHA_RECIENTE) {
                Collections.sort(cobros, new Comparator<Cobro>() {
                    @Override
                    public int compare(Cobro cobro1, Cobro cobro2) {
                        Date dateCobro1 = Tools.getFechaCobro(cobro1);
                        Date dateCobro2 = Tools.getFechaCobro(cobro2);

                        // Arguments are compared in reverse, so later dates come first.
                        return dateCobro2.compareTo(dateCobro1);
                    }
                });
            }

            if (order == Tools.ORDER_FECHA_ANTIGUA) {
                Collections.sort(cobros, new Comparator<Cobro>() {
                    @Override
                    public int compare(Cobro cobro1, Cobro cobro2) {
                        Date dateCobro1 = Tools.getFechaCobro(cobro1);
                        Date dateCobro2 = Tools.getFechaCobro(cobro2);

                        // Natural Date order, so the earliest cobro comes first.
                        return dateCobro1.compareTo(dateCobro2);
                    }
                });
            }

            // The adapter is told the whole data set changed, since every position may have moved
            // after the in-place sort.
            cobroAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }
}
