/*
 * Shows the notes for Tools.ID_USER in a staggered grid and opens EditarNotaActivity, either from
 * the floating button or from a tapped note card. Every onResume calls loadNotas. That method
 * attaches the adapter once, hides both the grid and the empty panel, and shows a blocking
 * progress dialog. A worker thread then fills the adapter from DatabaseHandler, dismisses the
 * dialog and posts uiVisibility to the UI thread. uiVisibility picks the grid or the empty panel
 * by item count and refreshes the adapter.
 */
package com.lordavan.cobranzadigital.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.Nota;
import com.lordavan.cobranzadigital.data.NotaAdapter;
import com.lordavan.cobranzadigital.utils.ItemOffsetDecoration;
import com.lordavan.cobranzadigital.utils.Tools;

public class NotasHomeActivity extends AppCompatActivity implements NotaAdapter.ClickListener {

    //region Fields
    private FloatingActionButton fab;
    private Context context;
    private DatabaseHandler databaseHandler;
    private  RecyclerView recyclerView;
    private RelativeLayout rlEmpty;
    private NotaAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    //endregion

    //region OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notas_home);
        context=this;
        this.databaseHandler=new DatabaseHandler(context);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.notas));

        recyclerView=findViewById(R.id.rvNotas);
        rlEmpty=findViewById(R.id.rlNoNotas);
        fab = findViewById(R.id.fabAddNota);

        // The column count comes from Tools.getColumns, and the staggered grid stacks the cards
        // vertically in that many columns.
        int numColumns= Tools.getColumns(this,context);
        layoutManager=new StaggeredGridLayoutManager(numColumns, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(context, R.dimen.grid_margin);
        recyclerView.addItemDecoration(itemDecoration);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, EditarNotaActivity.class);
                // An empty string is sent as the note id, whereas onClickListener sends the id of
                // an existing note.
                i.putExtra(Tools.INTENT_ID_NOTA,"");
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen
        // through back.
        if(id == android.R.id.home){
            back();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Back
    private void back(){
        try{
            finish();
        }
        catch(Exception ex){
            Tools.toastError(context);
        }
    }

    /**
     * The notes are reloaded on every resume, not just on creation, so the grid reflects whatever
     * happened while another screen was on top.
     */
    @Override
    protected void onResume() {
        try{
            super.onResume();

            loadNotas();

        }
        catch(Exception ex){
            Tools.toastError(context);
        }
    }
    //endregion

    //region Private Methods
    private void loadNotas(){
        try{
            // Both views stay hidden while loading, so neither the old list nor the empty panel
            // shows until uiVisibility decides.
            rlEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            // The adapter is created once and reused on later resumes, which only replace its
            // list.
            if(adapter==null){
                adapter=new NotaAdapter(context,this);
                recyclerView.setAdapter(adapter);
            }

            // The dialog is indeterminate and not cancelable, so it blocks the screen until the
            // worker thread dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(context,getString(R.string.notas),getString(R.string.loading_notas), false,false);


            new Thread(){
                public void run(){
                    try{
                        // The list is set from the worker thread without notifying the adapter.
                        // notifyDataSetChanged runs later on the UI thread in uiVisibility. If the
                        // query throws, the exception is discarded and the previous list stays.
                        adapter.setList(databaseHandler.getNotasOrdenFechaModif(Tools.ID_USER));
                    }
                    catch(Exception ex){
                    }
                    finally {
                        try{
                            if(progressDialog!=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                        catch (Exception ex){

                        }
                        // This sits in finally, so the visibility update runs whether or not the
                        // load succeeded.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uiVisibility();
                            }
                        });
                    }
                }
            }.start();




        }
        catch(Exception ex){
            Tools.toastError(context);
        }
    }

    /**
     * NotaAdapter calls this when a note is tapped, and the editor opens with that note's id.
     */
    @Override
    public void onClickListener(Nota nota) {
        try{
           Intent i = new Intent(context,EditarNotaActivity.class);
           i.putExtra(Tools.INTENT_ID_NOTA,nota.getIdNota());
           startActivity(i);
           overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
        catch(Exception ex){
            Tools.toastError(context);
        }
    }

    private void uiVisibility(){
        try{
            rlEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            // For example, zero notes shows only rlEmpty and three notes shows only the grid.
            if(adapter.getItemCount()>0){
                recyclerView.setVisibility(View.VISIBLE);
            }
            else{
                rlEmpty.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
        }
        catch(Exception ex){
            Tools.toastError(context);
        }
    }

    //endregion
}
