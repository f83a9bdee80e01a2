/*
 * Lets the user pick a date range and a client for a cobros report, and hosts a
 * DashboardCobroHeaderFragment as a child. Each choice is written to string preferences through
 * Tools.setStringPreference rather than passed directly. onCreate resets the stored client to the
 * all-clients id, and onCreateView wires the date spinner, creates the header, fills the client
 * spinner and attaches the header. Date position 6 opens a range calendar whose picked days are
 * saved under the start and end keys; any other position clears those keys. The Consultar button
 * calls loadData on the header.
 */
package com.lordavan.cobranzadigital.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.aminography.primecalendar.PrimeCalendar;
import com.aminography.primecalendar.common.CalendarFactory;
import com.aminography.primecalendar.common.CalendarType;
import com.aminography.primedatepicker.picker.PrimeDatePicker;
import com.aminography.primedatepicker.picker.callback.RangeDaysPickCallback;
import com.google.android.material.button.MaterialButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class ReporteCobrosFragment extends Fragment {
    private Context context;
    private DatabaseHandler databaseHandler;
    private PrimeDatePicker primeDatePicker;
    private PrimeCalendar primeCalendar;
    private ArrayList<Client> clientes = new ArrayList<>();
    /**
     * Built from clientes in the same order, so a spinner position indexes straight back into
     * clientes.
     */
    private String[] nombreClientes;
    /**
     * Kept as strings because they are stored with setStringPreference.
     */
    private String idClienteSeleccionado = "", idFechaSeleccionada = "";
    private Spinner spinnerFecha, spinnerClientes;
    private MaterialButton btnConsultar;
    private DashboardCobroHeaderFragment dashboardCobroHeaderFragment;
    private ProgressBar progressBar;

    public static ReporteCobrosFragment newInstance() {
        return new ReporteCobrosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        databaseHandler = new DatabaseHandler(context);
        // The client choice starts as the all-clients id and is written right away, replacing any
        // client stored earlier.
        idClienteSeleccionado = Integer.toString(Tools.ID_TODOS_LOS_CLIENTES);
        Tools.setStringPreference(context, "storage-dashboard-id-cliente", idClienteSeleccionado);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reporte_cobros, container, false);
        spinnerFecha = view.findViewById(R.id.spinnerFecha);
        spinnerClientes = view.findViewById(R.id.spinnerClientes);
        btnConsultar = view.findViewById(R.id.btnConsultar);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        spinnerFecha.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is stored as text; for example, position 3 is saved as "3".
                idFechaSeleccionada = Integer.toString(position);
                Tools.setStringPreference(context, "storage-dashboard-rango-fechas", idFechaSeleccionada);
                // Position 6 is the custom range picked from the calendar
                if (idFechaSeleccionada.equals("6")) {
                    showCalendar();
                } else {
                    // Clearing the custom bounds stops a fixed range from carrying over dates
                    // picked earlier from the calendar.
                    Tools.setStringPreference(context, "storage-fecha-rango-inicio", "");
                    Tools.setStringPreference(context, "storage-fecha-rango-fin", "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The header is created before loadFragments attaches it and before the button can call
        // loadData on it.
        dashboardCobroHeaderFragment = DashboardCobroHeaderFragment.newInstance();

        btnConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadData is called on the header instance created in onCreateView.
                updateFragments();
            }
        });

        loadClientes();
        loadFragments();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadClientes() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            // The client query runs synchronously on the calling thread, with the progress bar
            // shown around it.
            clientes = databaseHandler.getClientesReporteCobros(Tools.ID_USER);

            int clientesCount = clientes.size();
            // With no clients, the spinner gets no adapter and the stored client stays at the
            // all-clients id.
            if (clientesCount == 0) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            nombreClientes = new String[clientesCount];
            for (int i = 0; i < clientesCount; i++) {
                nombreClientes[i] = clientes.get(i).getNombre();
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, nombreClientes);
            spinnerClientes.setAdapter(arrayAdapter);
            progressBar.setVisibility(View.GONE);
            spinnerClientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position indexes clientes directly because the adapter was built from
                    // nombreClientes in the same order.
                    idClienteSeleccionado = clientes.get(position).getIdCliente();
                    Tools.setStringPreference(context, "storage-dashboard-id-cliente", idClienteSeleccionado);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    private void updateFragments() {
        try {
            dashboardCobroHeaderFragment.loadData();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    private void loadFragments() {
        try {
            loadFragment(dashboardCobroHeaderFragment, R.id.frameDashboardHeader);
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    private boolean loadFragment(Fragment fragment, int frame) {
        try {
            // A null fragment returns false without starting a transaction.
            if (fragment != null) {
                if (getActivity() != null) {
                    // The frame is in this fragment's view: the child manager restores it there.
                    getChildFragmentManager().beginTransaction().replace(frame, fragment).commit();
                }
                // Returns true even when there is no activity and nothing was committed.
                return true;
            }
            return false;
        } catch (Exception e) {
            Tools.toastError(context);
            return false;
        }
    }

    private void showCalendar() {
        try {
            // A civil calendar instance seeds the bottom-sheet picker, which is set to pick a
            // range of days.
            primeCalendar = CalendarFactory.newInstance(CalendarType.CIVIL);
            primeDatePicker = PrimeDatePicker.Companion.bottomSheetWith(primeCalendar)
                    .pickRangeDays()
                    .build();

            // Both bounds are saved only when a range is picked; dismissing the sheet leaves the
            // start and end keys as they were.
            primeDatePicker.setDayPickCallback(new RangeDaysPickCallback() {
                @Override
                public void onRangeDaysPicked(PrimeCalendar selectedFirstDay, PrimeCalendar selectedLastDay) {
                    Tools.saveDateFromPrimeCalendar(context, selectedFirstDay, "storage-fecha-rango-inicio");
                    Tools.saveDateFromPrimeCalendar(context, selectedLastDay, "storage-fecha-rango-fin");
                }
            });
            // Shown through the parent fragment manager with an empty tag, on each selection of
            // position 6.
            primeDatePicker.show(getParentFragmentManager(), "");
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }
}
