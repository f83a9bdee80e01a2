/*
 * Shows the dashboard layout under an action bar that has a title and an up button; the up button
 * closes the screen.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

public class DashboardActivity extends AppCompatActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        this.context=this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.dashboard));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Finishes this activity so the previous screen on the back stack shows again; any exception
     * is reported with a generic error toast.
     */
    private void back() {
        try {
            this.finish();
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }



}
