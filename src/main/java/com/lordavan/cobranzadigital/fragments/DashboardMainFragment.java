/*
 * Shows overall totals for the current user: the number of clients, how many cobranzas and cobros
 * there are, what each adds up to, and the difference between those sums. onCreateView inflates
 * the layout, hides both panels and starts loadInfo at once. loadInfo runs the queries on a
 * background thread that writes straight into the fragment's fields. It then posts uiInfo to the
 * UI thread, which computes the remainder and fills the labels. Each view creation triggers a
 * single load, and no check discards overlapping results.
 */
package com.lordavan.cobranzadigital.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class DashboardMainFragment extends Fragment {
    private Context context;
    private DatabaseHandler databaseHandler;
    private int totalClientes = 0, totalCobranzas = 0, totalCobros = 0;
    /**
     * Sums parsed from the amount strings of each list; they are written on the background thread
     * and read in uiInfo.
     */
    private double totalMontoCobranzas = 0.0, totalMontoCobros = 0.0;
    /**
     * Computed only in uiInfo, from the two sums above.
     */
    private double totalMontoResta = 0.0;
    /**
     * Amount strings returned by the queries; each load replaces them.
     */
    private ArrayList<String> cobranzas = new ArrayList<>(), cobros = new ArrayList<>();
    private TextView lblDashboardInfoTotalClientes, lblDashboardInfoTotalCobranzas, lblDashboardInfoTotalCobros;
    private TextView lblDashboardInfoTotalProductos, lblDashboardInfoTotalPagado, lblDashboardInfoTotalResta;
    private LinearLayout linearInfoGeneralLoading, linearInfoGeneral;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        databaseHandler = new DatabaseHandler(context);

        View view = inflater.inflate(R.layout.fragment_dashboard_main, container, false);
        lblDashboardInfoTotalClientes = view.findViewById(R.id.lblDashboardInfoTotalClientes);
        lblDashboardInfoTotalCobranzas = view.findViewById(R.id.lblDashboardInfoTotalCobranzas);
        lblDashboardInfoTotalCobros = view.findViewById(R.id.lblDashboardInfoTotalCobros);
        lblDashboardInfoTotalProductos = view.findViewById(R.id.lblDashboardInfoTotalProductos);
        lblDashboardInfoTotalPagado = view.findViewById(R.id.lblDashboardInfoTotalPagado);
        lblDashboardInfoTotalResta = view.findViewById(R.id.lblDashboardInfoTotalResta);
        linearInfoGeneralLoading = view.findViewById(R.id.linearInfoGeneralLoading);
        linearInfoGeneral = view.findViewById(R.id.linearInfoGeneral);
        linearInfoGeneralLoading.setVisibility(View.GONE);
        linearInfoGeneral.setVisibility(View.GONE);
        // The load starts as soon as the view is built, with the loading panel shown first.
        loadInfo();
        return view;
    }

    private void loadInfo() {
        try {
            linearInfoGeneralLoading.setVisibility(View.GONE);
            linearInfoGeneral.setVisibility(View.GONE);
            linearInfoGeneralLoading.setVisibility(View.VISIBLE);

            // Totals are computed off the main thread and shown afterwards on the UI thread
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Fields are assigned directly from the worker thread; uiInfo reads them
                        // only after the runnable is posted from finally.
                        totalClientes = databaseHandler.getTotalClientes(Tools.ID_USER);

                        cobranzas = databaseHandler.getTotalCobranzas(Tools.ID_USER);
                        totalCobranzas = cobranzas.size();
                        totalMontoCobranzas = 0.0;
                        for (int i = 0; i < totalCobranzas; i++) {
                            // Each entry is parsed as a double and added. For example, "100" and
                            // "50.5" give totalCobranzas 2 and totalMontoCobranzas 150.5; a
                            // non-numeric entry throws into the catch.
                            double cobranza = Double.valueOf(cobranzas.get(i));
                            totalMontoCobranzas += cobranza;
                        }

                        cobros = databaseHandler.getTotalCobros(Tools.ID_USER);
                        totalCobros = cobros.size();
                        totalMontoCobros = 0.0;
                        for (int i = 0; i < totalCobros; i++) {
                            double cobro = Double.valueOf(cobros.get(i));
                            totalMontoCobros += cobro;
                        }
                    } catch (Exception e) {
                        // Any failure zeroes every count and sum, so no partial totals are shown;
                        // the cobranzas and cobros lists keep whatever was already assigned.
                        totalClientes = 0;
                        totalCobranzas = 0;
                        totalCobros = 0;
                        totalMontoCobranzas = 0.0;
                        totalMontoCobros = 0.0;
                    } finally {
                        // uiInfo is posted only while the fragment has an activity; otherwise the
                        // loading panel stays visible.
                        if (getActivity() != null) {
                            DashboardMainFragment.this.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    uiInfo();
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

    private void uiInfo() {
        try {
            linearInfoGeneralLoading.setVisibility(View.GONE);
            linearInfoGeneral.setVisibility(View.GONE);
            linearInfoGeneral.setVisibility(View.VISIBLE);

            // Remainder of cobranzas minus cobros. For example, 150.5 - 100.0 = 50.5; it goes
            // negative when cobros exceed cobranzas.
            totalMontoResta = (totalMontoCobranzas - totalMontoCobros);
            String productos = Tools.getMontoLocale(context, totalMontoCobranzas);
            String pagado = Tools.getMontoLocale(context, totalMontoCobros);
            String resta = Tools.getMontoLocale(context, totalMontoResta);
            // Counts are shown as plain integers, and the three amounts are formatted by
            // Tools.getMontoLocale.
            lblDashboardInfoTotalClientes.setText(String.valueOf(totalClientes));
            lblDashboardInfoTotalCobranzas.setText(String.valueOf(totalCobranzas));
            lblDashboardInfoTotalCobros.setText(String.valueOf(totalCobros));
            lblDashboardInfoTotalProductos.setText(productos);
            lblDashboardInfoTotalPagado.setText(pagado);
            lblDashboardInfoTotalResta.setText(resta);
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }
}
