/*
 * Shows a report of cobros for one client over a chosen date range, with the grand total collected
 * and the number of cobros. onCreate starts with today's range and sets up the list, then
 * setupForm fills the client spinner and hooks up both spinners. A client selection, or a date
 * selection that changes the range, calls loadData. loadData reads the cobros as JSON on a worker
 * thread, adds each cobro's additional charges, and hands the finished list back to the UI thread,
 * which fills the adapter and the two summary labels. idCliente and rangoFechas are the shared
 * state that each load reads.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.CobroCargoAdicional;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.RangoFechas;
import com.lordavan.cobranzadigital.data.ReporteCobroItem;
import com.lordavan.cobranzadigital.data.ReporteCobroItemAdapter;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the adapter's click listener in onCreate, so the adapter can report taps on report
 * rows to this activity.
 */
public class ReporteCobrosActivity extends AppCompatActivity implements ReporteCobroItemAdapter.ClickListener {

    private Context context;
    private DatabaseHandler databaseHandler;
    private StaggeredGridLayoutManager layoutManager;
    private ReporteCobroItemAdapter adapter;
    private RecyclerView recyclerView;
    private RangoFechas rangoFechas;
    private Spinner spinnerRepCob;
    private Spinner spinnerRepCobDate;
    /**
     * Kept in the same order as listaClientes, so one spinner position indexes both.
     */
    private ArrayList<Client> filtroListaClientes = new ArrayList<>();
    private String[] listaClientes;
    /**
     * Stays empty until the client spinner reports a selection.
     */
    private String idCliente = "";
    /**
     * Replaced by a new list at the start of each load; the worker thread fills it and the UI
     * thread reads it once the worker has finished.
     */
    private ArrayList<ReporteCobroItem> reporteCobroItems = new ArrayList<>();
    private TextView lblDateRepCobInfo;
    private TextView lblRepCobTotalCobrado;
    private TextView lblRepCobCantidadCobros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_cobros);
        context = this;
        databaseHandler = new DatabaseHandler(context);
        // Starts at today's range, the same range that the date spinner's position 0 sets.
        rangoFechas = Tools.rangoFechasHoy();
        getSupportActionBar().setTitle(getString(R.string.reporte_cobros));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.rvRepCob);
        spinnerRepCob = (Spinner) findViewById(R.id.spinnerRepCob);
        spinnerRepCobDate = (Spinner) findViewById(R.id.spinnerRepCobDate);
        lblDateRepCobInfo = (TextView) findViewById(R.id.lblDateRepCobInfo);
        lblRepCobTotalCobrado = (TextView) findViewById(R.id.lblRepCobTotalCobrado);
        lblRepCobCantidadCobros = (TextView) findViewById(R.id.lblRepCobCantidadCobros);

        lblDateRepCobInfo.setText(rangoFechas.getInfoFecha());

        // A single vertical span, so the report shows as a one-column list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReporteCobroItemAdapter(context, this);
        recyclerView.setAdapter(adapter);

        // Runs last, after the adapter and labels exist, because the spinner selections it wires
        // up lead to loadData, which uses them.
        setupForm();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled above, closes the activity; any other item goes to
        // the default handling.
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
        } catch (Exception ex) {
            Tools.toast(context, ex.getMessage());
        }
    }

    private void setDate() {
        try {
            lblDateRepCobInfo.setText(rangoFechas.getInfoFecha());
        } catch (Exception ex) {
            Tools.toast(context, ex.getMessage());
        }
    }

    @Override
    public void onClickListener(ReporteCobroItem item, int position) {
    }

    /**
     * Loads the report for the current idCliente and rangoFechas. On the UI thread it only swaps
     * in an empty list and shows a modal dialog that the user cannot cancel. The database query
     * and JSON parsing run on a new thread. The finally block posts the dialog dismissal and the
     * list display back to the UI thread, so the dialog closes whether the load ends normally or
     * with an exception.
     */
    private void loadData() {
        try {
            if(reporteCobroItems != null){
                reporteCobroItems.clear();
                reporteCobroItems = null;
            }
            reporteCobroItems = new ArrayList<ReporteCobroItem>();
            final ProgressDialog progressDialog = ProgressDialog.show(context, getString(R.string.reporte_cobros), getString(R.string.procesando_info), false, false);

            new Thread() {
                public void run() {
                    try {
                        // idCliente is whatever the client spinner last selected, or "" if nothing
                        // has been selected yet; the dates are those of the date spinner's range.
                        String json = databaseHandler.getJsonRepCobros(idCliente, rangoFechas.getFechaInicio(), rangoFechas.getFechaFin());

                        // "" means no cobros: an empty report, not an error.
                        JSONArray array = json.length() == 0 ? new JSONArray() : new JSONArray(json);
                        int count = array.length();
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Every key is read with getString, which throws when a key is
                                // absent; the catch below then stops the loop, and the finally
                                // block still shows the rows built so far.
                                String cobro_idUser = Tools.getValue(object.getString("cobro_idUser"));
                                String cobro_idCliente = Tools.getValue(object.getString("cobro_idCliente"));
                                String cobranza_idCobranza = Tools.getValue(object.getString("cobro_idCobranza"));
                                String cobro_idCobro = Tools.getValue(object.getString("cobro_idCobro"));
                                String cobro_monto = Tools.getValue(object.getString("cobro_monto"));
                                String cobro_horaCobro = Tools.getValue(object.getString("cobro_horaCobro"));
                                String cobro_fechaCobro = Tools.getValue(object.getString("cobro_fechaCobro"));
                                String cobranza_nombre = Tools.getValue(object.getString("cobranza_nombre"));
                                String cobranza_precio = Tools.getValue(object.getString("cobranza_precio"));
                                String cliente_nombre = Tools.getValue(object.getString("cliente_nombre"));
                                // A non-numeric monto throws NumberFormatException here, with the
                                // same outcome as a missing key.
                                double _monto = Double.valueOf(cobro_monto);

                                // Additional charges are looked up for each cobro by the four ids
                                // that identify it.
                                ArrayList<CobroCargoAdicional> listaCobroCargosAdicionales = databaseHandler.getCobroCargoAdicionalByCobro(cobro_idUser, cobro_idCliente, cobranza_idCobranza, cobro_idCobro);
                                double totalCargosAdicionales = 0;
                                if(listaCobroCargosAdicionales != null && listaCobroCargosAdicionales.size() >0){
                                    for (CobroCargoAdicional ccai : listaCobroCargosAdicionales) {
                                        // Each charge is parsed as a double, so it carries double
                                        // precision. For example, "0.1" adds 0.1.
                                        totalCargosAdicionales = totalCargosAdicionales + Double.valueOf(ccai.getMonto());
                                    }
                                }
                                // Worked example: a cobro_monto of "50" with charges "5" and "2.5"
                                // gives totalCargosAdicionales 7.5 and _monto 57.5. The item keeps
                                // all three figures: the base amount, the charges, and their sum.
                                _monto = _monto + totalCargosAdicionales;

                                ReporteCobroItem item = new ReporteCobroItem(
                                        cobro_idUser, cobro_idCliente, cobranza_idCobranza, cobro_idCobro, cobro_monto, cobro_horaCobro,
                                        cobro_fechaCobro, cobranza_nombre, cobranza_precio, cliente_nombre, Double.valueOf(cobro_monto), totalCargosAdicionales, _monto
                                );

                                reporteCobroItems.add(item);

                            }
                        }
                    } catch (Exception error) {
                        // The generic error toast is posted to the UI thread because this code
                        // runs on the worker thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Tools.toastError(context);
                            }
                        });
                    }finally {
                        // Always close the dialog and show whatever was loaded, also after an error
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Runs after the worker has stopped adding items, so the list
                                // handed over is complete for this load.
                                adapter.setList(reporteCobroItems);
                                double _total_recaudado = 0;
                                // The total is rebuilt from each item's getTotalCobro value; with
                                // no cobros it stays 0.
                                for (ReporteCobroItem rci : reporteCobroItems) {
                                    _total_recaudado = _total_recaudado + rci.getTotalCobro();
                                }
                                lblRepCobTotalCobrado.setText(Tools.getMontoLocale(context, _total_recaudado));
                                // The count comes from the adapter after setList, that is, the
                                // number of rows it now holds.
                                lblRepCobCantidadCobros.setText(String.valueOf(adapter.getItemCount()));
                            }
                        });
                    }
                }
            }.start();

        } catch (Exception ex) {
            Tools.toast(context, ex.getMessage());
        }
    }

    /**
     * Fills the client spinner and attaches both spinners' listeners. If reading the clients
     * throws, the error is shown as a toast and neither spinner gets a listener.
     */
    private void setupForm() {
        try {
            // Only the clients that getClientesReporteCobros returns for Tools.ID_USER are
            // offered.
            filtroListaClientes = databaseHandler.getClientesReporteCobros(Tools.ID_USER);
            int count = filtroListaClientes.size();
            listaClientes = new String[count];
            // Names are copied in list order, so a position chosen in the spinner maps back to the
            // same client.
            for (int i = 0; i < count; i++) {
                listaClientes[i] = filtroListaClientes.get(i).getNombre();
            }
            ArrayAdapter<String> arrayAdapterClientes =
                    new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, listaClientes);
            spinnerRepCob.setAdapter(arrayAdapterClientes);
            spinnerRepCob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the chosen client's id before loading, so the worker reads the new
                    // id.
                    idCliente = filtroListaClientes.get(position).getIdCliente();
                    loadData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spinnerRepCobDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Made visible first, so that moving away from position 5, which hides the
                    // label, shows it again.
                    lblDateRepCobInfo.setVisibility(View.VISIBLE);
                    // Start and end are joined into one string to tell, after the switch, whether
                    // the selection changed the range. For example, going from today to yesterday
                    // changes both dates and triggers a reload.
                    String rangoAnterior = rangoFechas.getFechaInicio() + rangoFechas.getFechaFin();
                    switch (position) {
                        case 0:
                            rangoFechas = Tools.rangoFechasHoy();
                            lblDateRepCobInfo.setText(rangoFechas.getInfoFecha());
                            break;
                        case 1:
                            rangoFechas = Tools.rangoFechasAyer();
                            lblDateRepCobInfo.setText(rangoFechas.getInfoFecha());
                            break;
                        case 2:
                            rangoFechas = Tools.rangoFechasUltimos7DiasLeyenda(context);
                            lblDateRepCobInfo.setText(rangoFechas.getInfoFecha());
                            break;
                        case 3:
                            rangoFechas = Tools.rangoFechasEsteMesLeyenda(context);
                            lblDateRepCobInfo.setText(rangoFechas.getInfoFecha());
                            break;
                        case 4:
                            rangoFechas = Tools.rangoFechasMesPasadoLeyenda(context);
                            lblDateRepCobInfo.setText(rangoFechas.getInfoFecha());
                            break;
                        case 5:
                            // INVISIBLE rather than GONE keeps the label's space in the layout,
                            // and its text is still updated.
                            lblDateRepCobInfo.setVisibility(View.INVISIBLE);
                            rangoFechas = Tools.rangoFechasDesdeSiempre(context);
                            lblDateRepCobInfo.setText(rangoFechas.getInfoFecha());
                            break;
                        // Position 6 keeps the current range, so it never triggers a reload.
                        case 6: // pers
                            lblDateRepCobInfo.setText(rangoFechas.getInfoFecha());
                            break;
                    }
                    // The report is reloaded when the range changed; the first selection keeps
                    // today's range, which the client spinner's first selection already loads.
                    if (!rangoAnterior.equals(rangoFechas.getFechaInicio() + rangoFechas.getFechaFin())) {
                        loadData();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ex) {
            Tools.toast(context, ex.getMessage());
        }
    }

}
