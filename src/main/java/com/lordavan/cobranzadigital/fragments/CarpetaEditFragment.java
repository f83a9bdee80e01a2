/*
 * Creates or edits a folder made of a name, a description and a set of checked clients. The folder
 * id comes from the "storage_carpeta_id" preference, and an empty id means a new folder, which
 * hides the delete button. onCreateView loads the folder and then loads all of the user's clients
 * on a worker thread. showClients checks the clients whose ids appear in the folder's stored JSON
 * array before handing the list to the adapter. The adapter calls back through updateCheckStatus
 * to refresh the selected count, and saveData writes the checked ids back as a JSON array.
 */
package com.lordavan.cobranzadigital.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.activities.CarpetaHomeActivity;
import com.lordavan.cobranzadigital.data.Carpeta;
import com.lordavan.cobranzadigital.data.CarpetaEditClientesListAdapter;
import com.lordavan.cobranzadigital.data.ClienteCarpeta;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

/**
 * Implements the adapter's callback, so toggling a client's check refreshes the selected-clients
 * counter.
 */
public class CarpetaEditFragment extends Fragment implements CarpetaEditClientesListAdapter.CarpetaEditClientesListAdapterInterface {

    private Context context;
    private DatabaseHandler databaseHandler;
    /**
     * Empty for a new folder until saveData assigns a generated id.
     */
    private String idCarpeta = "";
    private RelativeLayout relCarpetaEditLoading;
    private TextInputEditText inputCarpetaNombre;
    private TextInputEditText inputCarpetaDesc;
    private MaterialButton btnCarpetaDelete;
    private MaterialButton btnCarpetaSave;
    private RecyclerView rvCarpetaEditClientes;
    private StaggeredGridLayoutManager layoutManager;
    private CarpetaEditClientesListAdapter adapter;
    private ArrayList<ClienteCarpeta> clients;
    /**
     * Label prefix loaded from resources in onCreateView; updateDataList appends a space and the
     * count to it.
     */
    private String strClientesSelec = "";
    private TextView lblCarpetaClientesSelec;
    private RelativeLayout relCarpetaEditEmptyClients;
    /**
     * Recounted from zero on each check change.
     */
    private int countClientesChecked = 0;
    private Carpeta carpeta;
    private Gson gson;

    public static CarpetaEditFragment newInstance() {
        return new CarpetaEditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        databaseHandler = new DatabaseHandler(context);
        gson = new Gson();
        adapter = new CarpetaEditClientesListAdapter(context, this);

        // Read once in onCreate, so the fragment edits whichever folder was selected when it was
        // created.
        idCarpeta = Tools.getStringPreference(context, "storage_carpeta_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_carpeta_edit, container, false);

        btnCarpetaDelete = root.findViewById(R.id.btnCarpetaDelete);
        btnCarpetaSave = root.findViewById(R.id.btnCarpetaSave);

        inputCarpetaNombre = root.findViewById(R.id.inputCarpetaNombre);
        inputCarpetaDesc = root.findViewById(R.id.inputCarpetaDesc);

        lblCarpetaClientesSelec = root.findViewById(R.id.lblCarpetaClientesSelec);

        relCarpetaEditLoading = root.findViewById(R.id.relCarpetaEditLoading);
        relCarpetaEditEmptyClients = root.findViewById(R.id.relCarpetaEditEmptyClients);
        rvCarpetaEditClientes = root.findViewById(R.id.rvCarpetaEditClientes);
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rvCarpetaEditClientes.setLayoutManager(layoutManager);
        rvCarpetaEditClientes.setAdapter(adapter);

        strClientesSelec = context.getString(R.string.clientes_selec_carpeta);

        btnCarpetaDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarpetaEditFragment.this.deleteCarpeta();
            }
        });

        btnCarpetaSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarpetaEditFragment.this.saveData();
            }
        });

        // A new folder has nothing to delete; saveData later uses this button's visibility to tell
        // the new-folder case apart.
        if (idCarpeta.length() == 0) {
            btnCarpetaDelete.setVisibility(View.GONE);
        }

        // Loading starts here rather than in onResume, which does nothing extra, so the form is
        // filled once per view creation and not on every return to the screen.
        loadCarpeta();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadCarpeta() {
        try {
            carpeta = databaseHandler.getCarpeta(Tools.ID_USER, idCarpeta);

            // When no folder is found, as for a new one, the inputs stay empty but the client list
            // still loads.
            if (carpeta != null) {
                Tools.setValueEditText(inputCarpetaNombre, carpeta.getTitle());
                Tools.setValueEditText(inputCarpetaDesc, carpeta.getDescription());
            }

            loadClients();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    private void loadClients() {
        try {
            relCarpetaEditLoading.setVisibility(View.GONE);
            relCarpetaEditEmptyClients.setVisibility(View.GONE);
            rvCarpetaEditClientes.setVisibility(View.GONE);
            // All states are hidden, then only the loading view is shown until showClients picks
            // between the list and the empty view.
            relCarpetaEditLoading.setVisibility(View.VISIBLE);

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        clients = databaseHandler.getListaClientes(Tools.ID_USER);
                    } catch (Exception e) {
                        // The return does not skip the finally block, so the UI update still runs,
                        // here with an empty list.
                        clients = new ArrayList<>();
                        return;
                    } finally {
                        // Runs after both success and failure; it is skipped only when the
                        // fragment has no activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showClients();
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

    private void showClients() {
        try {
            relCarpetaEditLoading.setVisibility(View.GONE);

            if (clients == null) {
                clients = new ArrayList<>();
            }

            // Checks are applied only from a loaded folder; for a new folder no client is marked
            // here.
            if (carpeta != null) {
                // Obtenemos los IDs de la carpeta.
                String strListIdClientes = carpeta.getListIdClientes();
                if (strListIdClientes != null && strListIdClientes.length() > 0) {
                    JsonParser parser = new JsonParser();
                    JsonArray jsonList;
                    // The stored value must be a JSON array; otherwise the cast throws, and the
                    // catch shows an error toast without filling the adapter.
                    jsonList = (JsonArray) parser.parse(strListIdClientes);
                    if (jsonList != null) {
                        // Recorremos la carpeta y vemos si el cliente está dentro de ella, establecemos estado a activo y lo mantenemos en la carpeta.
                        int size = jsonList.size();
                        // Every stored id is compared with every client. Example: stored
                        // ["c1","c3"] with clients c1, c2 and c3 leaves c1 and c3 active and c2
                        // unchanged. Stored ids with no matching client are ignored, and because
                        // they never reach the adapter they are left out of the next save.
                        for (int i = 0; i < size; i++) {
                            String idCliente = jsonList.get(i).getAsString();
                            for (ClienteCarpeta currentClient : clients) {
                                if (currentClient.getIdCliente().equals(idCliente)) {
                                    currentClient.setActivo(true);
                                }
                            }
                        }
                    }
                }
            }

            adapter.setList(clients);

            // Exactly one of the empty view and the list is shown; loadClients hid both.
            if (clients.size() == 0) {
                relCarpetaEditEmptyClients.setVisibility(View.VISIBLE);
            } else {
                rvCarpetaEditClientes.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    @Override
    public void updateCheckStatus() {
        updateDataList();
    }

    /**
     * Counts the active items in the adapter's list; with 2 of 5 clients checked, the label shows
     * the prefix followed by " 2".
     */
    private void updateDataList() {
        try {
            countClientesChecked = 0;
            for (ClienteCarpeta item : adapter.getList()) {
                if (item.isActivo()) {
                    countClientesChecked++;
                }
            }
            lblCarpetaClientesSelec.setText(strClientesSelec + " " + countClientesChecked);
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Builds a JSON array of the active clients' ids, such as ["c1","c3"], in the format that
     * showClients and CarpetaClientesSelectedFragment parse. Any failure yields an empty array, so
     * the folder is saved with no clients.
     */
    private String getIdsClientes() {
        // Listado de IDs flaggeados como activos.
        JsonArray arrayIdClientes = new JsonArray();
        try {
            for (ClienteCarpeta item : adapter.getList()) {
                if (item.isActivo()) {
                    arrayIdClientes.add(item.getIdCliente());
                }
            }

            return gson.toJson(arrayIdClientes);
        } catch (Exception e) {
            return gson.toJson(new JsonArray());
        }
    }

    private void saveData() {
        try {
            // The name is required; the error is shown on the field and nothing is saved.
            if (inputCarpetaNombre.length() == 0) {
                inputCarpetaNombre.setError(context.getString(R.string.validation_carpeta_nombre));
                return;
            }

            if (idCarpeta.length() == 0) {
                // A new folder gets a generated id here, and the field keeps it, so a second save
                // reuses the same id instead of making another.
                idCarpeta = Tools.randomId();
            }

            // The creation and modification dates both get the current date on every save,
            // including edits of an existing folder.
            String dateNow = Tools.getDate();
            String strIdsClientes = getIdsClientes();

            Carpeta obj = new Carpeta();
            obj.setIdUser(Tools.ID_USER);
            obj.setIdCarpeta(idCarpeta);
            obj.setFechaAlta(dateNow);
            obj.setFechaModif(dateNow);
            obj.setTitle(Tools.getValueEditText(inputCarpetaNombre));
            obj.setDescription(Tools.getValueEditText(inputCarpetaDesc));
            // Color and image are always stored empty.
            obj.setColor("");
            obj.setImage("");
            obj.setListIdClientes(strIdsClientes);

            if (databaseHandler.saveCarpeta(obj)) {
                Tools.toast(context, context.getString(R.string.save_ok));

                // The delete button was hidden in onCreateView only for a new folder. So after a
                // new folder is saved, its id becomes the selected folder, this screen closes and
                // CarpetaHomeActivity opens. After editing an existing folder, the screen stays
                // open after the toast.
                if (!btnCarpetaDelete.isShown()) {
                    Tools.setStringPreference(context, "storage_carpeta_id", idCarpeta);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    Intent intent = new Intent(context, CarpetaHomeActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            } else {
                Tools.toast(context, context.getString(R.string.save_error));
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    private void deleteCarpeta() {
        try {
            String title = context.getString(R.string.delete_carpeta_ask);
            String message = context.getString(R.string.delete_carpeta_info);

            // The folder is deleted only when the user confirms; the negative button just closes
            // the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // On success the host activity closes; on failure it stays open and shows an
                    // error toast.
                    if (databaseHandler.deleteCarpeta(Tools.ID_USER, idCarpeta)) {
                        Tools.toast(context, context.getString(R.string.delete_carpeta_ok));
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        Tools.toast(context, context.getString(R.string.delete_carpeta_error));
                    }
                }
            });
            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }
}
