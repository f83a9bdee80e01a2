/*
 * Lists the notifications returned by NotificacionesTask and opens the matching collection detail
 * when one is tapped. The list is grouped by type, and within a type the latest overdue collection
 * date comes first. Each resume shows the loading panel and runs a new task. The task answers
 * through getNotificacionesTaskResponse, which hides the loading panel, shows either the empty
 * panel or the list, and puts the count in the title. Leaving through the up arrow goes through
 * InterstitialAdManager, which is handed finish as the callback to run.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lordavan.cobranzadigital.App;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Notificacion;
import com.lordavan.cobranzadigital.data.NotificacionAdapter;
import com.lordavan.cobranzadigital.tasks.NotificacionesTask;
import com.lordavan.cobranzadigital.utils.InterstitialAdManager;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotificacionesActivity extends AppCompatActivity implements NotificacionesTask.NotificacionesTaskResponse, NotificacionAdapter.NotificacionAdapterOnClick {

    //Region Fields

    private Context context;
    private App app;
    private RelativeLayout relativeLoading;
    private RelativeLayout relativeEmpty;
    private RecyclerView rvNotificaciones;
    private NotificacionesTask notificacionesTask;
    private NotificacionAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;

    //endregion

    //Region Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
        context=this;
        app=(App) getApplication();
        getSupportActionBar().setTitle(getString(R.string.notificaciones));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        relativeLoading=findViewById(R.id.relativeLoading);
        relativeEmpty=findViewById(R.id.relativeEmpty);
        rvNotificaciones=findViewById(R.id.rvNotificaciones);

        // All three panels start hidden; loadNotificaciones and the task response decide which one
        // shows.
        relativeLoading.setVisibility(View.GONE);
        relativeEmpty.setVisibility(View.GONE);
        rvNotificaciones.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadNotificaciones();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            back();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //Region Events

    private void back(){
        try{
            // finish is passed as a callback instead of being called directly, so the activity
            // closes only when InterstitialAdManager invokes it.
            InterstitialAdManager.tryToShowAdMillionExit(this, getString(R.string.ads_interstitial_full_screen), "COUNTER_DETAIL_COBRANZA", () -> {
                finish();
            });
        }
        catch(Exception ex){
            // Unlike the other handlers here, this one shows the exception message rather than the
            // generic error toast.
            Tools.toast(context,ex.getMessage());
        }
    }

    //endregion

    //Region Load Data

    private void loadNotificaciones() {
        try{
            // The single-column layout manager and the adapter are built only on the first load
            // and reused afterwards.
            if(this.adapter==null){
                this.layoutManager=new StaggeredGridLayoutManager(1, RecyclerView.VERTICAL);
                this.rvNotificaciones.setLayoutManager(this.layoutManager);

                this.adapter=new NotificacionAdapter(context,this);
                this.rvNotificaciones.setAdapter(this.adapter);
            }

            relativeLoading.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.GONE);
            rvNotificaciones.setVisibility(View.GONE);

            // Only the loading panel is visible while the task runs, until
            // getNotificacionesTaskResponse replaces it.
            relativeLoading.setVisibility(View.VISIBLE);

            // A new task object is created on every load, and it replaces the reference to the
            // previous one.
            this.notificacionesTask =new NotificacionesTask(context,this);
            this.notificacionesTask.execute();


        }
        catch (Exception ex){
            Tools.toastError(context);
        }
    }

    //endregion

    //region Override Events

    @Override
    public void getNotificacionesTaskResponse(ArrayList<Notificacion> notificaciones) {
        try{
            relativeLoading.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.GONE);
            rvNotificaciones.setVisibility(View.GONE);

            // A null result is treated as an empty list, so the empty panel shows and the plain
            // title is restored.
            if(notificaciones == null){
                notificaciones = new ArrayList<Notificacion>();
            }

            int count = notificaciones.size();

            if(count == 0){
                getSupportActionBar().setTitle(context.getString(R.string.notificaciones));
                relativeEmpty.setVisibility(View.VISIBLE);
            }
            else{
                // With four notifications, the title becomes the notificaciones string followed by
                // " (4)".
                String text = context.getString(R.string.notificaciones) + " (" + String.valueOf(count) + ")";
                getSupportActionBar().setTitle(text);

                rvNotificaciones.setVisibility(View.VISIBLE);

                // The first sort orders by overdue date, descending, because o2's parsed date is
                // compared against o1's.
                Collections.sort(notificaciones, new Comparator<Notificacion>() {
                    @Override
                    public int compare(Notificacion o1, Notificacion o2) {
                        return Tools.getDateTime(o2.getFechaCobroVencido()).compareTo(Tools.getDateTime(o1.getFechaCobroVencido()));
                    }
                });

                // Collections.sort is stable, so sorting by tipo ascending keeps the previous date
                // order within each tipo. For example, A (tipo 1, day 5), B (tipo 2, day 9) and C
                // (tipo 1, day 7) end up as C, A, B.
                Collections.sort(notificaciones, new Comparator<Notificacion>() {
                    @Override
                    public int compare(Notificacion o1, Notificacion o2) {
                        return o1.getTipo().compareTo(o2.getTipo());
                    }
                });

                // The adapter list is replaced only when notifications exist; in the empty case
                // the old list stays but the RecyclerView is hidden.
                this.adapter.setList(notificaciones);


            }

            for(Notificacion notificacion: notificaciones){
            }
        }
        catch(Exception ex){
            Tools.toastError(context);
        }
    }

    /**
     * NotificacionAdapter calls this on a tap, and both the client id and the collection id are
     * passed to DetailCobranzaActivity.
     */
    @Override
    public void onNotificacionClickItem(Notificacion notificacion) {
        try{
            Intent i = new Intent(context, DetailCobranzaActivity.class);
            i.putExtra(Tools.INTENT_ID_CLIENTE,notificacion.getIdCliente());
            i.putExtra(Tools.INTENT_ID_COBRANZA,notificacion.getIdCobranza());
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
        catch(Exception ex){
            Tools.toastError(context);
        }
    }

    //endregion




}
