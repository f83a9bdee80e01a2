/*
 * Shows the app's version, a list of third-party license entries and a privacy policy button.
 * onCreate binds the views and wires each license TextView to displayInfo with a fixed dialog
 * title and asset file name, and the button opens PrivacyPolicyActivity. displayInfo reads the
 * chosen asset, renders it as HTML inside a dialog and reports any failure as a toast carrying the
 * exception message.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InfoActivity extends AppCompatActivity {

    private Context context;

    private TextView tvInfoVersion;
    /**
     * Each field is bound to the view id with the same name; the numbering runs from 01 to 11 with
     * no 05.
     */
    private TextView license01, license02, license03, license04, license06, license07, license08,
                     license09, license10, license11;
    private Button btnPrivacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.info));

        tvInfoVersion = (TextView) findViewById(R.id.tvInfoVersion);
        license01 = (TextView) findViewById(R.id.license01);
        license02 = (TextView) findViewById(R.id.license02);
        license03 = (TextView) findViewById(R.id.license03);
        license04 = (TextView) findViewById(R.id.license04);
        license06 = (TextView) findViewById(R.id.license06);
        license07 = (TextView) findViewById(R.id.license07);
        license08 = (TextView) findViewById(R.id.license08);
        license09 = (TextView) findViewById(R.id.license09);
        license10 = (TextView) findViewById(R.id.license10);
        license11 = (TextView) findViewById(R.id.license11);

        // The label, one space, then whatever Tools.getVersion returns for this context.
        String version = getString(R.string.info_version) + " " + Tools.getVersion(context);
        tvInfoVersion.setText(version);

        // Every license listener follows the same pattern: a dialog title plus a file name that is
        // opened from the app's assets root.
        license01.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInfo("Butter Knife", "butter-knife.txt");
                    }
                }
        );

        license02.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInfo("ConvertWebViewToPdfDemo", "ConvertWebViewToPdfDemo.txt");
                    }
                }
        );

        license03.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInfo("CurrencyEditText", "CurrencyEditText.txt");
                    }
                }
        );

        license04.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInfo("Country Picker for Android", "CountryPickerForAndroid.txt");
                    }
                }
        );

        license06.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInfo("Joda-Time", "JodaTime.txt");
                    }
                }
        );

        license07.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInfo("ColorPicker", "ColorPicker.txt");
                    }
                }
        );

        license08.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInfo("PrimeCalendar", "PrimeCalendar.txt");
                    }
                }
        );

        license09.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInfo("PrimeDatePicker", "PrimeDatePicker.txt");
                    }
                }
        );

        license10.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInfo("Printooth", "Printooth.txt");
                    }
                }
        );

        license11.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInfo("Android Runtime Permission Library", "Permission.txt");
                    }
                }
        );


        // Bound separately from the license views; it opens the privacy policy screen with the
        // same slide animation used elsewhere in the app.
        btnPrivacyPolicy = (Button) findViewById(R.id.btnPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
        );
    }

    /**
     * Only the up arrow is handled here; every other item falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any failure while finishing is shown as a toast with the exception's own message.
     */
    private void back() {
        try {
            finish();
        } catch (Exception ex) {
            Tools.toast(context, ex.getMessage());
        }
    }

    /**
     * Reads the asset line by line as UTF-8 and appends lines with no separator between them, so a
     * blank line becomes one line separator and other line breaks are dropped. For example, the
     * lines "a", "b", "" and "c" give "ab" + separator + "c". Because the result is rendered as
     * HTML, the layout has to come from the markup in the file.
     */
    private void displayInfo(String title, String fileNameTXT) {
        String text = "";
        AssetManager assetManager = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder out = null;
        String receiveString = "";
        try {
            assetManager = getAssets();
            inputStream = assetManager.open(fileNameTXT);
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            out = new StringBuilder();
            while ( (receiveString = bufferedReader.readLine()) != null ) {
                if (receiveString.equals("")) {
                    out.append(System.getProperty("line.separator"));
                } else {
                    out.append(receiveString);
                }
            }
            inputStream.close();
            text = out.toString();

            // Inflated without a parent because the dialog supplies its own container through
            // setView.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_license, null);
            WebView webView = (WebView) view.findViewById(R.id.webView);
            // Renders the collected text as text/html in UTF-8 with a null base URL and no history
            // URL.
            webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title);
            builder.setView(view);
            // A null listener means the OK button just closes the dialog.
            builder.setPositiveButton(getResources().getString(R.string.ok), null);

            builder.create();
            builder.show();
        } catch (Exception ex) {
            Tools.toast(context, ex.getMessage());
        }
    }

}
