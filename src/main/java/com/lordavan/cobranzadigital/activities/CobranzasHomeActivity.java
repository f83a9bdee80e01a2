/*
 * Lists the current user's collection items in a one-column RecyclerView, with a search box that
 * filters the adapter and a tap that opens the item's detail. Each onResume calls loadCobranzas,
 * which creates the adapter once and shows a blocking progress dialog. It then reads the list from
 * DatabaseHandler on a worker thread and posts the results, the dialog dismissal and the choice
 * between list and empty view back to the UI thread. Tapping an item stores a flag preference,
 * starts DetailCobranzaActivity with the client and collection ids, and finishes this screen.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.button.MaterialButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.CobranzaItem;
import com.lordavan.cobranzadigital.data.CobranzaItemAdapter;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

public class CobranzasHomeActivity extends AppCompatActivity {

    // Context.
    private Context context; // reference to this activity context instance.

    // Data.
    private DatabaseHandler databaseHandler;
    private MaterialButton btnFiltroCobranzasCobrarHoy;
    private MaterialButton btnFiltroCobranzasVencidas;
    private MaterialButton btnFiltroCobranzasTodas;
    /**
     * Null until the first loadCobranzas, which is why the search callbacks check it before
     * filtering.
     */
    private CobranzaItemAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RelativeLayout relEmpty;


    // Basic lifecycle activity ------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobranzas_home);
        context = CobranzasHomeActivity.this;
        databaseHandler = new DatabaseHandler(context);
        getSupportActionBar().setTitle(getString(R.string.my_cobranzas));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnFiltroCobranzasCobrarHoy = findViewById(R.id.btnFiltroCobranzasCobrarHoy);
        btnFiltroCobranzasVencidas = findViewById(R.id.btnFiltroCobranzasVencidas);
        btnFiltroCobranzasTodas = findViewById(R.id.btnFiltroCobranzasTodas);
        recyclerView = findViewById(R.id.rvListaCobranzas);
        relEmpty = findViewById(R.id.relCobranzasEmpty);
        // Both views start hidden, so neither the list nor the empty message shows until the first
        // load finishes.
        recyclerView.setVisibility(View.GONE);
        relEmpty.setVisibility(View.GONE);
        btnFiltroCobranzasCobrarHoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        btnFiltroCobranzasVencidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        btnFiltroCobranzasTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen reloads the list from the
        // database.
        try {
            loadCobranzas();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    // manage menu taps ------------------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // getActionView returns the widget declared for action_search in menu_main, and the cast
        // assumes it is an AndroidX SearchView.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting also clears focus from the search box. Without an adapter nothing is
                // filtered, yet the submit is still reported as handled.
                if (adapter != null) {
                    adapter.filter(query);
                    searchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    adapter.filter(s);
                }
                // Returning false lets the SearchView also run its default action after the
                // adapter has been filtered.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    // Class specific logic ----------------------------------------------------------------------------------------------------------------------------------------------------//

    private void back() {
        // regresar atras
        try {
            finish();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    private void loadCobranzas() {
        try {

            // Both views are hidden again before each reload, so stale content does not show while
            // the dialog is up.
            recyclerView.setVisibility(View.GONE);
            relEmpty.setVisibility(View.GONE);
            if (adapter == null) {
                // One span, vertical.
                layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new CobranzaItemAdapter(context);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(onItemClickListener);
            }
            // The last argument makes the dialog non-cancelable, so the user waits until the
            // finally block dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(context, getString(R.string.my_cobranzas), getString(R.string.procesando_info), false, false);
            new Thread() {
                public void run() {
                    try {
                        // The database read runs on this worker thread; the adapter gets the list
                        // on the UI thread, before the finally block's Runnable.
                        final ArrayList<CobranzaItem> cobranzas = databaseHandler.getAllCobranzasByUser(Tools.ID_USER);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.setList(cobranzas);
                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Tools.toastError(context);
                            }
                        });
                    } finally {
                        // The finally block posts this Runnable whether or not the read failed, so
                        // the dialog is always dismissed. After a failure setList was never
                        // posted, so the count checked below is that of the list the adapter
                        // already held.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The isShowing check avoids dismissing a dialog that is no longer
                                // on screen.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                recyclerView.setVisibility(View.GONE);
                                relEmpty.setVisibility(View.GONE);
                                // An empty list shows relEmpty instead of the RecyclerView. For
                                // example, zero items makes only the empty message visible, and
                                // three items make only the list visible.
                                if (adapter.getItemCount() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    relEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }.start();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }


    /**
     * Registered on the adapter when loadCobranzas first creates it. position is the index of the
     * tapped row.
     */
    CobranzaItemAdapter.OnItemClickListener onItemClickListener = new CobranzaItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                // The position indexes adapter.getArrayList().
                CobranzaItem cobranzaItem = adapter.getArrayList().get(position);
                // Kept as a preference and not as an intent extra, so it stays set after this
                // activity finishes.
                Tools.setBooleanPreference(context, Tools.STORAGE_FROM_HOME_COBRANZAS, true);
                Intent intent = new Intent(context, DetailCobranzaActivity.class);
                intent.putExtra(Tools.INTENT_ID_CLIENTE, cobranzaItem.getIdCliente());
                intent.putExtra(Tools.INTENT_ID_COBRANZA, cobranzaItem.getIdCobranza());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // finish removes this list from the back stack, so leaving the detail screen does
                // not return here unless the list is started again.
                finish();
            } catch (Exception e) {
                Tools.toastError(context);
            }
        }
    };
}
