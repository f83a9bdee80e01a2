/*
 * Shows the privacy policy screen with an up button that closes it. The screen's button opens the
 * privacy_url string resource with an ACTION_VIEW intent, and any failure becomes a toast.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

/**
 * Shows the privacy policy text; its button opens the full policy page in the browser.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    private Context context;
    private Button btnPrivacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Kept for the toasts in back and openUrl.
        context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.privacy_policy));

        // The button launches the policy address stored in resources.
        btnPrivacyPolicy = (Button) findViewById(R.id.btnPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getString(R.string.privacy_url));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void back() {
        try {
            // Finishing returns to the screen that opened this one.
            finish();
        } catch (Exception ex) {
            Tools.toast(context, ex.getMessage());
        }
    }

    // No browser, or a bad URL, only toasts.
    private void openUrl(String url) {
        try {
            // Uri.parse does not check the address; an unusable one fails at startActivity and is
            // caught below.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception ex) {
            Tools.toast(context, ex.getMessage());
        }
    }
}
