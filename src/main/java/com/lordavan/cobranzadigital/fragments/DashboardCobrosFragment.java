/*
 * Shows how many cobros the current user has in a date range chosen from a spinner, and what they
 * add up to. A spinner selection goes to establecerRangoFechas, which builds a RangoFechas through
 * Tools, shows its description and calls loadCobros. loadCobros shows the loading panel, queries
 * and sums the cobros on a background thread, and posts the results to the UI thread, where
 * uiCobros shows the totals panel. Each load takes a number from generacionCarga, so only the
 * newest load may write the shared fields and labels.
 */
package com.lordavan.cobranzadigital.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Cobro;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.RangoFechas;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class DashboardCobrosFragment extends Fragment {
    private Context context;
    private DatabaseHandler databaseHandler;
    /**
     * Last spinner position; it is only used to pick the range in establecerRangoFechas.
     */
    private int idRangoFechas = 0;
    private RangoFechas rangoFechas;
    /**
     * List from the latest accepted load; it keeps its previous value when that load's query threw
     * before returning.
     */
    private ArrayList<Cobro> cobros = new ArrayList<>();
    private int totalCobros = 0;
    private double totalCobrado = 0.0;
    /**
     * Incremented when a load starts and compared in the posted runnable; both happen on the UI
     * thread, so no locking is needed.
     */
    private int generacionCarga = 0;
    private Spinner spinner;
    private TextView lblRangoFechas, lblTotal, lblTotalCobrado;
    private LinearLayout linearCobrosLoading, linearCobros;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        databaseHandler = new DatabaseHandler(context);
        // Placeholder range; no load starts here, only when the spinner reports a selection.
        rangoFechas = new RangoFechas();

        View view = inflater.inflate(R.layout.fragment_dashboard_cobros, container, false);
        spinner = view.findViewById(R.id.spinnerDashboardRangos);
        lblRangoFechas = view.findViewById(R.id.lblDashboardRangoFechas);
        lblTotal = view.findViewById(R.id.lblDashboardCobrosTotal);
        lblTotalCobrado = view.findViewById(R.id.lblDashboardCobradoTotal);
        linearCobrosLoading = view.findViewById(R.id.linearCobrosLoading);
        linearCobros = view.findViewById(R.id.linearCobros);
        // Both panels stay hidden until the first load begins.
        linearCobrosLoading.setVisibility(View.GONE);
        linearCobros.setVisibility(View.GONE);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                establecerRangoFechas(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return view;
    }

    private void establecerRangoFechas(int position) {
        try {
            idRangoFechas = position;
            // Positions 0 to 5 each pick a Tools range factory; any other position matches no case
            // and reloads the previous rangoFechas.
            switch (idRangoFechas) {
                case 0:
                    rangoFechas = Tools.rangoFechasHoy();
                    break;
                case 1:
                    rangoFechas = Tools.rangoFechasAyer();
                    break;
                case 2:
                    rangoFechas = Tools.rangoFechasUltimos7Dias(context);
                    break;
                case 3:
                    rangoFechas = Tools.rangoFechasEsteMes(context);
                    break;
                case 4:
                    rangoFechas = Tools.rangoFechasMesPasado(context);
                    break;
                case 5:
                    rangoFechas = Tools.rangoFechasDesdeSiempre(context);
                    break;
            }
            // The range description is shown before the totals arrive.
            lblRangoFechas.setText(rangoFechas.getInfoFecha());
            loadCobros();
        } catch (Exception e) {
            // A failure here, such as a range without dates, shows a generic error toast and
            // starts no load.
            Tools.toastError(context);
        }
    }

    private void loadCobros() {
        try {
            // The totals panel is hidden and only the loading panel shows while the thread runs.
            linearCobrosLoading.setVisibility(View.GONE);
            linearCobros.setVisibility(View.GONE);
            linearCobrosLoading.setVisibility(View.VISIBLE);

            // Totals are computed off the main thread and shown afterwards on the UI thread
            final int generacion = ++generacionCarga;
            final RangoFechas rango = rangoFechas;
            Thread thread = new Thread() {
                public void run() {
                    ArrayList<Cobro> lista = null;
                    int total = 0;
                    double cobrado = 0.0;
                    try {
                        // The range dates are taken when the load starts, so a newer spinner
                        // selection does not change this load.
                        lista = databaseHandler.getCobrosByRangoFechas(
                                Tools.ID_USER,
                                rango.getFechaInicio(),
                                rango.getFechaFin()
                        );
                        // A null result counts as no cobros, giving total 0 and cobrado 0.0.
                        if (lista == null) {
                            lista = new ArrayList<>();
                        }

                        total = lista.size();
                        cobrado = 0.0;
                        for (int i = 0; i < total; i++) {
                            // Each amount string is parsed and added. For example, "10.5" and
                            // "4.5" give total 2 and cobrado 15.0; a non-numeric amount throws and
                            // jumps to the catch.
                            double cobro = Double.valueOf(lista.get(i).getMonto());
                            cobrado += cobro;
                        }
                    } catch (Exception e) {
                        // On failure both totals become zero, but lista keeps whatever the query
                        // returned, so cobros can still be replaced.
                        total = 0;
                        cobrado = 0.0;
                    } finally {
                        // The posting is in finally, so the loading panel is swapped out even when
                        // the query or parsing failed.
                        final ArrayList<Cobro> listaFinal = lista;
                        final int totalFinal = total;
                        final double cobradoFinal = cobrado;
                        // Nothing is posted once the fragment has no activity.
                        if (getActivity() != null) {
                            DashboardCobrosFragment.this.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Drops stale results. If selection A starts load 1 and
                                    // selection B starts load 2, load 1 finishing later sees 1 !=
                                    // 2 and returns.
                                    if (generacion != generacionCarga) {
                                        return;
                                    }
                                    // lista is null only when the query itself threw; the previous
                                    // list is then kept.
                                    if (listaFinal != null) {
                                        cobros = listaFinal;
                                    }
                                    totalCobros = totalFinal;
                                    totalCobrado = cobradoFinal;
                                    uiCobros();
                                }
                            });
                        }
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    private void uiCobros() {
        try {
            linearCobrosLoading.setVisibility(View.GONE);
            linearCobros.setVisibility(View.GONE);
            // The loading panel is hidden and the totals panel shown before the labels are filled.
            linearCobros.setVisibility(View.VISIBLE);

            // The summed amount is formatted by Tools.getMontoLocale; the count is shown as a
            // plain integer.
            String cobrado = Tools.getMontoLocale(context, totalCobrado);
            lblTotal.setText(String.valueOf(totalCobros));
            lblTotalCobrado.setText(cobrado);
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }
}
