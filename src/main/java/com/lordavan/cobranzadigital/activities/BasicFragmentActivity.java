/*
 * Shows one fragment inside frameBasicFragment, picked by the integer id read from the launching
 * intent's extras under Tools.INTENT_FRAGMENT_ID. onCreate reads the id, sets up and hides the
 * action bar, then calls loadFragment, which maps the id to a fragment instance. Only the folder
 * edit id is mapped, so any other id leaves the frame empty.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.fragments.CarpetaEditFragment;
import com.lordavan.cobranzadigital.utils.Tools;

/**
 * Hosts a single fragment chosen by the fragment id passed in the intent extras.
 */
public class BasicFragmentActivity extends AppCompatActivity {

    // Context.
    private Context context; // reference to this activity context instance.
    private String title = "";
    /**
     * Zero means no id was supplied, because getInt falls back to 0 when the extra is missing.
     */
    private int fragmentId = 0;


    // Basic lifecycle activity ------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_fragment);
        context = this;
        Bundle dataExtras = this.getIntent().getExtras();
        if (dataExtras != null) {
            fragmentId = dataExtras.getInt(Tools.INTENT_FRAGMENT_ID, 0);
        }
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().hide();
        // finish only schedules closing, so loadFragment still runs afterwards. With id 0 the
        // switch reaches default and nothing is committed.
        if (fragmentId == 0) finish();
        loadFragment();
    }

    // manage menu taps ------------------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate. Tapping it closes the activity
        // instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Class specific logic ----------------------------------------------------------------------------------------------------------------------------------------------------//

    private void loadFragment() {
        try {
            Fragment fragmentInstance = null;
            switch (fragmentId) {
                // folder edit screen
                case Tools.ID_FRAGMENT_EDICION_CARPETA:
                    fragmentInstance = CarpetaEditFragment.newInstance();
                    break;
                default:
                    break;
            }
            // An unmapped id leaves fragmentInstance null, so no transaction is started.
            if (fragmentInstance != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frameBasicFragment, fragmentInstance).commit();
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

}
