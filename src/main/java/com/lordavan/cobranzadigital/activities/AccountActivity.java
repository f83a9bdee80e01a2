/*
 * Lets the user view and edit the account record for the id Tools.ID_USER, including an optional
 * company logo. onCreate binds the form fields and logo controls, then load reads the account
 * through DatabaseHandler, decodes its base64 logo into bitmapLogo and fills the EditTexts.
 * bitmapLogo is the shared logo state: load, the gallery result and the delete dialog all write
 * it, and setLogo redraws the logo area from it. The save menu action builds a new Account from
 * the current field text and re-encodes bitmapLogo at that moment, so the stored logo follows
 * whatever bitmap is held when save is tapped.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.utils.Tools;

/**
 * Clase AccountActivity
 * Actualizar la cuenta
 *
 */

public class AccountActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult in addLogo and matched in onActivityResult to
     * recognise the gallery pick among other results.
     */
    private final static int INTENT_GALLERY = 1;
    private Context context;
    private RelativeLayout rlLogoAdd;
    private RelativeLayout rlLogoDelete;
    private ImageView imgLogo;
    private EditText editAccountName;
    private EditText editAccountCompanyName;
    private EditText editAccountCompanyJob;
    private EditText editAccountCompanyAddress;
    private EditText editAccountCompanyPhone;
    private EditText editAccountCompanyCellphone;
    private EditText editAccountCompanyFax;
    private EditText editAccountCompanyEmail;
    private EditText editAccountCompanyUrl;
    /**
     * Rebuilt from bitmapLogo at the start of every saveAccount call, so any earlier value here
     * does not reach the database.
     */
    private String base64Logo = "";
    private DatabaseHandler databaseHandler;
    /**
     * The logo currently shown and the one that will be saved; null means no logo, which makes
     * setLogo show only the add control.
     */
    private Bitmap bitmapLogo = null;
    /**
     * Filled by load; saveAccount does not edit this object but builds a fresh Account from the
     * form.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        context = this;
        // Used by load to read and by saveAccount to write the account, both with this activity as
        // context.
        databaseHandler = new DatabaseHandler(context);

        getSupportActionBar().setTitle(getString(R.string.my_account));
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and is handled by
        // back().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editAccountName = (EditText) findViewById(R.id.editAccountName);
        editAccountCompanyName = (EditText) findViewById(R.id.editAccountCompanyName);
        editAccountCompanyAddress = (EditText) findViewById(R.id.editAccountCompanyAddress);
        editAccountCompanyJob = (EditText) findViewById(R.id.editAccountCompanyJob);
        editAccountCompanyPhone = (EditText) findViewById(R.id.editAccountCompanyPhone);
        editAccountCompanyCellphone = (EditText) findViewById(R.id.editAccountCompanyCellphone);
        editAccountCompanyFax = (EditText) findViewById(R.id.editAccountCompanyFax);
        editAccountCompanyEmail = (EditText) findViewById(R.id.editAccountCompanyEmail);
        editAccountCompanyUrl = (EditText) findViewById(R.id.editAccountCompanyUrl);

        imgLogo= (ImageView) findViewById(R.id.imgLogo);
        rlLogoAdd = (RelativeLayout) findViewById(R.id.rlLogoAdd);
        rlLogoDelete = (RelativeLayout) findViewById(R.id.rlLogoDelete);

        rlLogoAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLogo();
            }
        });

        rlLogoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteLogo();
            }
        });

        // Must run after every view above is found, because it writes into the EditTexts and
        // setLogo toggles the logo views.
        load();

    }

    /**
     * Cargar
     *
     */
    private void load() {
        try {
            // When no account exists for this id, the fields keep their layout defaults and
            // bitmapLogo stays null, so the add control is shown.
            account = databaseHandler.getAccount(Tools.ID_USER);
            if (account != null) {
                // The logo is kept in the account as a base64 string; its decoded result decides
                // which logo control setLogo shows.
                bitmapLogo = Tools.base64ToImage(account.getAccountCompanyLogo());
                Tools.setValueEditText(editAccountName, account.getAccountName());
                Tools.setValueEditText(editAccountCompanyName, account.getAccountCompany());
                Tools.setValueEditText(editAccountCompanyAddress, account.getAccountCompanyAddress());
                Tools.setValueEditText(editAccountCompanyJob, account.getAccountCompanyJob());
                Tools.setValueEditText(editAccountCompanyPhone, account.getAccountCompanyPhone());
                Tools.setValueEditText(editAccountCompanyCellphone, account.getAccountCompanyCellphone());
                Tools.setValueEditText(editAccountCompanyFax, account.getAccountCompanyFax());
                Tools.setValueEditText(editAccountCompanyEmail, account.getAccountCompanyEmail());
                Tools.setValueEditText(editAccountCompanyUrl, account.getAccountCompanyUrl());
            }
            // Called even when account is null so the logo area is always put into a consistent
            // state after loading.
            setLogo();
        } catch (Exception e) {
            // A failure while reading or decoding only shows its message as a toast; fields filled
            // before the failure stay filled.
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Actualiza el contenido del menú de opciones primario para la actividad actual
     *
     * @param menu
     * @return boolean: booleano
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_save supplies the action_save item handled below.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Ejecutado cuando se selecciona un elemento del menú de opciones
     *
     * @param item: elemento seleccionado
     * @return boolean: booleano
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                return true;
            case R.id.action_save:
                saveAccount();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Guardar cuenta
     *
     */
    private void saveAccount() {
        try {
            // A missing bitmap or a failed encoding both end as an empty string, so the saved logo
            // field is empty text rather than null when there is no usable image.
            if (bitmapLogo == null) {
                base64Logo = "";
            } else {
                base64Logo = Tools.imageToBase64(bitmapLogo);
                if (base64Logo == null) {
                    base64Logo = "";
                }
            }
            // Every value comes from what is on screen now; nothing from the loaded account object
            // is reused.
            Account accountSave = new Account();
            accountSave.setIdUser(Tools.ID_USER);
            accountSave.setAccountName(Tools.getValueEditText(editAccountName));
            accountSave.setAccountCompany(Tools.getValueEditText(editAccountCompanyName));
            accountSave.setAccountCompanyAddress(Tools.getValueEditText(editAccountCompanyAddress));
            accountSave.setAccountCompanyJob(Tools.getValueEditText(editAccountCompanyJob));
            accountSave.setAccountCompanyPhone(Tools.getValueEditText(editAccountCompanyPhone));
            accountSave.setAccountCompanyCellphone(Tools.getValueEditText(editAccountCompanyCellphone));
            accountSave.setAccountCompanyFax(Tools.getValueEditText(editAccountCompanyFax));
            accountSave.setAccountCompanyEmail(Tools.getValueEditText(editAccountCompanyEmail));
            accountSave.setAccountCompanyUrl(Tools.getValueEditText(editAccountCompanyUrl));
            accountSave.setAccountCompanyLogo(base64Logo);
            // The boolean from saveAccount picks the alert text; an exception skips both alerts
            // and shows a toast instead.
            if (!databaseHandler.saveAccount(accountSave)) {
                Tools.showAlertDialog(context, context.getString(R.string.save_error));
            } else {
                Tools.showAlertDialog(context, context.getString(R.string.save_ok));
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Volver o atrás
     *
     */
    private void back() {
        try {
            // Closes without saving, so any unsaved edits are dropped.
            finish();
        } catch (Exception e) {

            Tools.toast(context, e.getMessage());

        }
    }

    /**
     * (non-Javadoc)
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed gallery pick with data is handled; a cancelled pick leaves the current
        // logo as it was.
        if (requestCode == INTENT_GALLERY && resultCode == RESULT_OK && data != null) {
            try {

                // Glide decodes the picked URI into a Bitmap, requested at 600 by 100 pixels;
                // submit starts the load without a target view, so the listener is the only place
                // the result arrives.
                Glide.with(context)
                    .asBitmap()
                    .load(data.getData())
                    .apply(new RequestOptions().override(600, 100))
                        .listener(new RequestListener<Bitmap>() {

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // A failed load clears the logo, so the add control reappears
                                // instead of a previous image staying on screen.
                                bitmapLogo = null;
                                // Glide calls back on its own thread; views change on the UI thread.
                                runOnUiThread(() -> setLogo());
                                // Returning false leaves Glide to finish its own handling of the
                                // failure.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // The decoded bitmap becomes the pending logo; it is written to
                                // the database only on the next save.
                                bitmapLogo = resource;
                                runOnUiThread(() -> setLogo());
                                return false;
                            }

                        })
                        .submit();

            } catch (Exception e) {
                Tools.toast(context, e.getMessage());
            }
        }
    }

    /**
     * Añadir logo
     *
     */
    private void addLogo() {
        try {
            // ACTION_PICK on the external image store opens a picker; the chosen image comes back
            // through onActivityResult under INTENT_GALLERY.
            Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intentGallery, INTENT_GALLERY);
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Eliminar logo
     *
     */
    private void deleteLogo() {
        try {
            // Deletion only happens after the user confirms; the logo leaves the screen at once
            // but stays in the database until the account is saved.
            String title = getResources().getString(R.string.important);
            String message = getResources().getString(R.string.account_company_logo_delete_ask);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nulling bitmapLogo is what affects saving, since saveAccount then
                            // stores an empty logo.
                            bitmapLogo = null;
                            base64Logo = null;
                            // The drawable is cleared before setLogo hides the view, so the
                            // ImageView no longer holds the old bitmap.
                            imgLogo.setImageResource(android.R.color.transparent);
                            setLogo();
                        }
                    });
            // Cancel just closes the dialog with the logo unchanged.
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Establecer logo
     *
     */
    private void setLogo() {
        try {
            // All three views are hidden first, then exactly one state is shown: the add control
            // alone when there is no logo, or the image together with the delete control.
            rlLogoAdd.setVisibility(View.GONE);
            rlLogoDelete.setVisibility(View.GONE);
            imgLogo.setVisibility(View.GONE);
            if (bitmapLogo == null) {
                rlLogoAdd.setVisibility(View.VISIBLE);
            } else {
                imgLogo.setVisibility(View.VISIBLE);
                imgLogo.setImageBitmap(bitmapLogo);
                rlLogoDelete.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Liberar el bitmap del logo
     *
     */
    private void clearBitmap() {
        try {
            if (bitmapLogo != null) {
                bitmapLogo.recycle();
                bitmapLogo = null;
            }
        } catch (Exception e) {

            Tools.toast(context, e.getMessage());

        }
    }

}
