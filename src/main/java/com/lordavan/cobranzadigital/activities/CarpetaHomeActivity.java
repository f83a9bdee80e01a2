/*
 * Shows a single client folder, whose id is read from the stored preference storage_carpeta_id. A
 * bottom navigation bar swaps the folder's client list and its edit screen in and out of
 * fragmentContainerCarpetaClientes. onCreate shows the client list first. onResume reloads the
 * folder from DatabaseHandler each time the activity comes to the foreground and closes the
 * activity when no folder is found.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Carpeta;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.fragments.CarpetaClientesSelectedFragment;
import com.lordavan.cobranzadigital.fragments.CarpetaEditFragment;
import com.lordavan.cobranzadigital.utils.Tools;

public class CarpetaHomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    // Context.
    private Context context; // reference to this activity context instance.
    /**
     * Stays empty when the preference is unset, and that empty id is still passed to getCarpeta.
     */
    private String idCarpeta = "";
    // Shared objects.
    private Carpeta carpeta;

    private BottomNavigationView bottomNavCarpeta;

    // Data.
    private DatabaseHandler databaseHandler;


    // Basic lifecycle activity ------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpeta_home);
        context = this;
        databaseHandler = new DatabaseHandler(context);
        idCarpeta = Tools.getStringPreference(context, "storage_carpeta_id", "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().hide();
        bottomNavCarpeta = (BottomNavigationView) findViewById(R.id.bottomNavCarpeta);
        bottomNavCarpeta.setOnNavigationItemSelectedListener(this);
        loadFragment(CarpetaClientesSelectedFragment.newInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCarpeta();
    }

    /**
     * A null result from getCarpeta, for example when no folder matches idCarpeta, closes the
     * activity. It returns before the title is touched.
     */
    private void loadCarpeta() {
        try {
            carpeta = databaseHandler.getCarpeta(Tools.ID_USER, idCarpeta);
            if (carpeta == null) {
                finish();
                return;
            }
            getSupportActionBar().setTitle(carpeta.getTitle());
            // The subtitle is set only for a non-empty description. An empty one leaves any
            // subtitle set on an earlier resume in place.
            if (carpeta.getDescription().length() > 0) {
                getSupportActionBar().setSubtitle(carpeta.getDescription());
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    // manage menu taps ------------------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // Class specific logic ----------------------------------------------------------------------------------------------------------------------------------------------------//

    private boolean loadFragment(Fragment fragment) {
        // Returns true only when the replace transaction was committed, which tells the navigation
        // bar to mark the tapped tab as selected. A null fragment or a failing commit returns
        // false, so the tab selection does not change.
        if (fragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainerCarpetaClientes, fragment).commit();
                return true;
            } catch (Exception e) {
                Tools.toastError(context);
                return false;
            }
        }
        return false;
    }

    /**
     * Each tap builds a new fragment instance, and replace removes the one shown before. Unknown
     * item ids return false.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tab_carpeta_clientes:
                return loadFragment(CarpetaClientesSelectedFragment.newInstance());
            case R.id.tab_carpeta_editar:
                return loadFragment(CarpetaEditFragment.newInstance());
            default:
                return false;
        }
    }
}
