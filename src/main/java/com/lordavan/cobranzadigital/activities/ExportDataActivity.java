/*
 * Shows the export options screen. Its one button opens ExportExcelFileActivity with a
 * slide-in-from-right transition, and the up arrow in the action bar closes the screen.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

public class ExportDataActivity extends AppCompatActivity {

    private Button btnExcelFile;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_data);

        context=this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.export_data));

        btnExcelFile=(Button) findViewById(R.id.btnExcelFile);

        btnExcelFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context, ExportExcelFileActivity.class);
                startActivity(i);
                // Called right after startActivity so that these enter and exit animations replace
                // the default transition for this launch.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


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
     * Used by the up arrow. An exception thrown by finish is shown as a toast with its message.
     */
    private void back(){
        try {
            finish();
        } catch (Exception e){
            Tools.toast(context,e.getMessage());
        }
    }
}
