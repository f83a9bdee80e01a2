/*
 * Shows a collections dashboard for a saved date range and client: loadData reads both choices
 * from preferences, resolves them into a RangoFechas and a Client, and fills the header labels. It
 * then runs a chain of background threads against DatabaseHandler, first the header totals, then
 * the item list, then, for a single client only, a per-cobranza summary. Each worker thread stores
 * its result in a shared field and posts the matching Ui method to the activity's main thread,
 * which reads that field and starts the next step. loadData touches the views, so it must run
 * after onCreateView, and the chain stops wherever the fragment has lost its activity.
 */
package com.lordavan.cobranzadigital.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.button.MaterialButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.CobranzaSimplePercentDetail;
import com.lordavan.cobranzadigital.data.CobranzaSimplePercentDetailAdapter;
import com.lordavan.cobranzadigital.data.DashboardCobrosAdapter;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.RangoFechas;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardCobroHeaderFragment extends Fragment implements DashboardCobrosAdapter.DashboardCobroClickListener {
    private Context context;
    private TextView lblFechaRango, lblFecha, lblCliente, lblTotalCobrado, lblTotalGastosAdicionales, lblGranTotal, lblTotalCobros;
    private TextView lblCobrosMade, lblAlerta, lblTotalResumen;
    private MaterialButton btnCancel;
    private RelativeLayout relAlerta;
    private RecyclerView recyclerView, rvResumen;
    private DashboardCobrosAdapter adapter;
    private CobranzaSimplePercentDetailAdapter cobranzaAdapter;
    private DatabaseHandler databaseHandler;
    private StaggeredGridLayoutManager layoutManager, layoutManagerCobranza;
    private LinearLayout linearLoading, linearContainerFragmentDashboard;
    private CardView cardResumen;
    private JSONArray jsonArrayCobros;
    private JSONArray jsonArrayCobranzasPorCliente;

    private Client client;
    private RangoFechas rangoFechas;
    private int countCobros;
    private String idClienteSeleccionado = "", idFechaSeleccionada = "", rangoInfo = "";
    private boolean cancelThread = false;
    private JSONObject jsonObjectInfoHeader;

    private ArrayList<CobranzaSimplePercentDetail> listCobranzas;

    /**
     * Public no-argument constructor, which Android needs to recreate fragments; newInstance only
     * calls it.
     */
    public DashboardCobroHeaderFragment(){

    }

    public static DashboardCobroHeaderFragment newInstance(){
        return new DashboardCobroHeaderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context captured here is used by every later step for strings, preferences, money
        // formatting and error toasts.
        context = getContext() ;
        databaseHandler = new DatabaseHandler(context);
        // The fragment registers itself as the item click listener for the dashboard list adapter.
        adapter = new DashboardCobrosAdapter(context, DashboardCobroHeaderFragment.this);

        cobranzaAdapter = new CobranzaSimplePercentDetailAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_cobro_header, container, false);

        lblFechaRango = (TextView) view.findViewById(R.id.lblFechaRango);
        lblFecha = (TextView) view.findViewById(R.id.lblFecha);
        lblCliente = (TextView) view.findViewById(R.id.lblCliente);

        lblTotalCobrado = (TextView) view.findViewById(R.id.lblTotalCobrado);
        lblTotalCobros = (TextView) view.findViewById(R.id.lblTotalCobros);

        lblTotalGastosAdicionales = (TextView) view.findViewById(R.id.lblTotalGastosAdicionales);
        lblGranTotal = (TextView) view.findViewById(R.id.lblGranTotal);

        recyclerView = (RecyclerView) view.findViewById(R.id.rvDashboard);

        linearLoading = (LinearLayout)view.findViewById(R.id.linearLoading);
        lblCobrosMade = (TextView)view.findViewById(R.id.lblCobrosMade);
        btnCancel = (MaterialButton)view.findViewById(R.id.btnCancelThread);

        lblAlerta = (TextView)view.findViewById(R.id.lblAlerta);
        relAlerta = (RelativeLayout)view.findViewById(R.id.relAlerta);

        cardResumen = (CardView)view.findViewById(R.id.cardResumen);
        rvResumen = (RecyclerView)view.findViewById(R.id.rvResumen);

        lblTotalResumen = (TextView)view.findViewById(R.id.lblTotalResumen);
        linearContainerFragmentDashboard = (LinearLayout)view.findViewById(R.id.linearContainerFragmentDashboard);

        // Both lists use a single column.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        layoutManagerCobranza = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        rvResumen.setLayoutManager(layoutManagerCobranza);
        rvResumen.setAdapter(cobranzaAdapter);

        // Every result section starts hidden; loadData and the UI steps of the thread chain show
        // them as data arrives.
        linearContainerFragmentDashboard.setVisibility(View.GONE);
        linearLoading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        relAlerta.setVisibility(View.GONE);

        cardResumen.setVisibility(View.GONE);

        // The click sets cancelThread on the UI thread; loadData and showCobrosUi both reset it to
        // false.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() == null){
                    return;
                }else{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelThread = true;
                        }
                    });
                }
            }
        });

        // The cancel button starts hidden.
        btnCancel.setVisibility(View.GONE);

        return view;
    }

    public void loadData(){

        // Any exception during this setup, including one from the client lookup, is caught and
        // shown as an error toast, and the thread chain does not start.
        try{
            linearContainerFragmentDashboard.setVisibility(View.VISIBLE);

            // Labels are cleared and the summary card hidden so values from a previous load do not
            // show while the new queries run.
            cancelThread = false;

            lblFechaRango.setText("");
            lblFecha.setText("");
            lblCliente.setText("");
            lblTotalCobrado.setText("");
            lblTotalCobros.setText("");
            lblTotalGastosAdicionales.setText("");
            lblGranTotal.setText("");

            cardResumen.setVisibility(View.GONE);

            // Date range ids default to "0" (today) and client ids to the all-clients id; a stored
            // empty string is also replaced by these defaults just below.
            idFechaSeleccionada = Tools.getStringPreference(context, "storage-dashboard-rango-fechas", "0");
            idClienteSeleccionado = Tools.getStringPreference(context, "storage-dashboard-id-cliente", Integer.toString(Tools.ID_TODOS_LOS_CLIENTES));

            if(idFechaSeleccionada.length() == 0){
                idFechaSeleccionada = "0";
            }

            if(idClienteSeleccionado.length() == 0){
                idClienteSeleccionado = Integer.toString(Tools.ID_TODOS_LOS_CLIENTES);
            }

            lblFechaRango.setVisibility(View.VISIBLE);

            // Today's range is the default, so an id outside "0" to "6" still queries today, while
            // rangoInfo keeps whatever text it held from the last call.
            rangoFechas = Tools.rangoFechasHoy();

            if(idFechaSeleccionada.equals("0")){
                rangoInfo = context.getString(R.string.select_date_today);
                rangoFechas = Tools.rangoFechasHoy();
            }

            if(idFechaSeleccionada.equals("1")){
                rangoInfo = context.getString(R.string.select_date_yesterday);
                rangoFechas = Tools.rangoFechasAyer();
            }

            if(idFechaSeleccionada.equals("2")){
                rangoInfo = context.getString(R.string.select_date_last_seven_days);
                rangoFechas = Tools.rangoFechasUltimos7DiasLeyenda(context);
            }

            if(idFechaSeleccionada.equals("3")){
                rangoInfo = context.getString(R.string.select_date_this_month);
                rangoFechas = Tools.rangoFechasEsteMesLeyenda(context);
            }

            if(idFechaSeleccionada.equals("4")){
                rangoInfo = context.getString(R.string.select_date_last_month);
                rangoFechas = Tools.rangoFechasMesPasadoLeyenda(context);
            }

            if(idFechaSeleccionada.equals("5")){
                rangoInfo = context.getString(R.string.desde_inicio);
                // Range "5" covers all dates and also hides the range label.
                rangoFechas = Tools.rangoFechasDesdeSiempre(context);

                //No mostramos el aviso de la fecha porque es desde el inicio de los tiempos
                lblFechaRango.setVisibility(View.GONE);
            }

            if(idFechaSeleccionada.equals("6")){
                rangoInfo = context.getString(R.string.select_date_custom);
                // Periods are stripped from the custom-range label text.
                rangoInfo = rangoInfo.replace(".", "");

                rangoFechas = Tools.rangoFechasPersonalizado(context);
            }

            lblFechaRango.setText(rangoInfo);
            lblFecha.setText(rangoFechas.getInfoFecha());

            // For all clients a placeholder Client carrying only a localized name and the
            // all-clients id is built instead of querying the database; otherwise the client is
            // read for Tools.ID_USER.
            if(idClienteSeleccionado.equals(Integer.toString(Tools.ID_TODOS_LOS_CLIENTES))){
                client = new Client();
                client.setNombre(context.getString(R.string.clientes_title_all));
                client.setIdCliente(idClienteSeleccionado);
            }else{
                client = this.databaseHandler.getCliente(Tools.ID_USER, idClienteSeleccionado);
            }

            lblCliente.setText(client.getNombre());

            // Starts the first of three chained background steps.
            loadHeaderInfoFromDatabase();

        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Queries the header totals off the UI thread and hands the result to
     * loadHeaderInfoFromDatabaseUi.
     */
    private void loadHeaderInfoFromDatabase(){
        try{
            Thread thread = new Thread(){
                @Override
                public void run() {
                    try{
                        if(idClienteSeleccionado.equals(Integer.toString(Tools.ID_TODOS_LOS_CLIENTES))){
                            // An empty client id is passed when all clients are selected.
                            jsonObjectInfoHeader = databaseHandler.getCobrosInfoHeader("", rangoFechas.getFechaInicio(), rangoFechas.getFechaFin());
                        }else{
                            jsonObjectInfoHeader = databaseHandler.getCobrosInfoHeader(idClienteSeleccionado, rangoFechas.getFechaInicio(), rangoFechas.getFechaFin());

                        }
                    }catch (Exception e){
                        // On a query failure the header becomes an empty object, so the UI step
                        // shows zero totals instead of stopping.
                        jsonObjectInfoHeader = new JSONObject();
                    }finally {
                        // The finally block posts the UI step after success or failure; when the
                        // fragment has no activity the post is skipped and the chain ends here.
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadHeaderInfoFromDatabaseUi();
                                }
                            });
                        }
                    }
                }
            };

            thread.start();
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Runs on the UI thread; reads jsonObjectInfoHeader written by the worker, fills the totals
     * and moves on to loadCobros.
     */
    private void loadHeaderInfoFromDatabaseUi(){
        try{
            if(jsonObjectInfoHeader == null){
                jsonObjectInfoHeader = new JSONObject();
            }

            // Totals start at zero, so an empty header object shows zero everywhere and leaves
            // countCobros at 0, which lets loadCobros go ahead.
            countCobros = 0;
            double totalCobrado = 0, totalCobrosAdicionales = 0, granTotal = 0;

            if(jsonObjectInfoHeader.has("totalCobrado")){
                totalCobrado = jsonObjectInfoHeader.getDouble("totalCobrado");
            }

            if(jsonObjectInfoHeader.has("totalCobrado")){
                countCobros = jsonObjectInfoHeader.getInt("totalCobros");
            }

            if(jsonObjectInfoHeader.has("totalCobrado")){
                totalCobrosAdicionales = jsonObjectInfoHeader.getDouble("totalCobrosAdicionales");
            }

            // The grand total adds extra charges to collected money, e.g. 150.5 collected plus 20
            // extra gives 170.5.
            granTotal = totalCobrado + totalCobrosAdicionales;

            lblTotalCobrado.setText(Tools.getMontoLocale(context, totalCobrado));
            lblTotalGastosAdicionales.setText(Tools.getMontoLocale(context, totalCobrosAdicionales));
            lblGranTotal.setText(Tools.getMontoLocale(context, granTotal));
            lblTotalCobros.setText(String.valueOf(countCobros));

            // countCobros must be set before this call, since loadCobros uses it to decide whether
            // to query the list.
            loadCobros();
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Clears the list and alert area, then either shows a too-many-results alert or loads the
     * items in the background.
     */
    private void loadCobros(){
        try{
            linearLoading.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            relAlerta.setVisibility(View.GONE);
            lblAlerta.setText("");

            // Past the limit no list query is made: the alert shows the count between two
            // localized messages, and both the loading view and the list stay hidden.
            if(countCobros > Tools.MAX_RESULTADOS_DASH_COBROS){

                String msg = context.getString(R.string.alerta_cobros_database_a) + " " + countCobros + " ";
                msg += context.getString(R.string.alerta_cobros_database_b);

                lblAlerta.setText(msg);
                relAlerta.setVisibility(View.VISIBLE);

                return;
            }

            // The loading view stays visible until showCobrosUi runs.
            linearLoading.setVisibility(View.VISIBLE);

            Thread thread = new Thread(){
                @Override
                public void run() {

                    try{
                        if(idClienteSeleccionado.equals(Integer.toString(Tools.ID_TODOS_LOS_CLIENTES))){
                            jsonArrayCobros = databaseHandler.getDashboardItems("", rangoFechas.getFechaInicio(), rangoFechas.getFechaFin());

                        }else{
                            jsonArrayCobros = databaseHandler.getDashboardItems(idClienteSeleccionado, rangoFechas.getFechaInicio(), rangoFechas.getFechaFin());

                        }
                    }catch (Exception e){
                        // A failed query gives an empty array, which the UI step treats as no
                        // items.
                        jsonArrayCobros = new JSONArray();
                    }finally {
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCobrosUi();
                                }
                            });
                        }
                    }
                }
            };

            thread.start();

        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Runs on the UI thread with the items stored in jsonArrayCobros by loadCobros' worker.
     */
    private void showCobrosUi(){
        try{
            cancelThread = false;
            linearLoading.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            if(jsonArrayCobros == null){
                jsonArrayCobros = new JSONArray();
            }

            // The adapter is given the array even when it is empty.
            adapter.setList(jsonArrayCobros);

            int count = jsonArrayCobros.length();
            // Singular label only for exactly one item; 0 and counts above 1 use the plural text.
            if(count == 1){
                lblCobrosMade.setText(R.string.cobro_realizado);
            }else{
                lblCobrosMade.setText(R.string.cobros_realizados);
            }

            // The list and the per-cobranza summary are only shown or loaded when at least one
            // item was found.
            if(count > 0){
                recyclerView.setVisibility(View.VISIBLE);
                loadResumenCobranzas();
            }
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Loads the per-cobranza summary, only for a single selected client with at least one item;
     * otherwise the card stays hidden as loadData left it.
     */
    private void loadResumenCobranzas(){
        try{
            if(idClienteSeleccionado.equals(Integer.toString(Tools.ID_TODOS_LOS_CLIENTES))){
                return;
            }

            if(jsonArrayCobros.length() == 0){
                return;
            }

            // The list is created fresh on the UI thread before the worker starts and is filled
            // later by loadResumenCobranzasUi, so rows from a previous load are not kept.
            listCobranzas = new ArrayList<>();

            Thread thread = new Thread(){
                @Override
                public void run() {
                    try{
                        jsonArrayCobranzasPorCliente = databaseHandler.getDashboardCobranzasByCliente(idClienteSeleccionado, rangoFechas.getFechaInicio(), rangoFechas.getFechaFin());
                    }catch (Exception e){
                        // On failure the summary loop runs zero times, giving a visible card with
                        // a total of zero.
                        jsonArrayCobranzasPorCliente = new JSONArray();
                    }finally {
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadResumenCobranzasUi();
                                }
                            });
                        }
                    }
                }
            };

            thread.start();
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Builds one summary item per cobranza row, keeps a running total, sorts the items and shows
     * the card.
     */
    private void loadResumenCobranzasUi(){
        try{
            double total = 0;

            JSONObject jsonObject;
            String cobranzaId, cobranzaNombre, cobranzaPrecio, cobroMonto, cobroCount, cargosAdicionales, clienteNombre, montoCobranza;
            String totalString = "";

            CobranzaSimplePercentDetail item;

            // getString throws when a key is missing, so one incomplete row sends control to the
            // catch and the card is not shown.
            for (int i = 0; i < jsonArrayCobranzasPorCliente.length(); i++){
                jsonObject = jsonArrayCobranzasPorCliente.getJSONObject(i);

                cobranzaId = Tools.getValue(jsonObject.getString("cobranzaId"));
                cobranzaNombre = Tools.getValue(jsonObject.getString("cobranzaNombre"));
                cobranzaPrecio = Tools.getValue(jsonObject.getString("cobranzaPrecio"));
                cobroMonto = Tools.getValue(jsonObject.getString("cobroMonto"));
                cobroCount = Tools.getValue(jsonObject.getString("cobroCount"));
                cargosAdicionales = Tools.getValue(jsonObject.getString("cargosAdicionales"));
                clienteNombre = Tools.getValue(jsonObject.getString("clienteNombre"));

                // Empty amounts become "0" so Double.valueOf does not throw.
                if(cobroMonto.length() == 0){
                    cobroMonto = "0";
                }

                if(cargosAdicionales.length() == 0){
                    cargosAdicionales = "0";
                }

                // Each row's amount is the paid sum plus extra charges, e.g. cobroMonto "120" and
                // an empty cargosAdicionales give 120.0 + 0.0 = "120.0"; the string is parsed
                // again for the running total and the item.
                montoCobranza = (Double.valueOf(cobroMonto) + Double.valueOf(cargosAdicionales)) + "";

                total += Double.valueOf(montoCobranza);

                item = new CobranzaSimplePercentDetail(cobranzaId, cobranzaNombre, Double.valueOf(montoCobranza));

                listCobranzas.add(item);

            }

            // The overall total is labelled as 100 % of the summary.
            totalString = Tools.getMontoLocale(context, total) + " (100 %)";
            lblTotalResumen.setText(totalString);


            // Sorts by total, highest first, by comparing o2 with o1; totals 30, 80 and 50 end up
            // in the order 80, 50, 30.
            Collections.sort(listCobranzas, new Comparator<CobranzaSimplePercentDetail>() {
                public int compare(CobranzaSimplePercentDetail o1, CobranzaSimplePercentDetail o2) {
                    return Double.compare(o2.getTotal(), o1.getTotal());
                }
            });



            cardResumen.setVisibility(View.VISIBLE);
            // The adapter gets the sorted items together with the overall total that the label
            // shows as 100 %.
            cobranzaAdapter.setList(listCobranzas, total);
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    @Override
    public void dashboardCobroClickListener(JSONObject jsonObject){

    }


}
