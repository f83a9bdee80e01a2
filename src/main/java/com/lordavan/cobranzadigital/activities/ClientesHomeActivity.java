/*
 * Top-level clients screen with three bottom navigation tabs: the full client list, client folders
 * and a collections dashboard. Each tab swaps a new fragment into fragmentContainerClientes and
 * sets a matching action bar title. onCreate shows the client list first. Leaving through the Up
 * arrow goes through InterstitialAdManager, which receives finish as the callback to run.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.fragments.CarpetasClientesFragment;
import com.lordavan.cobranzadigital.fragments.ClientesListFragment;
import com.lordavan.cobranzadigital.fragments.ReporteCobrosFragment;
import com.lordavan.cobranzadigital.utils.InterstitialAdManager;
import com.lordavan.cobranzadigital.utils.Tools;

public class ClientesHomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    // Context.
    private Context context; // reference to this activity context instance.

    // Data.
    private BottomNavigationView bottomNavClientes;


    // Basic lifecycle activity ------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_home);
        getSupportActionBar().setTitle(R.string.clients);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        bottomNavClientes = (BottomNavigationView) findViewById(R.id.bottomNavClientes);
        bottomNavClientes.setOnNavigationItemSelectedListener(this);
        // The title was already set to the clients text above, which matches this first fragment.
        loadFragment(ClientesListFragment.newInstance());
    }

    // manage menu taps ------------------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish is passed as a method reference instead of being called here, so the activity
            // closes only when the ad manager invokes it. The ad unit string and the counter key
            // are handed over unchanged.
            InterstitialAdManager.tryToShowAdMillionExit(ClientesHomeActivity.this,
                    getString(R.string.ads_interstitial_full_screen), "COUNTER_DETAIL_COBRANZA",
                    this::finish);
            return true;
        }
        // The system back button does not pass through this method, so only the Up arrow goes
        // through the ad manager.
        return super.onOptionsItemSelected(item);
    }

    // Class specific logic ----------------------------------------------------------------------------------------------------------------------------------------------------//

    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainerClientes, fragment).commit();
                return true;
            } catch (Exception e) {
                Tools.toastError(context);
                return false;
            }
        }
        return false;
    }

    /**
     * The title is set before the commit, so it changes even if loadFragment fails. A false return
     * leaves the previous tab selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tab_clientes_all:
                getSupportActionBar().setTitle(R.string.clients);
                return loadFragment(ClientesListFragment.newInstance());
            case R.id.tab_clientes_carpetas:
                getSupportActionBar().setTitle(R.string.clientes_title_carpetas);
                return loadFragment(CarpetasClientesFragment.newInstance());
            case R.id.tab_clientes_dashboard:
                getSupportActionBar().setTitle(R.string.tab_dashboard);
                return loadFragment(ReporteCobrosFragment.newInstance());
            default:
                return false;
        }
    }
}
