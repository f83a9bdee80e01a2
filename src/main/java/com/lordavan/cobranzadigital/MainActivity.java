/*
 * Lists the current user's clients in a staggered grid, loading them from DatabaseHandler on a
 * background thread according to a filter kept in preferences. There are two filter controls. The
 * popup menu on btnFiltroClientes stores one of four "filtro_clientes_N" values under
 * "storage-filtro-clientes" and reloads through loadClientesPorFiltro, which also runs on every
 * onResume. The All / Cobrar hoy toggle buttons store idFiltro under STORAGE_FILTRO_LISTA_CLIENTES
 * and reload through loadClients. Both loaders replace the shared clientes list, feed the same
 * lazily created clienteAdapter, and then show either the grid container or the empty-state panel.
 * Tapping an item or the add button goes through editClient, and the search box filters the
 * adapter in place.
 */
package com.lordavan.cobranzadigital;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lordavan.cobranzadigital.activities.ClientActivity;
import com.lordavan.cobranzadigital.activities.DetailClientActivity;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.InfoCliente;
import com.lordavan.cobranzadigital.data.InfoClienteAdapter;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Despite its prefix, this is the empty-state panel, while lvClients wraps the grid; each load
     * hides both first and then shows exactly one of them.
     */
    private RelativeLayout rvNoClients;
    private LinearLayout lvClients;
    private RecyclerView rvClients;
    private FloatingActionButton fabAddClient;
    private TextView lblClientesEmptyList;
    private TextView lblSubTitleFiltro;


    /**
     * Replaced wholesale by whichever loader ran last, on its worker thread; item clicks index
     * into it by adapter position.
     */
    private ArrayList<InfoCliente> clientes = new ArrayList<InfoCliente>();
    private InfoClienteAdapter clienteAdapter;
    private StaggeredGridLayoutManager layoutManager;
    private Context context;
    private DatabaseHandler databaseHandler;

    /**
     * Toggle-button filter value; it stays empty until onCreate reads it back from preferences.
     */
    private String idFiltro = "";
    private MaterialButton btnFiltroClientes;
    private MaterialButton btnClientsFilterAll;
    private MaterialButton btnClientsFilterCobrarHoy;

    private PopupMenu popupMenuFiltro;
    /**
     * Popup filter: "filtro_clientes_1" all clients, "_2" due today, "_3" due tomorrow, "_4"
     * overdue. loadClientesPorFiltro re-reads it from preferences on each call.
     */
    private String tipoFiltroClientes = "filtro_clientes_1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        // One handler per activity, used from the worker threads started by both loaders.
        databaseHandler = new DatabaseHandler(context);
        rvClients = findViewById(R.id.rvClients);
        rvNoClients = findViewById(R.id.rvNoClients);
        lvClients = findViewById(R.id.lvClients);
        fabAddClient = findViewById(R.id.fabAddClient);

        // The column count comes from a resource, so it can differ per screen configuration
        // without code changes.
        int mColumnCount = getResources().getInteger(R.integer.rv_columns);
        layoutManager = new StaggeredGridLayoutManager(mColumnCount, StaggeredGridLayoutManager.VERTICAL);
        rvClients.setLayoutManager(layoutManager);

        btnFiltroClientes=findViewById(R.id.btnFiltroClientes);

        btnClientsFilterAll = findViewById(R.id.btnClientsFilterAll);
        btnClientsFilterCobrarHoy = findViewById(R.id.btnClientsFilterCobrarHoy);

        lblClientesEmptyList = findViewById(R.id.lblClientesEmptyList);
        lblSubTitleFiltro = findViewById(R.id.lblSubTitleFiltro);

        getSupportActionBar().setTitle(getString(R.string.clients));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both stay hidden until the first load finishes, so neither the empty message nor an
        // empty grid appears early.
        rvNoClients.setVisibility(View.GONE);
        lvClients.setVisibility(View.GONE);

        fabAddClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id makes editClient open the creation screen rather than the detail
                // screen.
                editClient("");
            }
        });

        btnClientsFilterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is persisted first so it survives restarts; this path reloads with
                // loadClients, not the popup-driven loader.
                idFiltro=Tools.ID_FILTRO_LISTA_CLIENTES_ALL;
                Tools.setStringPreference(context,Tools.STORAGE_FILTRO_LISTA_CLIENTES,idFiltro);
                loadClients();
            }
        });

        btnClientsFilterCobrarHoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idFiltro=Tools.ID_FILTRO_LISTA_CLIENTES_COBRAR_HOY;
                Tools.setStringPreference(context,Tools.STORAGE_FILTRO_LISTA_CLIENTES,idFiltro);
                loadClients();
            }
        });

        // Restores the toggle state. A stored value matching neither constant leaves both buttons
        // unchecked.
        idFiltro = Tools.getStringPreference(context,Tools.STORAGE_FILTRO_LISTA_CLIENTES,Tools.ID_FILTRO_LISTA_CLIENTES_ALL);
        if(idFiltro.equals(Tools.ID_FILTRO_LISTA_CLIENTES_ALL)){
            btnClientsFilterAll.setChecked(true);
        }
        if(idFiltro.equals(Tools.ID_FILTRO_LISTA_CLIENTES_COBRAR_HOY)){
            btnClientsFilterCobrarHoy.setChecked(true);
        }

        // Restores the popup filter's label and action-bar subtitle; only today and tomorrow get a
        // date legend. No data is loaded here, because onResume runs after onCreate and performs
        // the first load.
        tipoFiltroClientes = Tools.getStringPreference(context,"storage-filtro-clientes","filtro_clientes_1");
        if(tipoFiltroClientes.equals("filtro_clientes_1")){
            btnFiltroClientes.setText(getString(R.string.filtro_cliente_todos));
            getSupportActionBar().setSubtitle("");
        }

        if(tipoFiltroClientes.equals("filtro_clientes_2")){
            btnFiltroClientes.setText(getString(R.string.filtro_cliente_hoy));
            getSupportActionBar().setSubtitle(Tools.getFechaHoyLeyenda(context));
        }

        if(tipoFiltroClientes.equals("filtro_clientes_3")){
            btnFiltroClientes.setText(getString(R.string.filtro_cliente_tomorrow));
            getSupportActionBar().setSubtitle(Tools.getFechaTomorrowLeyenda(context));
        }

        if(tipoFiltroClientes.equals("filtro_clientes_4")){
            btnFiltroClientes.setText(getString(R.string.filtro_cliente_vencidos));
            getSupportActionBar().setSubtitle("");
        }

        // The filter button is shown checked whatever filter is active.
        btnFiltroClientes.setChecked(true);
        popupMenuFiltro = new PopupMenu(context,btnFiltroClientes);
        //Inflating the Popup using xml file
        popupMenuFiltro.inflate(R.menu.menu_popup_filtro_clientes);

        //registering popup with OnMenuItemClickListener
        popupMenuFiltro.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Each branch writes the preference before calling loadClientesPorFiltro, which reads
            // it back; reversing that order would reload with the previous filter. Every item
            // click returns true, consuming the event.
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_popup_filtro_cliente_todos) {
                    btnFiltroClientes.setText(getString(R.string.filtro_cliente_todos));
                    btnFiltroClientes.setChecked(true);
                    Tools.setStringPreference(context,"storage-filtro-clientes","filtro_clientes_1");

                    getSupportActionBar().setSubtitle("");
                    loadClientesPorFiltro();
                }
                if (item.getItemId() == R.id.action_popup_filtro_cliente_hoy) {
                    btnFiltroClientes.setText(getString(R.string.filtro_cliente_hoy));
                    btnFiltroClientes.setChecked(true);
                    Tools.setStringPreference(context,"storage-filtro-clientes","filtro_clientes_2");

                    getSupportActionBar().setSubtitle(Tools.getFechaHoyLeyenda(context));
                    loadClientesPorFiltro();
                }

                if (item.getItemId() == R.id.action_popup_filtro_cliente_tomorrow) {
                    btnFiltroClientes.setText(getString(R.string.filtro_cliente_tomorrow));
                    btnFiltroClientes.setChecked(true);
                    Tools.setStringPreference(context,"storage-filtro-clientes","filtro_clientes_3");

                    getSupportActionBar().setSubtitle(Tools.getFechaTomorrowLeyenda(context));
                    loadClientesPorFiltro();
                }

                if (item.getItemId() == R.id.action_popup_filtro_cliente_vencidos) {
                    btnFiltroClientes.setText(getString(R.string.filtro_cliente_vencidos));
                    btnFiltroClientes.setChecked(true);
                    Tools.setStringPreference(context,"storage-filtro-clientes","filtro_clientes_4");

                    getSupportActionBar().setSubtitle("");
                    loadClientesPorFiltro();
                }

                return true;
            }
        });
        btnFiltroClientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenuFiltro.show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The adapter is null until the first load, so queries typed before then are ignored.
        // Submitting also clears focus to dismiss the keyboard; each text change re-filters
        // immediately.
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (clienteAdapter != null) {
                    clienteAdapter.filter(query);
                    searchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (clienteAdapter != null) {
                    clienteAdapter.filter(newText);
                }
                // Returning false leaves SearchView's default handling of text changes in place.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made in ClientActivity or DetailClientActivity
        // appear on return; it is also the first load after onCreate.
        loadClientesPorFiltro();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Closes the screen when the action-bar home arrow is pressed; any exception is shown as a
     * toast with its message.
     */
    private void back(){
        try {
            finish();

        }
        catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * A non-empty id opens DetailClientActivity and an empty one opens ClientActivity; the id is
     * passed as an extra in both cases. For example, the add button calls editClient(""), which
     * starts ClientActivity with an empty INTENT_ID_CLIENTE.
     */
    private void editClient(String idCliente){
        try {
            Intent intent;
            if(idCliente.length()>0) {
                intent = new Intent(context, DetailClientActivity.class);
            }
            else {
                intent = new Intent(context, ClientActivity.class);
            }
            intent.putExtra(Tools.INTENT_ID_CLIENTE, idCliente);
            startActivity(intent);
            // Replaces the default activity animation with a slide from the right.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Maps the tapped adapter position back to an entry of clientes to get the client id.
     */
    InfoClienteAdapter.OnItemClickListener onItemClickListener = new InfoClienteAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            InfoCliente cliente = clientes.get(position);
            editClient(cliente.getIdCliente());
        }
    };

    /**
     * Reads the popup filter, resets the visible state, runs the matching query on a new thread,
     * and posts the result handling back to the UI thread.
     */
    private void loadClientesPorFiltro() {
        try {
            tipoFiltroClientes = Tools.getStringPreference(context,"storage-filtro-clientes","filtro_clientes_1");

            rvNoClients.setVisibility(View.GONE);
            lvClients.setVisibility(View.GONE);
            lblClientesEmptyList.setText("");

            // The adapter, its attachment to the RecyclerView and its click listener are set up
            // only on the first load; later loads only replace its list.
            if (clienteAdapter == null) {
                clienteAdapter = new InfoClienteAdapter(context);
                rvClients.setAdapter(clienteAdapter);
                clienteAdapter.setOnItemClickListener(onItemClickListener);
            }

            // The dialog is neither indeterminate nor cancelable, so the user waits until the
            // finally block dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(context,
                    getString(R.string.clients),
                    getString(R.string.procesando_info),
                    false, false);

            Thread trd = new Thread() {
                public void run() {
                    try {

                        // Filters 2 and 3 run the same query and differ only in the date passed. A
                        // value matching no case leaves clientes as it was, and that previous list
                        // is handed to the adapter again.
                        switch (tipoFiltroClientes) {
                            case "filtro_clientes_1":
                                clientes = databaseHandler.getInfoClientesOptimizado(Tools.ID_USER);
                                break;
                            case "filtro_clientes_2":
                                String fechaCobranza = Tools.getFechaHoy();
                                clientes = databaseHandler.getInfoClientesPorCobrarPorFecha(Tools.ID_USER,fechaCobranza);
                                break;

                            case "filtro_clientes_3":
                                String fechaCobranzaTomorrow = Tools.getFechaTomorrow();
                                clientes = databaseHandler.getInfoClientesPorCobrarPorFecha(Tools.ID_USER,fechaCobranzaTomorrow);
                                break;
                            case "filtro_clientes_4":
                                clientes = databaseHandler.getInfoClientesVencidos(Tools.ID_USER);
                                break;
                        }

                        clienteAdapter.setList(clientes);
                    } catch (Exception ex) {
                        // The error toast is posted to the UI thread because this code runs on the
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tools.toastError(context);
                            }
                        });
                    } finally {
                        // Runs on success and failure alike, so the dialog is always dismissed.
                        // After a failure, the adapter count still reflects its previous list.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                rvNoClients.setVisibility(View.GONE);
                                lvClients.setVisibility(View.GONE);
                                // The empty message depends on the filter. An unrecognised filter
                                // leaves the label blank, because it was cleared before the query.
                                if (clienteAdapter.getItemCount() > 0) {
                                    lvClients.setVisibility(View.VISIBLE);
                                } else {
                                    rvNoClients.setVisibility(View.VISIBLE);

                                    if (tipoFiltroClientes.equals("filtro_clientes_1")) {
                                        lblClientesEmptyList.setText(getString(R.string.no_clients));
                                    }
                                    if (tipoFiltroClientes.equals("filtro_clientes_2")) {
                                        lblClientesEmptyList.setText(getString(R.string.empty_list_cobrar_hoy));
                                    }

                                    if (tipoFiltroClientes.equals("filtro_clientes_3")) {
                                        lblClientesEmptyList.setText(R.string.empty_list_cobrar_tomorrow);
                                    }
                                    if (tipoFiltroClientes.equals("filtro_clientes_4")) {
                                        lblClientesEmptyList.setText(R.string.empty_list_cobrar_vencidas);
                                    }
                                }
                            }
                        });
                    }
                }
            };
            trd.start();

        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    /**
     * Same flow as loadClientesPorFiltro, but driven by idFiltro from the toggle buttons, and the
     * All case calls getInfoClientes rather than getInfoClientesOptimizado.
     */
    private void loadClients(){
        try {
            rvNoClients.setVisibility(View.GONE);
            lvClients.setVisibility(View.GONE);
            lblClientesEmptyList.setText("");

            if (clienteAdapter == null) {
                clienteAdapter = new InfoClienteAdapter(context);
                rvClients.setAdapter(clienteAdapter);
                clienteAdapter.setOnItemClickListener(onItemClickListener);
            }

            final ProgressDialog progressDialog = ProgressDialog.show(context,
                    getString(R.string.clients),
                    getString(R.string.procesando_info),
                    false, false);

            Thread trd = new Thread() {
                public void run() {
                    try {

                        // If idFiltro matches neither constant, clientes is not reassigned, and
                        // the previous list is passed to the adapter again.
                        if(idFiltro.equals(Tools.ID_FILTRO_LISTA_CLIENTES_ALL)) {
                            clientes = databaseHandler.getInfoClientes(Tools.ID_USER);
                        }
                        else {
                            if(idFiltro.equals(Tools.ID_FILTRO_LISTA_CLIENTES_COBRAR_HOY)) {
                                String fechaCobranza = Tools.getFechaHoy();
                                clientes = databaseHandler.getInfoClientesPorCobrarPorFecha(Tools.ID_USER,fechaCobranza);
                            }
                        }

                        clienteAdapter.setList(clientes);
                    }
                    catch (Exception ex) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tools.toastError(context);
                            }
                        });
                    }
                    finally {
                        // Dismisses the dialog and picks the grid or the empty panel on the UI
                        // thread once the query has ended, whether it succeeded or failed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                rvNoClients.setVisibility(View.GONE);
                                lvClients.setVisibility(View.GONE);
                                if(clienteAdapter.getItemCount()>0){
                                    lvClients.setVisibility(View.VISIBLE);
                                }
                                else{
                                    rvNoClients.setVisibility(View.VISIBLE);

                                    // Only the All and Cobrar hoy filters have an empty-list
                                    // message here; any other value leaves the label blank.
                                    if(idFiltro.equals(Tools.ID_FILTRO_LISTA_CLIENTES_ALL)) {
                                        lblClientesEmptyList.setText(getString(R.string.no_clients));
                                    }
                                    else {
                                        if(idFiltro.equals(Tools.ID_FILTRO_LISTA_CLIENTES_COBRAR_HOY)) {
                                            lblClientesEmptyList.setText(getString(R.string.empty_list_cobrar_hoy));
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            };
            trd.start();

        } catch (Exception e) {
            // This outer catch covers only the setup on the calling thread, and it shows the
            // exception message instead of the generic error toast.
            Tools.toast(context, e.getMessage());
        }
    }
}
