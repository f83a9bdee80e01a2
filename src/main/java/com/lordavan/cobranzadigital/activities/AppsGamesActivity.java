/*
 * Shows a screen of nine buttons, each of which opens one web address held in a string resource.
 * onCreate sets the action bar title and up arrow, looks up the buttons from the layout, and gives
 * each one a listener that reads its own address resource and passes it to openUrl. openUrl hands
 * the address to the system as a view intent, so whichever installed app handles that kind of
 * address opens it. The up arrow ends the screen through back.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

public class AppsGamesActivity extends AppCompatActivity {

    /**
     * Set in onCreate before any listener is attached, so the toast calls in back and openUrl
     * always have the activity to show their message on.
     */
    private Context context;

    /**
     * These stay null until the findViewById lookups in onCreate run, so the listeners can only be
     * attached after those lookups.
     */
    private MaterialButton btnReportesDigitales,
    btnPrecio,
    btnPieChart,
    btnFanMedia,
    btnDonMegahertz,
    btnSilverio,
    btnSuperFeria,
    btnTheLaunch,
    btnTortifun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they would find no
        // views.
        setContentView(R.layout.activity_apps_games);

        this.context = this;

        getSupportActionBar().setTitle(getString(R.string.apps_and_games));
        // The up arrow enabled here reaches onOptionsItemSelected with the id android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnReportesDigitales = (MaterialButton) findViewById(R.id.btnReportesDigitales);
        btnPrecio = (MaterialButton) findViewById(R.id.btnPrecio);
        btnPieChart = (MaterialButton) findViewById(R.id.btnPieChart);
        btnFanMedia = (MaterialButton) findViewById(R.id.btnFanMedia);
        btnDonMegahertz =  (MaterialButton) findViewById(R.id.btnDonMegahertz);
        btnSilverio = (MaterialButton) findViewById(R.id.btnSilverio);
        btnSuperFeria = (MaterialButton) findViewById(R.id.btnSuperFeria);
        btnTheLaunch = (MaterialButton) findViewById(R.id.btnTheLaunch);
        btnTortifun = (MaterialButton) findViewById(R.id.btnTortifun);

        // The listeners differ only in which string resource they read, and each reads it at tap
        // time, not when the listener is created.
        btnReportesDigitales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(getString(R.string.app_reportes_digitales_url));
            }
        });

        btnPrecio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(getString(R.string.app_precio_url));
            }
        });

        btnPieChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(getString(R.string.app_piechart_url));
            }
        });

        btnFanMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(getString(R.string.app_myfanmedia_url));
            }
        });

        btnDonMegahertz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(getString(R.string.game_donmegahertz_url));
            }
        });

        btnSilverio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(getString(R.string.game_silverio_url));
            }
        });

        btnSuperFeria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(getString(R.string.game_superferia_url));
            }
        });

        btnTheLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(getString(R.string.game_thelaunch_url));
            }
        });

        btnTortifun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(getString(R.string.game_tortifun_url));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; any other item is passed to the superclass, whose
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Closes this screen with finish; if that throws, the exception message is shown through
     * Tools.toast instead of the error propagating.
     */
    private void back() {
        try {
            finish();
        }
        catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Parses the address into a Uri and starts an ACTION_VIEW intent for it. If no installed app
     * can handle it, startActivity throws ActivityNotFoundException, and the catch turns that into
     * a toast with the exception message.
     */
    private void openUrl(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }

    }
}
