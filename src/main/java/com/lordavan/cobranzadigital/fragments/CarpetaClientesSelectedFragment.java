/*
 * Shows the clients that belong to one folder, whose id is read from the "storage_carpeta_id"
 * preference. Each time the fragment resumes, it reloads the folder and fills in the title and
 * optional description. It then turns the folder's stored JSON list of client ids into a quoted
 * comma-separated string and queries the matching clients on a worker thread. The results come
 * back on the UI thread through showClientes, which replaces the loading view with the list or the
 * empty view. Tapping a row opens that client, and the toolbar search box filters the adapter as
 * the user types.
 */
package com.lordavan.cobranzadigital.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.activities.ClientActivity;
import com.lordavan.cobranzadigital.activities.DetailClientActivity;
import com.lordavan.cobranzadigital.data.Carpeta;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.InfoCliente;
import com.lordavan.cobranzadigital.data.InfoClienteAdapter;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class CarpetaClientesSelectedFragment extends Fragment {

    private Context context;
    private DatabaseHandler databaseHandler;
    private Toolbar toolbar;
    private RecyclerView rvList;
    private StaggeredGridLayoutManager layoutManager;
    private RelativeLayout relLoading;
    private RelativeLayout relEmpty;
    private InfoClienteAdapter adapter;
    private Carpeta carpeta;

    /**
     * Replaced by the worker thread in loadClientes and read on the UI thread by showClientes and
     * the click listener.
     */
    private ArrayList<InfoCliente> list = new ArrayList<>();
    private TextView lblCarpetaTitle;
    private TextView lblCarpetaSubtitle;
    private String idCarpeta = "";
    /**
     * Holds the ids in the form passed to the database query, e.g. 'c1','c2'; it is "[]" until a
     * folder is loaded.
     */
    private String selectedClientesIds = "[]";
    private TextView lblClientesEmpty;

    public static CarpetaClientesSelectedFragment newInstance() {
        return new CarpetaClientesSelectedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        databaseHandler = new DatabaseHandler(context);
        // Empty when no folder is selected; CarpetaEditFragment writes the same key after saving a
        // new folder.
        idCarpeta = Tools.getStringPreference(context, "storage_carpeta_id", "");

        adapter = new InfoClienteAdapter(context);
        adapter.setOnItemClickListener(onItemClickListenerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on other screens, such as editing the folder,
        // appear on return. The views are bound in onCreateView, which runs before onResume.
        loadCarpeta();
    }

    private void loadCarpeta() {
        try {
            carpeta = databaseHandler.getCarpeta(Tools.ID_USER, idCarpeta);
            // A missing folder, for example one deleted from the edit screen, closes the host
            // activity instead of showing stale data.
            if (carpeta == null) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }

            lblCarpetaTitle.setText(carpeta.getTitle());
            // The subtitle is hidden by default and shown only for a non-empty description.
            lblCarpetaSubtitle.setVisibility(View.GONE);
            if (carpeta.getDescription().length() > 0) {
                lblCarpetaSubtitle.setText(carpeta.getDescription());
                lblCarpetaSubtitle.setVisibility(View.VISIBLE);
            }

            loadClientes();

        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    private void loadClientes() {
        try {
            // All three states are hidden first and then only the loading view is shown, so an old
            // list or empty view does not stay visible during a reload.
            relLoading.setVisibility(View.GONE);
            relEmpty.setVisibility(View.GONE);
            rvList.setVisibility(View.GONE);
            relLoading.setVisibility(View.VISIBLE);

            // Obtenemos los IDs de la carpeta.
            String strListIdClientes = carpeta.getListIdClientes();
            selectedClientesIds = "[]";
            if (strListIdClientes != null && strListIdClientes.length() > 0) {
                JsonParser parser = new JsonParser();
                JsonArray jsonList;
                // The stored value must be a JSON array; any other JSON makes the cast throw, and
                // the outer catch reports it with an error toast. Serializing again with toString
                // gives compact text such as ["c1","c2"].
                jsonList = (JsonArray) parser.parse(strListIdClientes);
                if (jsonList != null) {
                    selectedClientesIds = jsonList.toString();
                }
            }
            // Quitamos corchetes y cambiamos comillas dobles por simples
            selectedClientesIds = selectedClientesIds.replace("[", "");
            selectedClientesIds = selectedClientesIds.replace("]", "");
            selectedClientesIds = selectedClientesIds.replace("\"", "\'");

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The query runs off the UI thread, and the field is replaced only when
                        // the query succeeds.
                        list = databaseHandler.getInfoClientesOptimizadoByIds(Tools.ID_USER, selectedClientesIds);
                    } catch (Exception e) {
                        // After a failed query, showClientes still runs so the loading view is
                        // cleared, and it shows whatever list was held before.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showClientes();
                                }
                            });
                        }
                        return;
                    } catch (Throwable e) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showClientes();
                                }
                            });
                        }
                        // Throwables that are not Exceptions are rethrown after the UI update is
                        // scheduled, so they still end the worker thread abnormally.
                        throw e;
                    }

                    // The fragment may have been detached while the query ran; without an activity
                    // there is no UI thread to post to.
                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showClientes();
                        }
                    });
                }
            };
            thread.start();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    private void showClientes() {
        try {
            relLoading.setVisibility(View.GONE);

            // Covers a null result from the database call.
            if (list == null) {
                list = new ArrayList<>();
            }

            adapter.setList(list);

            // Exactly one of the empty view and the list becomes visible; loadClientes left both
            // hidden.
            if (list.size() == 0) {
                relEmpty.setVisibility(View.VISIBLE);
            } else {
                rvList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    // Listener adapter
    InfoClienteAdapter.OnItemClickListener onItemClickListenerAdapter = new InfoClienteAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                InfoCliente obj = list.get(position);
                editClient(obj.getIdCliente());
            } catch (Exception e) {
                Tools.toastError(context);
            }
        }
    };

    private void editClient(String idCliente) {
        try {
            Intent intent;
            // A non-empty id opens the detail screen and an empty one opens ClientActivity; the id
            // extra is set in both cases.
            if (idCliente.length() > 0) {
                intent = new Intent(context, DetailClientActivity.class);
            } else {
                intent = new Intent(context, ClientActivity.class);
            }
            intent.putExtra(Tools.INTENT_ID_CLIENTE, idCliente);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } catch (Exception e) {
            // Errors here show the exception's own message rather than the generic error toast.
            Tools.toast(context, e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_carpeta_clientes_selected, container, false);

        toolbar = root.findViewById(R.id.toolbarClientes);
        toolbar.inflateMenu(R.menu.menu_clientes_search);
        this.setHasOptionsMenu(true);

        relLoading = root.findViewById(R.id.relLoadingClientesList);
        relEmpty = root.findViewById(R.id.relEmptyClientesList);
        rvList = root.findViewById(R.id.rvClientes);
        lblClientesEmpty = root.findViewById(R.id.lblClientesEmpty);

        // A staggered grid with one vertical column, so rows stack like a plain list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(adapter);

        lblCarpetaTitle = root.findViewById(R.id.lblCarpetaTitle);
        lblCarpetaSubtitle = root.findViewById(R.id.lblCarpetaSubtitle);

        // Seteamos acciones para el search input
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Submitting filters with the final text and clears focus from the search field; typing
        // filters on every change. Returning false from onQueryTextChange leaves the default
        // handling to the SearchView.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    adapter.filter(query);
                    searchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });

        return root;
    }
}
