/*
 * Shows one client and the list of their collection entries, and lets the user edit, call or
 * delete the client, open a full report, add a new entry or open an existing one. onCreate reads
 * the client id from the launching intent and wires the views. Each onResume reloads the client
 * from DatabaseHandler and then calls loadCobranzas. loadCobranzas fetches the entries on a worker
 * thread, then on the UI thread attaches a fresh adapter and calls setOrdenCobranza.
 * setOrdenCobranza restores the saved sort option to the spinner and sorts the list through
 * ordenarCobranza, which the spinner listener also uses and which stores each applied order as a
 * preference. Every exit goes through back(), which passes finish to the interstitial ad manager
 * as its callback.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.AlertDialogListAdapter;
import com.lordavan.cobranzadigital.data.Client;
import com.lordavan.cobranzadigital.data.CobranzaAdapter;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.InfoCobranza;
import com.lordavan.cobranzadigital.data.InfoCobranzaAdapter;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.utils.InterstitialAdManager;
import com.lordavan.cobranzadigital.utils.Tools;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity that holds the client screen; its state lives in the fields below and is refreshed on
 * every resume.
 */
public class DetailClientActivity extends AppCompatActivity {
    private static final String TAG = "Cobranza Digital";

    // Views
    private RelativeLayout rvNoCobranza;
    private LinearLayout lvCobranzas;
    private RecyclerView rvCobranzas;
    /**
     * Spinner positions 0 to 3 stand for A–Z, Z–A, highest price first and lowest price first; the
     * listener in onCreate and setOrdenCobranza must keep this same mapping.
     */
    private Spinner spinnerOrderCobranza;
    private RelativeLayout rlClienteEdit, rlClienteCall, rlClienteDetail;
    private FloatingActionButton fabAddCobranza;
    private FrameLayout frameLayout;

    // Adaptadores
    private InfoCobranzaAdapter cobranzaAdapter;
    /**
     * One span in vertical orientation, so the staggered grid lays out as a single-column list.
     */
    private StaggeredGridLayoutManager layoutManager;

    // Variables
    private Context context;
    /**
     * Source of the client record and its entries; every query is scoped by Tools.ID_USER plus the
     * client id.
     */
    private DatabaseHandler databaseHandler;
    private SecurePreferencesManager securePreferencesManager;
    /**
     * Starts as an empty string so it is never null when passed to the database or put into
     * intents, even if the activity was started without extras.
     */
    private String idCliente = "";
    /**
     * Null until the first onResume and re-read on every resume, so edits made in ClientActivity
     * show up on return; deleteClient, editCobranza and checkCallClient dereference it.
     */
    private Client cliente;
    /**
     * Assigned on the worker thread in loadCobranzas and then read and sorted in place on the UI
     * thread; onItemClick indexes this list by adapter position, so it relies on the adapter
     * showing items in this list's order.
     */
    private ArrayList<InfoCobranza> cobranzas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_client);

        // Toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Inicializa variables
        context = this;
        databaseHandler = new DatabaseHandler(context);
        securePreferencesManager = new SecurePreferencesManager(context);

        // Encuentra las vistas
        rvCobranzas = (RecyclerView) findViewById(R.id.rvCobranzas);
        rvNoCobranza = (RelativeLayout) findViewById(R.id.rvNoCobranza);
        lvCobranzas = (LinearLayout) findViewById(R.id.lvCobranzas);
        fabAddCobranza = (FloatingActionButton) findViewById(R.id.fabAddCobranza);
        frameLayout = (FrameLayout) findViewById(R.id.frameAd);            // Contenedor del anuncio

        // The client id is the only input this screen takes from its intent; with no extras or no
        // such key, idCliente stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idCliente = extras.getString(Tools.INTENT_ID_CLIENTE, "");
        }
        fabAddCobranza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry id makes editCobranza open CobranzaActivity to create a new entry
                // instead of the detail screen.
                editCobranza("");
            }
        });

        rlClienteEdit = (RelativeLayout) findViewById(R.id.rlClienteEdit);
        rlClienteDetail = (RelativeLayout) findViewById(R.id.rlClienteDetail);
        rlClienteCall = (RelativeLayout) findViewById(R.id.rlClienteCall);
        spinnerOrderCobranza = (Spinner) findViewById(R.id.spinnerOrderCobranza);
        // Devices without the telephony feature get no call option at all.
        if (!isPhone()) rlClienteCall.setVisibility(View.GONE);

        // Layout Manager
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // Without a layout manager the RecyclerView would lay out no items.
        rvCobranzas.setLayoutManager(layoutManager);

        // Placeholder state until loadCobranzas runs from onResume and replaces it.
        rvNoCobranza.setVisibility(View.VISIBLE);
        rvCobranzas.setVisibility(View.GONE);

        // Editar información
        rlClienteEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editClient();
            }
        });

        // Llamar a cliente
        rlClienteCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCallClient();
            }
        });

        // Reporte completo
        rlClienteDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullReport();
            }
        });

        // Spinner order
        spinnerOrderCobranza.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If the spinner reports its initial selection before loading finishes,
                // cobranzaAdapter is still null and ordenarCobranza returns early without saving,
                // so the stored preference is not overwritten with A–Z.
                switch (position) {
                    case 0:
                        ordenarCobranza(Tools.ORDER_A_Z);
                        break;
                    case 1:
                        ordenarCobranza(Tools.ORDER_Z_A);
                        break;
                    case 2:
                        ordenarCobranza(Tools.ORDER_MAYOR_PRECIO_MENOR_PRECIO);
                        break;
                    case 3:
                        ordenarCobranza(Tools.ORDER_MENOR_PRECIO_MAYOR_PRECIO);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Oculta el contenedor del anuncio
        frameLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reading here rather than in onCreate keeps the title and the cached record current after
        // returning from ClientActivity or another screen.
        cliente = databaseHandler.getCliente(Tools.ID_USER, idCliente);
        if (cliente != null) {
            getSupportActionBar().setTitle(cliente.getNombre());
        } else {
            // No record for this id (for example after it was deleted elsewhere) leaves the screen
            // through back().
            Tools.toast(context, context.getString(R.string.alert_no_info));
            back();
        }

        // Mostrar las cobranzas
        loadCobranzas();
    }

    // Menu Toolbar ===================================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menú
        getMenuInflater().inflate(R.menu.menu_detail_client, menu);
        return true;
    }

    /**
     * Returns true for every item, so the menu event is always treated as handled, even for ids
     * not checked here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cierra la Activity y vuelve hacia atrás
        if (item.getItemId() == android.R.id.home) back();

        // Borra al cliente
        if (item.getItemId() == R.id.action_delete_client) deleteClient();

        return true;
    }

    // Funciones ======================================================================================================

    // Edit Client
    private void editClient() {
        // ClientActivity receives the same id this screen was opened with; the edited data is read
        // back in the next onResume.
        try {
            Intent intent = new Intent(context, ClientActivity.class);
            intent.putExtra(Tools.INTENT_ID_CLIENTE, idCliente);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    // Full report
    private void fullReport() {
        // ReportActivity builds the full report from the client id alone.
        try {
            Intent intent = new Intent(context, ReportActivity.class);
            intent.putExtra(Tools.INTENT_ID_CLIENTE, idCliente);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    // Delete Client
    private void deleteClient() {
        try {
            // The client's name heads the confirmation text so the user sees which record will be
            // removed.
            String message = (cliente.getNombre() + "\n\n" + getString(R.string.alert_delete_client));
            String title = getString(R.string.delete);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion happens only on the positive button and uses the id from the loaded
                    // record; on success the screen closes through back(), otherwise it stays open
                    // with an error toast.
                    if (databaseHandler.deleteClient(Tools.ID_USER, cliente.getIdCliente())) {
                        Tools.toast(context, getString(R.string.delete_ok));
                        back();
                    } else {
                        Tools.toast(context, getString(R.string.delete_error));
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                // The cancel button has no action of its own; the dialog simply closes.
                public void onClick(DialogInterface dialog, int which) { }
            });
            builder.show();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    // Back
    private void back() {
        // finish is passed as a callback, so whether the activity closes right away or after an ad
        // is decided by InterstitialAdManager under the counter key given here.
        try {
            // Pantalla completa MillionExit — puede mostrar un anuncio y luego cierra la Activity
            InterstitialAdManager.tryToShowAdMillionExit(this,
                getString(R.string.ads_interstitial_full_screen),
                "COUNTER_DETAIL_COBRANZA",
                this::finish);
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    // Información de la Cobranza
    private void editCobranza(String idCobranza) {
        try {
            Intent intent;

            // A non-empty id opens the detail of an existing entry; an empty id, as sent by the
            // floating button, opens the creation screen.
            if (idCobranza.length() > 0) {
                intent = new Intent(context, DetailCobranzaActivity.class);
            } else {
                intent = new Intent(context, CobranzaActivity.class);
            }
            // Both screens get the client id and the entry id; for a new entry the entry id is the
            // empty string.
            intent.putExtra(Tools.INTENT_ID_CLIENTE, cliente.getIdCliente());
            intent.putExtra(Tools.INTENT_ID_COBRANZA, idCobranza);

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    // Lista de Cobranzas
    private void loadCobranzas() {
        try {
            // Oculta los elementos
            rvNoCobranza.setVisibility(View.GONE);
            rvCobranzas.setVisibility(View.GONE);

            // Procesando información
            final ProgressDialog progressDialog = ProgressDialog.show(context, getString(R.string.cobranza), getString(R.string.procesando_info), false, false);
            // The database query runs off the main thread; only the finally block touches views,
            // and it does so through runOnUiThread.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Obtiene la información de las Cobranzas
                        cobranzas = databaseHandler.getInfoCobranzas(Tools.ID_USER, idCliente);
                    } catch (Exception e) {
                        // Views and toasts must be handled on the main thread, so the error toast
                        // is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tools.toastError(context);
                            }
                        });
                    } finally {
                        // UI
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The dialog is closed in the finally path so it goes away whether
                                // the query succeeded or threw.
                                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                                // If the query threw, cobranzas was not reassigned and keeps its
                                // previous value, which is null on the first load and so shows the
                                // placeholder.
                                if (cobranzas != null) {
                                    rvNoCobranza.setVisibility(View.GONE);
                                    rvCobranzas.setVisibility(View.VISIBLE);

                                    // A new adapter is built on each load, which is why
                                    // ordenarCobranza, which needs this adapter, can only sort
                                    // after this point.
                                    cobranzaAdapter = new InfoCobranzaAdapter(context, cobranzas);
                                    rvCobranzas.setAdapter(cobranzaAdapter);
                                    cobranzaAdapter.setOnItemClickListener(onItemClickListener);
                                } else {
                                    rvNoCobranza.setVisibility(View.VISIBLE);
                                    rvCobranzas.setVisibility(View.GONE);
                                }
                                // This runs after the adapter is attached, so the stored order is
                                // applied to the spinner and the list once ordenarCobranza has an
                                // adapter and a list to sort.
                                setOrdenCobranza();
                            }
                        });
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    // Listener de las cobranzas
    CobranzaAdapter.OnItemClickListener onItemClickListener = new CobranzaAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position is used directly as an index into cobranzas, so the list must not be
            // reordered or replaced without notifying the adapter.
            InfoCobranza cobranza = cobranzas.get(position);
            editCobranza(cobranza.getIdCobranza());
        }
    };

    // Llamar a cliente
    private void checkCallClient() {
        try {
            String phone = cliente.getTelefono();
            String cellphone = cliente.getCelular();

            // Error si no tiene teléfonos
            if (phone.length() == 0 && cellphone.length() == 0) {
                String message = getString(R.string.no_phone_info);
                Tools.showAlertDialog(context, message);
                return;
            }

            // Alert Dialog
            final ArrayList<String> options = new ArrayList<String>();
            ArrayList<Integer> icons = new ArrayList<Integer>();

            if (phone.length() > 0) {
                options.add(phone);
                icons.add(R.drawable.ic_action_call);
            }
            if (cellphone.length() > 0) {
                options.add(cellphone);
                icons.add(R.drawable.ic_action_call_cellphone);
            }

            // Dialog
            String title = getString(R.string.call_to) + " " + cliente.getNombre();
            AlertDialogListAdapter adapter = new AlertDialogListAdapter(context, options, icons);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the row index in the adapter, which equals the index in options
                    // because the adapter was built from that list.
                    call(options.get(which));
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create();
            builder.show();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    // Llamar a cliente
    private void call(String phone) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // confirms the call and no call permission is needed.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    // Verificar si el dispositivo tiene teléfono o no
    private boolean isPhone() {
        // Any failure of the feature query counts as no telephony, which hides the call option.
        boolean result = false;
        try {
            result = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        } catch (Exception e) { }
        return  result;
    }

    // Ordenar Cobranzas
    private void setOrdenCobranza() {
        try {
            // With no stored option the list defaults to A–Z ordering.
            int currentCobranzaOrder = Tools.getIntPreference(context, Tools.STORAGE_COBRANZAS_ORDER_OPTION, Tools.ORDER_A_Z);
            // Translates the stored constant back to a spinner position; the reverse mapping lives
            // in the spinner listener.
            if (currentCobranzaOrder == Tools.ORDER_A_Z) spinnerOrderCobranza.setSelection(0);
            if (currentCobranzaOrder == Tools.ORDER_Z_A) spinnerOrderCobranza.setSelection(1);
            if (currentCobranzaOrder == Tools.ORDER_MAYOR_PRECIO_MENOR_PRECIO) spinnerOrderCobranza.setSelection(2);
            if (currentCobranzaOrder == Tools.ORDER_MENOR_PRECIO_MAYOR_PRECIO) spinnerOrderCobranza.setSelection(3);
            // Selecting the position already shown calls no listener, so the reloaded list is sorted here.
            ordenarCobranza(currentCobranzaOrder);
        } catch (Exception e) {
            // On any error the spinner falls back to the first position, A–Z.
            spinnerOrderCobranza.setSelection(0);
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Sorts the shared list in place by the given order constant, saves that constant as the
     * preference and refreshes the adapter.
     */
    private void ordenarCobranza(final int order) {
        try {
            // With no adapter or no entries there is nothing to show, so the method returns before
            // saving the preference; this protects the stored choice from selections made before
            // loading.
            if (cobranzaAdapter == null) return;
            if (cobranzas == null) return;
            if(cobranzas.size() == 0) return;

            // Guarda la preferencia
            Tools.setIntPreference(context, Tools.STORAGE_COBRANZAS_ORDER_OPTION, order);

            // Ordena las cobranzas
            if (order == Tools.ORDER_A_Z) {
                // Names are split into base letters and accent marks by NFD and the non-ASCII
                // marks are dropped, so accents do not push a name out of place: "Ángel" becomes
                // "Angel" and sorts before "Beto". String.compareTo stays case-sensitive, so
                // "angel" (97) would sort after "Beto" (66).
                Collections.sort(cobranzas, new Comparator<InfoCobranza>() {
                    @Override
                    public int compare(InfoCobranza cobranza1, InfoCobranza cobranza2) {
                        String nombre1 = cobranza1.getNombre();
                        String nombre2 = cobranza2.getNombre();
                        nombre1 = Normalizer.normalize(nombre1, Normalizer.Form.NFD);
                        nombre1 = nombre1.replaceAll("[^\\p{ASCII}]", "");
                        nombre2 = Normalizer.normalize(nombre2, Normalizer.Form.NFD);
                        nombre2 = nombre2.replaceAll("[^\\p{ASCII}]", "");
                        return nombre1.compareTo(nombre2);
                    }
                });
            }
            if (order == Tools.ORDER_Z_A) {
                // Same accent stripping as A–Z, with the arguments of compareTo swapped to reverse
                // the order.
                Collections.sort(cobranzas, new Comparator<InfoCobranza>() {
                    @Override
                    public int compare(InfoCobranza cobranza1, InfoCobranza cobranza2) {
                        String nombre1 = cobranza1.getNombre();
                        String nombre2 = cobranza2.getNombre();
                        nombre1 = Normalizer.normalize(nombre1, Normalizer.Form.NFD);
                        nombre1 = nombre1.replaceAll("[^\\p{ASCII}]", "");
                        nombre2 = Normalizer.normalize(nombre2, Normalizer.Form.NFD);
                        nombre2 = nombre2.replaceAll("[^\\p{ASCII}]", "");
                        return nombre2.compareTo(nombre1);
                    }
                });
            }
            if (order == Tools.ORDER_MAYOR_PRECIO_MENOR_PRECIO) {
                // Prices are stored as strings and parsed on each comparison; swapping precio2 and
                // precio1 in Double.compare gives highest first, so "150.5" comes before "20". If
                // either value fails to parse the pair counts as equal.
                Collections.sort(cobranzas, new Comparator<InfoCobranza>() {
                    @Override
                    public int compare(InfoCobranza cobranza1, InfoCobranza cobranza2) {
                        try {
                            double precio1 = Double.valueOf(cobranza1.getPrecio());
                            double precio2 = Double.valueOf(cobranza2.getPrecio());
                            return Double.compare(precio2, precio1);
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
            }
            if (order == Tools.ORDER_MENOR_PRECIO_MAYOR_PRECIO) {
                // Same parsing as the descending case but with the arguments in natural order, so
                // "20" comes before "150.5"; unparseable prices again compare as equal.
                Collections.sort(cobranzas, new Comparator<InfoCobranza>() {
                    @Override
                    public int compare(InfoCobranza cobranza1, InfoCobranza cobranza2) {
                        try {
                            double precio1 = Double.valueOf(cobranza1.getPrecio());
                            double precio2 = Double.valueOf(cobranza2.getPrecio());
                            return Double.compare(precio1, precio2);
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
            }

            // Actualiza el adaptador
            cobranzaAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure leaves the list in whatever order it had reached and reports the
            // message.
            Tools.toast(context, e.getMessage());
        }
    }

    // ================================================================================================================

    @Override
    public void onPause() {
        // No extra work on pause; the data is rebuilt on the next onResume through loadCobranzas.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // No extra cleanup beyond the framework call.
        super.onDestroy();
    }

}
