/*
 * Shows the order ID of a completed purchase, read from the launching intent's extras, and closes
 * when the action bar's up button is pressed.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

public class PurchaseAppReadyActivity extends AppCompatActivity {

    private Context context;
    private TextView lblOrderIdPurchase;
    /**
     * Defaults to empty, so the label reads "ID: " when the intent carries no extras or no
     * order-id key.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_app_ready);
        context = this;
        getSupportActionBar().setTitle(getString(R.string.version_pro));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            orderId = bundle.getString("intent-purchase-order-id", "");
        }

        lblOrderIdPurchase = (TextView) findViewById(R.id.lblOrderIdPurchase);
        lblOrderIdPurchase.setText("ID: " + orderId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the screen; if finishing throws, the exception message is shown as a toast instead.
     */
    private void back()
    {
        try {
            finish();
        }catch (Exception ex)
        {
            Tools.toast(context,ex.getMessage());
        }
    }
}
