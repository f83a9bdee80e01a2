/*
 * Lists the current user's folders (Carpeta) in a single-column list, reloading them from
 * DatabaseHandler on every resume. Loading runs on a background thread that fills the shared list
 * field and then hands control back to the UI thread through showCarpetas, which switches between
 * the loading, empty and list panels. The floating button and the item click both open another
 * screen and pass the folder id through the "storage_carpeta_id" string preference rather than an
 * intent extra. The button writes an empty id there and the item click writes the tapped folder's
 * id.
 */
package com.lordavan.cobranzadigital.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.activities.BasicFragmentActivity;
import com.lordavan.cobranzadigital.activities.CarpetaHomeActivity;
import com.lordavan.cobranzadigital.data.Carpeta;
import com.lordavan.cobranzadigital.data.CarpetasListAdapter;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

/**
 * Acts as the adapter's click callback, so item taps arrive in carpetaClickListener without a
 * separate listener object.
 */
public class CarpetasClientesFragment extends Fragment implements CarpetasListAdapter.CarpetaClickListener {

    private Context context;
    private DatabaseHandler databaseHandler;
    private Gson gson;

    private Toolbar toolbar;
    private RelativeLayout relLoading, relEmpty;
    private FloatingActionButton fab;
    private RecyclerView rvList;

    private StaggeredGridLayoutManager layoutManager;
    private CarpetasListAdapter adapter;
    /**
     * Written by the loader thread and read on the UI thread in showCarpetas. It stays null until
     * the first load finishes.
     */
    private ArrayList<Carpeta> list;

    public CarpetasClientesFragment() {
        // Required empty public constructor
    }

    public static CarpetasClientesFragment newInstance() {
        return new CarpetasClientesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context, database handler, Gson and adapter are created once per fragment instance, so
        // they survive view recreation. onCreateView can attach the adapter because it already
        // exists.
        context = getContext();
        databaseHandler = new DatabaseHandler(context);
        gson = new Gson();
        adapter = new CarpetasListAdapter(context, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_carpetas_clientes, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbarCarpetas);
        relLoading = (RelativeLayout) view.findViewById(R.id.relCarpetaLoading);
        relEmpty = (RelativeLayout) view.findViewById(R.id.relCarpetaEmptyList);
        rvList = (RecyclerView) view.findViewById(R.id.rvCarpetas);
        fab = (FloatingActionButton) view.findViewById(R.id.fabAddCarpeta);

        toolbar.setTitle(R.string.clientes_title_carpetas);
        // One span with vertical orientation makes the staggered grid behave as a plain
        // single-column list.
        int rows = 1;
        int orientation = StaggeredGridLayoutManager.VERTICAL;
        layoutManager = new StaggeredGridLayoutManager(rows, orientation);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(adapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCarpeta();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes folders added or edited on the screens opened from here
        // appear on return.
        loadCarpetas();
    }

    private void loadCarpetas(){
        try{
            // Resets the panels so that only the loading panel shows. showCarpetas later hides it
            // and reveals exactly one of the empty or list views.
            relLoading.setVisibility(View.GONE);
            relEmpty.setVisibility(View.GONE);
            rvList.setVisibility(View.GONE);
            relLoading.setVisibility(View.VISIBLE);

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try{
                        // Any exception from the query becomes an empty list, so the user sees the
                        // empty panel instead of an endless loading indicator.
                        list = databaseHandler.getListaCarpetas(Tools.ID_USER);
                    }catch (Exception ex){
                        list = new ArrayList<>();
                    }finally {
                        // The finally block runs on success and failure alike. If the fragment was
                        // detached meanwhile, getActivity is null, the result is dropped, and the
                        // next resume loads again.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCarpetas();
                                }
                            });
                        }
                    }
                }
            };
            thread.start();

        }catch (Exception ex){
            Tools.toastError(context);
        }
    }

    private void showCarpetas(){
        try{
            relLoading.setVisibility(View.GONE);

            // Guards against a query returning null, so the size check below cannot throw.
            if(list == null){
                list = new ArrayList<>();
            }
            adapter.setList(list);

            if(list.size() == 0){
                relEmpty.setVisibility(View.VISIBLE);
            }else{
                rvList.setVisibility(View.VISIBLE);
            }

        }catch (Exception ex){
            Tools.toastError(context);
        }
    }

    private void addNewCarpeta(){
        try{
            // Writes an empty id under the same key that carpetaClickListener fills, replacing any
            // id left from an earlier selection before the new-folder screen opens.
            Tools.setStringPreference(context, "storage_carpeta_id", "");

            Intent intent = new Intent(context, BasicFragmentActivity.class);
            intent.putExtra(Tools.INTENT_FRAGMENT_TITLE, context.getString(R.string.nueva_carpeta));
            intent.putExtra(Tools.INTENT_FRAGMENT_ID, Tools.ID_FRAGMENT_EDICION_CARPETA);
            startActivity(intent);

            // The slide transition is applied only while the fragment is attached, because
            // getActivity returns null otherwise.
            if (getActivity() != null) {
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }catch (Exception ex){
            Tools.toastError(context);
        }
    }

    @Override
    public void carpetaClickListener(Carpeta carpeta) {
        try{
            // The selected id travels only through this preference; the started activity receives
            // no extras.
            Tools.setStringPreference(context, "storage_carpeta_id", carpeta.getIdCarpeta());

            Intent intent = new Intent(context, CarpetaHomeActivity.class);
            startActivity(intent);
        }catch (Exception ex){
            Tools.toastError(context);
        }
    }
}
