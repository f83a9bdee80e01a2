/*
 * Shows the user's clients under one of four filters picked in a spinner, with toolbar text search
 * passed straight to the adapter's filter. The chosen filter is kept in the
 * "storage-filtro-clientes" preference. The spinner writes it, and loadClientes reads it back
 * before each query, so the preference is the single source of the active filter. Loading runs on
 * a background thread that picks a DatabaseHandler query by filter key and fills the shared list.
 * showClientes then, on the UI thread, shows either the list or an empty panel with a
 * filter-specific message. Tapping a client opens its detail screen, and the floating button opens
 * the client form with an empty id.
 */
package com.lordavan.cobranzadigital.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.activities.ClientActivity;
import com.lordavan.cobranzadigital.activities.DetailClientActivity;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.InfoCliente;
import com.lordavan.cobranzadigital.data.InfoClienteAdapter;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class ClientesListFragment extends Fragment {

    private Context context;
    private DatabaseHandler databaseHandler;

    private Toolbar toolbar;
    private RelativeLayout relLoading, relEmpty;
    private Spinner spinner;
    private FloatingActionButton fab;
    private RecyclerView rvList;
    private TextView lblClientesEmpty;

    private StaggeredGridLayoutManager layoutManager;
    private InfoClienteAdapter adapter;
    /**
     * Replaced by each query result on the loader thread. The item click handler also reads it to
     * map a tapped position to a client.
     */
    private ArrayList<InfoCliente> list = new ArrayList<>();

    /**
     * Holds one of the four keys "filtro_clientes_1" to "filtro_clientes_4", refreshed from the
     * preference before every load.
     */
    private String tipoFiltroClientes = "filtro_clientes_1";
    /**
     * Stays false until the first showClientes completes. Spinner selection callbacks that arrive
     * before then store the filter without starting a second load beside the one onResume already
     * started.
     */
    private boolean readySpinnerLoad = false;

    public ClientesListFragment() {
        // Required empty public constructor
    }

    public static ClientesListFragment newInstance() {
        return new ClientesListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        databaseHandler = new DatabaseHandler(context);
        adapter = new InfoClienteAdapter(context);
        // onItemClickListenerAdapter is a field initializer, so it is already assigned when
        // onCreate runs.
        adapter.setOnItemClickListener(onItemClickListenerAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_clientes_list, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbarClientes);
        toolbar.inflateMenu(R.menu.menu_clientes_search);
        setHasOptionsMenu(true);

        relLoading = (RelativeLayout) view.findViewById(R.id.relLoadingClientesList);
        relEmpty = (RelativeLayout) view.findViewById(R.id.relEmptyClientesList);
        rvList = (RecyclerView) view.findViewById(R.id.rvClientes);
        spinner = (Spinner) view.findViewById(R.id.spinnerFiltroClientes);
        lblClientesEmpty = (TextView) view.findViewById(R.id.lblClientesEmpty);
        fab = (FloatingActionButton) view.findViewById(R.id.fabAddClient);

        int rows = 1;
        int orientation = StaggeredGridLayoutManager.VERTICAL;
        layoutManager = new StaggeredGridLayoutManager(rows, orientation);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(adapter);

        // Maps the stored key to a spinner position, for example "filtro_clientes_3" to position
        // 2. An unrecognised value leaves the spinner at its default selection. The listener is
        // attached only afterwards.
        tipoFiltroClientes = Tools.getStringPreference(context, "storage-filtro-clientes", "filtro_clientes_1");
        if(tipoFiltroClientes.equals("filtro_clientes_1")) spinner.setSelection(0);
        if(tipoFiltroClientes.equals("filtro_clientes_2")) spinner.setSelection(1);
        if(tipoFiltroClientes.equals("filtro_clientes_3")) spinner.setSelection(2);
        if(tipoFiltroClientes.equals("filtro_clientes_4")) spinner.setSelection(3);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts the position back to a key, for example 1 to "filtro_clientes_2". Any
                // position outside 0–3 falls back to the first filter.
                switch (i){
                    case 0:
                        Tools.setStringPreference(context, "storage-filtro-clientes", "filtro_clientes_1");
                        break;
                    case 1:
                        Tools.setStringPreference(context, "storage-filtro-clientes", "filtro_clientes_2");
                        break;
                    case 2:
                        Tools.setStringPreference(context, "storage-filtro-clientes", "filtro_clientes_3");
                        break;
                    case 3:
                        Tools.setStringPreference(context, "storage-filtro-clientes", "filtro_clientes_4");
                        break;
                    default:
                        Tools.setStringPreference(context, "storage-filtro-clientes", "filtro_clientes_1");
                }
                // The preference must be written before this call, because loadClientes reads the
                // filter from the preference and not from the spinner.
                if(readySpinnerLoad){
                    loadClientes();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // On submit, the query is filtered and the search field loses focus. Returning
                // true marks the submit as handled.
                if(adapter != null){
                    adapter.filter(query);
                    searchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke. Returning false leaves the SearchView's default
                // handling in place.
                if(adapter != null){
                    adapter.filter(newText);
                }
                return false;
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id sends editClient down the new-client branch.
                editClient("");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the client screens appear on return.
        loadClientes();
    }

    private void loadClientes(){
        try{
            relLoading.setVisibility(View.GONE);
            relEmpty.setVisibility(View.GONE);
            rvList.setVisibility(View.GONE);
            // Clears the previous empty-list message so it cannot show under a different filter.
            lblClientesEmpty.setText("");
            relLoading.setVisibility(View.VISIBLE);

            // Read on the UI thread before the thread starts; the thread's switch uses this field
            // value.
            tipoFiltroClientes = Tools.getStringPreference(context, "storage-filtro-clientes", "filtro_clientes_1");

            Thread thread = new Thread() {
                @Override
                public void run() {
                    // A failing query, or a key matching no case, leaves list unchanged, so
                    // showClientes shows the previous result again (or the initial empty list).
                    try{
                        switch (tipoFiltroClientes){
                            case "filtro_clientes_1":
                                list = databaseHandler.getInfoClientesOptimizado(Tools.ID_USER);
                                break;
                            case "filtro_clientes_2":
                                String fecha_hoy = Tools.getFechaHoy();
                                // Filters 2 and 3 share one query and differ only in the date
                                // passed: today for filter 2 and tomorrow for filter 3.
                                list = databaseHandler.getInfoClientesPorCobrarPorFecha(Tools.ID_USER, fecha_hoy);
                                break;
                            case "filtro_clientes_3":
                                String fecha_tomorrow = Tools.getFechaTomorrow();
                                list = databaseHandler.getInfoClientesPorCobrarPorFecha(Tools.ID_USER, fecha_tomorrow);
                                break;
                            case "filtro_clientes_4":
                                list = databaseHandler.getInfoClientesVencidos(Tools.ID_USER);
                                break;
                        }
                    }catch (Exception ex){

                    }finally {
                        // showClientes is posted whether or not the query succeeded. When the
                        // fragment is detached, getActivity is null and nothing is posted, so the
                        // panels stay as they are until the next resume.
                        try{
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showClientes();
                                    }
                                });
                            }
                        }catch (Exception ex){

                        }
                    }
                }
            };
            thread.start();

        }catch (Exception ex){
            Tools.toastError(context);
        }
    }

    private void showClientes(){
        try{
            relLoading.setVisibility(View.GONE);

            // Guards against a query returning null before the size check and setList.
            if(list == null){
                list = new ArrayList<>();
            }
            adapter.setList(list);

            // Each filter gets its own message, for example an empty result under
            // "filtro_clientes_2" shows empty_list_cobrar_hoy.
            if(list.size() == 0){
                relEmpty.setVisibility(View.VISIBLE);

                if (tipoFiltroClientes.equals("filtro_clientes_1")){
                    lblClientesEmpty.setText(getString(R.string.no_clients));
                }

                if (tipoFiltroClientes.equals("filtro_clientes_2")){
                    lblClientesEmpty.setText(getString(R.string.empty_list_cobrar_hoy));
                }

                if (tipoFiltroClientes.equals("filtro_clientes_3")){
                    lblClientesEmpty.setText(R.string.empty_list_cobrar_tomorrow);
                }

                if (tipoFiltroClientes.equals("filtro_clientes_4")){
                    lblClientesEmpty.setText(R.string.empty_list_cobrar_vencidas);
                }

            }else{
                rvList.setVisibility(View.VISIBLE);
            }
            // Set only after the first successful display, including an empty one. From then on,
            // every spinner change triggers a reload. If an exception occurs earlier in this
            // method, the flag stays false.
            readySpinnerLoad = true;

        }catch (Exception ex){
            Tools.toastError(context);
        }
    }

    InfoClienteAdapter.OnItemClickListener onItemClickListenerAdapter = new InfoClienteAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try{
                // Resolves the tapped position against the fragment's list and opens that client.
                // An out-of-range position ends in the error toast.
                InfoCliente cliente = list.get(position);
                editClient(cliente.getIdCliente());
            }catch (Exception ex){
                Tools.toastError(context);
            }
        }
    };

    private void editClient(String idCliente){
        try{
            Intent intent;
            // A non-empty id opens the detail screen of an existing client, and an empty id opens
            // the client form. Both receive the id as the INTENT_ID_CLIENTE extra. A null id
            // throws here and ends in the catch.
            if(idCliente.length() > 0){
                intent = new Intent(context, DetailClientActivity.class);
            }else {
                intent = new Intent(context, ClientActivity.class);
            }
            intent.putExtra(Tools.INTENT_ID_CLIENTE, idCliente);
            startActivity(intent);

            if (getActivity() != null) {
                // The slide transition is applied only while the fragment is still attached.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }catch (Exception ex){
            // Unlike the other handlers, this one shows the exception's own message instead of the
            // generic error toast.
            Tools.toast(context, ex.getMessage());
        }
    }

}
