/*
 * Shows the current user's products and services in a single-column list that can be searched, and
 * opens a per-item menu to view, edit or delete an entry. Each time the screen resumes,
 * loadProductos hides both the list and the empty placeholder and shows a blocking progress
 * dialog. It then fills the adapter from the database on a background thread and goes back to the
 * UI thread to choose which view to show. Tapping a row reaches onClickListener, which opens a
 * three-option dialog; the delete path asks for confirmation, removes the row and reloads. The
 * single adapter field is shared by search, loading and display.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.AlertDialogListAdapter;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.ProductoServicio;
import com.lordavan.cobranzadigital.data.ProductoServicioAdapter;
import com.lordavan.cobranzadigital.utils.Tools;

/**
 * Implements the adapter's click callback, so each tapped row arrives here as its
 * ProductoServicio.
 */
public class HomeProductosListActivity extends AppCompatActivity
        implements ProductoServicioAdapter.ClickListener {

    private Context context;
    private DatabaseHandler databaseHandler;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private RelativeLayout rlNoProductos;
    private FloatingActionButton fabAddProductoServicio;

    /**
     * Created lazily by the first loadProductos call and reused afterwards; it stays null until
     * onResume has run, which is why the search callbacks check it before filtering.
     */
    private ProductoServicioAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_productos_list);

        context = this;
        databaseHandler = new DatabaseHandler(context);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.mis_productos_servicios));

        recyclerView = (RecyclerView) findViewById(R.id.rvProductosServicios);
        rlNoProductos = (RelativeLayout) findViewById(R.id.rlNoProductos);
        fabAddProductoServicio = (FloatingActionButton) findViewById(R.id.fabAddProductoServicio);

        // One span in the vertical direction, so the staggered grid lays rows out as a plain
        // vertical list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Opens the create screen; the new item shows up when this activity resumes and onResume
        // reloads the list.
        fabAddProductoServicio.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NuevoProductoActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Both callbacks filter the same adapter. Submit also clears focus to drop the keyboard
        // and returns true to mark the event handled, while change returns false and leaves
        // default handling to SearchView.
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        if (adapter != null) {
                            adapter.filter(query);
                            searchView.clearFocus();
                        }
                        return true;
                    }
                    @Override
                    public boolean onQueryTextChange(String query) {
                        if (adapter != null) {
                            adapter.filter(query);
                        }
                        return false;
                    }
                }
        );

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                back();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void back() {
        try {
            finish();
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    @Override
    public void onClickListener(ProductoServicio servicio) {
        try {
            showMenuProducto(servicio);
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    /**
     * Reloading here rather than only in onCreate means that returning from the create, view or
     * edit screens refreshes the list.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            loadProductos();
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    private void loadProductos() {
        try {
            // Both views are hidden while loading, so neither stale rows nor the empty placeholder
            // show during the query.
            rlNoProductos.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            if (adapter == null) {
                adapter = new ProductoServicioAdapter(context, this);
                recyclerView.setAdapter(adapter);
            }

            // Not cancelable, so the user waits until the worker thread's finally block dismisses
            // it.
            final ProgressDialog progressDialog =
                    ProgressDialog.show(context,
                            getString(R.string.mis_productos_servicios),
                            getString(R.string.loading_productos), false, false);
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Runs off the UI thread. A query failure is swallowed here, so the
                        // finally block still dismisses the dialog and updates the views, and the
                        // adapter keeps whatever list it had before.
                        adapter.setList(databaseHandler.getProductosServicios(Tools.ID_USER));
                    } catch (Exception ex) {
                    } finally {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception ex) {}
                        // View changes must run on the UI thread; uiVisibility posts its own
                        // Runnable as well, so the update happens after a second hop through the
                        // UI queue.
                        HomeProductosListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uiVisibility();
                            }
                        });
                    }
                }
            };
            thread.start();
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    /**
     * Chooses the visible view from the adapter's item count: for example, 0 rows shows
     * rlNoProductos and 3 rows shows the RecyclerView. notifyDataSetChanged then redraws the rows
     * that setList stored on the worker thread.
     */
    private void uiVisibility() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    rlNoProductos.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);

                    if (adapter.getItemCount() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        rlNoProductos.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    Tools.toastError(context);
                }
            }
        });
    }

    /**
     * Builds a list dialog whose clicked position selects the action: 0 view, 1 edit, 2 delete.
     * The label and icon arrays must stay in the same order as the switch below.
     */
    private void showMenuProducto(final ProductoServicio productoServicio) {
        try {
            String[] menuARR = new String[] {
                    getString(R.string.menu_producto_visualizar),
                    getString(R.string.menu_producto_editar),
                    getString(R.string.menu_producto_eliminar)
            };
            Integer[] iconsARR = new Integer[] {
                    R.drawable.ic_action_remove_red_eye,
                    R.drawable.ic_action_create,
                    R.drawable.ic_action_delete_forever
            };
            // This local list adapter shadows the adapter field, so within this method 'adapter'
            // means the dialog's menu list, not the product list.
            AlertDialogListAdapter adapter =
                    new AlertDialogListAdapter(context, menuARR, iconsARR);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The dialog is titled with the tapped item's name, so the user sees which entry the
            // actions apply to.
            builder.setTitle(productoServicio.getNombre());

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            visualizarProducto(productoServicio);
                            break;
                        case 1:
                            editarProducto(productoServicio);
                            break;
                        case 2:
                            eliminarProducto(productoServicio);
                            break;
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {}
                    }
            );

            builder.create();
            builder.show();
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    /**
     * Passes only the item's id, under Tools.INTENT_ID_PRODUCTO, to the edit screen; the list
     * reloads in onResume when the user comes back.
     */
    private void editarProducto(ProductoServicio servicio) {
        try {
            String idProductoServicio = servicio.getIdProductoServicio();
            Intent intent = new Intent(context, EditarProductoActivity.class);
            intent.putExtra(Tools.INTENT_ID_PRODUCTO, idProductoServicio);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    /**
     * Same hand-off as editing: only the id is sent, under the same extra key, to the view screen.
     */
    private void visualizarProducto(ProductoServicio servicio) {
        try {
            String idProductoServicio = servicio.getIdProductoServicio();
            Intent intent = new Intent(context, VisualizarProductoActivity.class);
            intent.putExtra(Tools.INTENT_ID_PRODUCTO, idProductoServicio);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

    /**
     * Asks for confirmation before deleting; the message is the item's name, a blank line, then
     * the warning text.
     */
    private void eliminarProducto(final ProductoServicio productoServicio) {
        try {
            String message = productoServicio.getNombre() +
                    "\n\n" + getString(R.string.alert_eliminar_producto);

            String title = getString(R.string.delete);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title);
            builder.setMessage(message);

            builder.setPositiveButton(
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete is keyed by Tools.ID_USER plus the item id, the same user
                            // id used for loading, and its boolean result picks the toast. The
                            // reload runs on success and on failure alike, so the list always
                            // reflects the database afterwards.
                            if (databaseHandler.eliminarProducto(
                                    Tools.ID_USER, productoServicio.getIdProductoServicio())) {
                                Tools.toast(context, getString(R.string.delete_ok));
                            } else {
                                Tools.toast(context, getString(R.string.delete_error));
                            }
                            loadProductos();
                        }
                    });

            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {}
                    }
            );

            builder.show();
        } catch (Exception ex) {
            Tools.toastError(context);
        }
    }

}
