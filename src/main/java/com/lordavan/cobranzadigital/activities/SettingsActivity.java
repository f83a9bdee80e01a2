/*
 * Settings screen with three actions: choosing a country sets the app's currency in stored
 * preferences, deleting local data asks for confirmation before wiping the database, and a third
 * action opens the printer settings. The current-currency label is hidden in onCreate and then
 * shown by showSelectedCurrency only when a currency is stored. The country picker's callback
 * writes the preferences and calls showSelectedCurrency again, so the label updates at once.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.Tools;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.OnCountryPickerListener;

public class SettingsActivity extends AppCompatActivity {

    private Context context;
    private DatabaseHandler databaseHandler;
    private FrameLayout holderLocation;
    private FrameLayout holderDelete ;
    private TextView lblCurrencyActual;
    /**
     * Copied from preferences by showSelectedCurrency; an empty value means no currency has been
     * chosen.
     */
    private String selectedCurrency = "";
    private FrameLayout holderPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;
        databaseHandler = new DatabaseHandler(context);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings));
        holderLocation = (FrameLayout) findViewById(R.id.holderLocation);
        holderDelete= (FrameLayout) findViewById(R.id.holderDelete);
        lblCurrencyActual = (TextView) findViewById(R.id.lblCurrencyActual);
        holderPrinter = (FrameLayout) findViewById(R.id.holderPrinter);

        holderLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker();
            }
        });

        holderDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData();
            }
        });

        holderPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens printer settings on top of this screen; the override right after
                // startActivity makes the new screen slide in from the right.
                Intent intent = new Intent(context, PrinterSettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Hidden by default; showSelectedCurrency makes it visible only if a currency is stored.
        lblCurrencyActual.setVisibility(View.GONE);
        showSelectedCurrency();

    }

    private void showSelectedCurrency(){
        try{
            // Both preferences default to empty, so with nothing stored the label stays hidden.
            selectedCurrency = Tools.getStringPreference(context, Tools.STORAGE_APP_SELECTED_CURRENCY, "");
            String countryName = Tools.getStringPreference(context, Tools.STORAGE_APP_SELECTED_CURRENCY_COUNTRY, "");
            if(!selectedCurrency.equals("") && selectedCurrency.length() != 0){
                countryName = countryName.toUpperCase();
                // Example: currency "EUR" and country "Spain" give the currency_format_selected
                // text followed by " EUR (SPAIN)".
                String text = getResources().getString(R.string.currency_format_selected) + " " + selectedCurrency + " (" + countryName +")";
                lblCurrencyActual.setVisibility(View.VISIBLE);
                lblCurrencyActual.setText(text);
            }else{
                lblCurrencyActual.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            Tools.toast(context, "Error");
        }
    }

    /**
     * Asks before wiping data. Only the OK button calls deleteDatabase, then shows a confirmation
     * toast and closes the screen; Cancel does nothing beyond closing the dialog.
     */
    private void deleteData(){
        try{
            String message = getString(R.string.config_delete_data_alert);
            String title = getString(R.string.important);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                databaseHandler.deleteDatabase();
                Tools.toast(context, getString(R.string.config_delete_data_ok));
                back();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
        }catch (Exception ex){
            Tools.toast(context, ex.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void back(){
        try{
            finish();
        }catch (Exception ex){
            Tools.toast(context, ex.getMessage());
        }
    }

    /**
     * Shows the country picker dialog; picking a country stores its currency, name and code as
     * three separate preferences.
     */
    private void showCountryPicker(){
        try{
            CountryPicker picker = new CountryPicker.Builder()
                    .with(context)
                    .listener(new OnCountryPickerListener() {
                        @Override
                        public void onSelectCountry(Country country) {
                            // This local variable shadows the field; the field is refreshed when
                            // showSelectedCurrency rereads the preference.
                            String selectedCurrency = country.getCurrency();
                            String code = country.getCode();
                            String name = country.getName();

                            Tools.setStringPreference(context, Tools.STORAGE_APP_SELECTED_CURRENCY, selectedCurrency);
                            Tools.setStringPreference(context, Tools.STORAGE_APP_SELECTED_CURRENCY_COUNTRY, name);
                            Tools.setStringPreference(context, Tools.STORAGE_APP_SELECTED_CURRENCY_COUNTRY_CODE, code);
                            // Rereads the preferences just written, so the label shows the new
                            // choice without leaving the screen.
                            showSelectedCurrency();
                        }
                    })
					.build();
        picker.showDialog(getSupportFragmentManager());
        }catch (Exception ex){
            Tools.toast(context, "Error");
        }
    }

}
