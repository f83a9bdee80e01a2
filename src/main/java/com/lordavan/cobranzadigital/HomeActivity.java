/*
 * Home screen of the app: a grid of tiles, each opening another screen with the same slide
 * animation, under a header that shows the stored account's company logo, company name and account
 * name. onCreate binds the views and clears several saved filter strings. It also shows a news
 * dialog until the user confirms it, picks between the pro-version button and the purchased label,
 * and starts gathering ad consent. onResume does three things: it prepares an interstitial ad when
 * the ad manager allows it, reloads the account header from the database, and starts a worker
 * thread that counts notifications. That worker writes its result into a field and then posts a
 * Runnable to the UI thread that reads it into a badge. onPause interrupts that worker only when
 * the activity is finishing.
 */
package com.lordavan.cobranzadigital;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.lordavan.cobranzadigital.activities.AccountActivity;
import com.lordavan.cobranzadigital.activities.BackupHomeActivity;
import com.lordavan.cobranzadigital.activities.ClientesHomeActivity;
import com.lordavan.cobranzadigital.activities.CloudBackupActivity;
import com.lordavan.cobranzadigital.activities.ComprarAppActivity;
import com.lordavan.cobranzadigital.activities.DashboardActivity;
import com.lordavan.cobranzadigital.activities.ExportExcelFileActivity;
import com.lordavan.cobranzadigital.activities.HomeProductosListActivity;
import com.lordavan.cobranzadigital.activities.InfoActivity;
import com.lordavan.cobranzadigital.activities.NotasHomeActivity;
import com.lordavan.cobranzadigital.activities.NotificacionesActivity;
import com.lordavan.cobranzadigital.activities.PurchaseAppReadyActivity;
import com.lordavan.cobranzadigital.activities.SettingsActivity;
import com.lordavan.cobranzadigital.activities.SubscriptionActivity;
import com.lordavan.cobranzadigital.data.Account;
import com.lordavan.cobranzadigital.data.DatabaseHandler;
import com.lordavan.cobranzadigital.data.Notificacion;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.tasks.NotificacionesTask;
import com.lordavan.cobranzadigital.utils.GoogleMobileAdsConsentManager;
import com.lordavan.cobranzadigital.utils.InterstitialAdManager;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;

/**
 * Launcher-style hub activity; it holds no data of its own beyond the account header and the
 * notification and collection counts it refreshes.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Boolean key in the default SharedPreferences; a missing or false value makes onCreate show
     * newsDialog, and only the dialog's OK button stores true under it.
     */
    private static String STORAGE_APP_NEWS_READ                          = "storage-app-news-read-v-7-1";
    /**
     * Log tag, used here only when consent gathering reports an error.
     */
    private static final String TAG                                   = "Cobranza Digital";

    /**
     * Set to this activity in onCreate and used for intents, dialogs, Glide and preferences,
     * including from the background threads' captured references.
     */
    private Context context;
    private DatabaseHandler databaseHandler;
    private SecurePreferencesManager securePreferencesManager;
    /**
     * Reloaded on every resume by loadCompany; null when the database has no account for
     * Tools.ID_USER, in which case the header views stay hidden.
     */
    private Account account;

    private LinearLayout linearCompany;
    private ImageView imgCompanyLogo;
    private ImageView imageLogoBlurBackground;
    private TextView lblCompanyTitle;
    private TextView lblAccountName;
    private TextView lblHomeVersion;
    private RelativeLayout rlCobranzas;
    private RelativeLayout rlClientes;
    private RelativeLayout rlAccount;
    private RelativeLayout rlBackup;
    private RelativeLayout rlSettings;
    private RelativeLayout rlInfo;
    private RelativeLayout rlExport;
    private RelativeLayout rlMisProductos;
    private RelativeLayout rlNotas;
    private RelativeLayout rlCloud;
    private RelativeLayout rlRepCobros;
    private RelativeLayout rlNotificaciones;
    private LinearLayout linearCobranzas;
    private MaterialButton btnEditAccount;
    private MaterialButton btnVersionPro;
    /**
     * Shown instead of btnVersionPro once an in-app purchase is recorded; hidden in onCreate until
     * setupMenuVersionPro decides.
     */
    private TextView lblVersionPro;
    private TextView lblMenuNotificaciones;
    private TextView lblNotificacionesCount;
    private RelativeLayout relNotificacionesShape;

    /**
     * Created only in the branch without a purchase; btnVersionPro's click listener, attached in
     * that same branch, is the only caller of show(), so it is never null when shown.
     */
    private PopupMenu popupMenuVersionPro;

    private boolean   appNewsRead = false;

    /**
     * Written by the worker thread in loadCobranzas and read inside the Runnable it posts to the
     * UI thread, so the read always follows the write.
     */
    int      countCobranzas = 0;

    /**
     * Reference to the latest notification-count worker, kept so stopThreadNotificacionesCount can
     * interrupt it; replaced on each resume.
     */
    private Thread                 threadNotificacionesCount;
    /**
     * Written by the worker thread and read by the UI Runnable it posts; the worker always leaves
     * it non-null before posting.
     */
    private ArrayList<Notificacion> loadNotificaciones;

    private SharedPreferences                            sharedPreferences;
    /**
     * Single editor reused for the news flag; commit() in the dialog writes it synchronously.
     */
    private SharedPreferences.Editor                     editor;

    /**
     * Obtained once per creation; gatherConsent takes this activity so it can show a consent form
     * if one is needed.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must precede the findViewById calls below, which return null before the layout is set;
        // each cast must match the view type declared in the layout.
        setContentView(R.layout.activity_home);

        context = this;
        databaseHandler = new DatabaseHandler(context);
        securePreferencesManager = new SecurePreferencesManager(context);
        sharedPreferences    = PreferenceManager.getDefaultSharedPreferences(context);
        editor               = sharedPreferences.edit();

        rlCobranzas = (RelativeLayout) findViewById(R.id.rlCobranzas);
        rlClientes = (RelativeLayout) findViewById(R.id.rlClientes);
        rlAccount  = (RelativeLayout) findViewById(R.id.rlAccount);
        rlBackup   = (RelativeLayout) findViewById(R.id.rlBackup);
        rlSettings = (RelativeLayout) findViewById(R.id.rlSettings);
        rlInfo = (RelativeLayout) findViewById(R.id.rlInfo);
        rlExport = (RelativeLayout) findViewById(R.id.rlExport);
        lblHomeVersion = (TextView) findViewById(R.id.lblHomeVersion);
        linearCompany = (LinearLayout) findViewById(R.id.linearCompany);
        imgCompanyLogo = (ImageView) findViewById(R.id.imgCompanyLogo);
        imageLogoBlurBackground = (ImageView) findViewById(R.id.imageLogoBlurBackground);
        lblCompanyTitle = (TextView) findViewById(R.id.lblCompanyTitle);
        lblAccountName = (TextView) findViewById(R.id.lblAccountName);
        rlMisProductos = (RelativeLayout) findViewById(R.id.rlMisProductos);
        rlNotas = (RelativeLayout) findViewById(R.id.rlNotas);
        rlCloud = (RelativeLayout) findViewById(R.id.rlCloud);
        rlRepCobros = (RelativeLayout) findViewById(R.id.rlRepCobros);
        rlNotificaciones = (RelativeLayout) findViewById(R.id.rlNotificaciones);
        linearCobranzas = (LinearLayout) findViewById(R.id.linearCobranzas);
        btnEditAccount = (MaterialButton) findViewById(R.id.btnEditAccount);
        btnVersionPro = (MaterialButton) findViewById(R.id.btnVersionPro);
        lblMenuNotificaciones = (TextView) findViewById(R.id.lblMenuNotificaciones);
        lblNotificacionesCount        = (TextView) findViewById(R.id.lblNotificacionesCount);
        relNotificacionesShape        = (RelativeLayout) findViewById(R.id.relNotificacionesShape);
        lblVersionPro                 = (TextView) findViewById(R.id.lblVersionPro);
        // Starts hidden so the label never flashes before setupMenuVersionPro picks between it and
        // the button.
        lblVersionPro.setVisibility(View.GONE);

        // Reset stored navigation and filter state
        Tools.setBooleanPreference(context, Tools.STORAGE_FROM_HOME_COBRANZAS, false);
        // These run in onCreate, not onResume, so they reset only when the home screen is created
        // anew; returning to an existing instance from a child screen keeps whatever values that
        // screen stored.
        Tools.setStringPreference(context, "storage_carpeta_id", "");
        Tools.setStringPreference(context, "storage-dashboard-rango-fechas", "");
        Tools.setStringPreference(context, "storage-dashboard-id-cliente", "");
        Tools.setStringPreference(context, "storage-dashboard-id-cobranza", "");
        Tools.setStringPreference(context, "storage-fecha-rango-inicio", "");
        Tools.setStringPreference(context, "storage-fecha-rango-fin", "");

        // Example: a version string of "7.1" becomes the resource text, a space, then "7.1".
        String lblVersion = getString(R.string.info_version) + " " + Tools.getVersion(context);
        lblHomeVersion.setText(lblVersion);

        // Event Listeners

        rlCobranzas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, ClientesHomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlClientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The edit button and the account tile both open AccountActivity; loadCompany on the next
        // resume picks up any change made there.
        btnEditAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, AccountActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, AccountActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ExportExcelFileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, BackupHomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InfoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlMisProductos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, HomeProductosListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlNotas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, NotasHomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CloudBackupActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlRepCobros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, DashboardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        rlNotificaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, NotificacionesActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The dialog therefore reappears on every creation of this activity until the user presses
        // its OK button.
        appNewsRead = sharedPreferences.getBoolean(STORAGE_APP_NEWS_READ, false);
        if( !appNewsRead){
            newsDialog();
        }

        // Purchase state is read only here, so a purchase made elsewhere changes the button or
        // label only when this activity is created again.
        setupMenuVersionPro();

        googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        // The callback receives null on success; a non-null error is only logged and the callback
        // carries on with the same calls as on success.
        googleMobileAdsConsentManager.gatherConsent(
                HomeActivity.this,
                consentError -> {
                    if (consentError != null) {
                        // Consent not obtained in current session.
                        Log.i(TAG, "Consent not obtained in current session."+consentError.getMessage());
                    }

                    googleMobileAdsConsentManager.canRequestAds();
                    googleMobileAdsConsentManager.isPrivacyOptionsRequired();
                });

    }

    /**
     * Fills the header from the stored account; called on each resume so edits made in
     * AccountActivity show on return. The four views are hidden first and made visible one by one
     * only when their data is present, so a field emptied since the last resume disappears instead
     * of keeping its old text.
     */
    private void loadCompany()
    {
        try
        {
            imgCompanyLogo.setVisibility(View.GONE);
            imageLogoBlurBackground.setVisibility(View.GONE);
            lblCompanyTitle.setVisibility(View.GONE);
            lblAccountName.setVisibility(View.GONE);

            // Tools.ID_USER selects the account row; a null result leaves all four views hidden
            // and linearCompany untouched.
            account = databaseHandler.getAccount(Tools.ID_USER);
            if( account != null ){

                linearCompany.setVisibility(View.VISIBLE);

                // The company logo is stored as a Base64 string
                String companyLogo = account.getAccountCompanyLogo();
                // A null or empty logo keeps the image hidden; Base64.decode throws
                // IllegalArgumentException on malformed input, which the catch below turns into a
                // toast.
                if( companyLogo != null && companyLogo.length() > 0 ){
                    byte[] decodedString = Base64.decode(companyLogo, Base64.DEFAULT);

                    // Glide decodes the byte array into a bitmap asynchronously, so the image may
                    // appear after the view is already made visible below.
                    Glide.with(context)
                            .asBitmap()
                            .load(decodedString)
                            .into(imgCompanyLogo);

                    imgCompanyLogo.setVisibility(View.VISIBLE);
                }

                if( account.getAccountCompany().length() > 0 ){
                    lblCompanyTitle.setText(account.getAccountCompany());
                    lblCompanyTitle.setVisibility(View.VISIBLE);
                }

                if( account.getAccountName().length() > 0 ){
                    lblAccountName.setText(account.getAccountName());
                    lblAccountName.setVisibility(View.VISIBLE);
                }

            }

        }catch ( Exception e ){
            // Any failure in the header, including a bad logo or a null company or name string,
            // ends in a toast with the exception message.
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Shows the version and news text; only the positive button stores the read flag, so closing
     * it with back or an outside tap leaves it to reappear on the next creation.
     */
    private void newsDialog() {

            try {

                String title   = getString(R.string.info_version) + " " + Tools.getVersion(context);
                String message = getString(R.string.novedades) + ":\n\n" + getString(R.string.app_news_7_1);
                String message_subscription  = getString(R.string.msg_info_subscription);
                AlertDialog.Builder  builder   = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The boolean result of commit() is ignored; if the write fails
                                // the dialog simply shows again later.
                                editor.putBoolean(STORAGE_APP_NEWS_READ, true);
                                editor.commit();
                            }
                        });
                builder.show();

            } catch ( Exception e ){
                Tools.toast(context, e.getMessage());
            }

    }

    /**
     * Message-only dialog; the OK listener is empty because AlertDialog buttons dismiss the dialog
     * on their own.
     */
    private void showInfoPrinter() {

        try {
            String message = getString(R.string.print_request);
            AlertDialog.Builder  builder   = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            builder.show();

        } catch ( Exception e ){
            Tools.toast(context, e.getMessage());
        }

    }

    /**
     * Dialog with an OK button that only dismisses and a neutral button that opens the resource
     * URL through ACTION_VIEW, letting the system choose the handling app.
     */
    private void showGooglePlayApps() {

        try {
            String message = getString(R.string.google_play_reportes_digitales_app);
            String get_app = getString(R.string.get_app);
            // Declared final so the anonymous click listener can capture it.
            final String url     = getString(R.string.url_reportes_digitales);
            AlertDialog.Builder  builder   = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            builder.setNeutralButton(get_app,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);

                        }
                    });
            builder.show();

        } catch ( Exception e ){
            Tools.toast(context, e.getMessage());
        }

    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true makes the inflated menu appear.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    /**
     * Handle action bar item clicks here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Three ids start their screens and consume the click; any other id, such as the home or
        // up button, falls through to the superclass.
        switch (item.getItemId())
        {

            case R.id.action_home_info:
            {
                startActivity(new Intent(context, InfoActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            }

            case R.id.action_home_user:
            {
                startActivity(new Intent(context, AccountActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            }

            case R.id.action_home_settings:
            {
                startActivity(new Intent(context, SettingsActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The in-app purchase flag alone decides the branch. When it is true, the label opens
     * PurchaseAppReadyActivity with the stored order id under the extra
     * "intent-purchase-order-id". Otherwise the button opens a popup offering the subscription
     * screen or the one-time purchase screen.
     */
    private void setupMenuVersionPro()
    {
        try
        {
            // Captured by the label's click listener, so the order id is the one read at creation
            // time, not at click time.
            String orderIdInApp = securePreferencesManager.getOrderIdInApp();
            String orderIdSuscripcion = securePreferencesManager.getOrderIdSuscripcion();
            boolean cuentaConCompraInApp = securePreferencesManager.isCuentaConCompraInApp();
            boolean isCuentaConSuscripcionActiva = securePreferencesManager.isCuentaConSuscripcionActiva();
            boolean isSuscripcionEsAutoRenewing = securePreferencesManager.isSuscripcionEsAutoRenewing();

            if( cuentaConCompraInApp )
            {
                btnVersionPro.setVisibility(View.GONE);
                lblVersionPro.setVisibility(View.VISIBLE);
                lblVersionPro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, PurchaseAppReadyActivity.class);
                        intent.putExtra("intent-purchase-order-id", orderIdInApp);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            }
            else
            {
                btnVersionPro.setVisibility(View.VISIBLE);
                lblVersionPro.setVisibility(View.GONE);

                // Anchored to btnVersionPro so the popup opens next to the button.
                popupMenuVersionPro = new PopupMenu(context, btnVersionPro);
                popupMenuVersionPro.inflate(R.menu.menu_popup_version_pro);
                popupMenuVersionPro.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId())
                        {
                            case R.id.action_popup_version_pro_subscription:
                            {
                                Intent intent = new Intent(context, SubscriptionActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                return true;
                            }

                            case R.id.action_popup_version_pro_purchase_app:
                            {
                                Intent intent = new Intent(context, ComprarAppActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                return true;
                            }

                        }
                        // Unrecognised items are reported as unhandled.
                        return false;
                    }
                });

                btnVersionPro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupMenuVersionPro.show();
                    }
                });

            }

        }catch ( Exception e ){
            // Any failure while reading purchase state leaves the views as already set and shows a
            // generic error toast.
            Tools.toastError(context);
        }
    }

    /**
     * Runs after onCreate and on every return to this screen, so the header and badge always
     * reflect the latest data.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        try {

            // prepareAd is only called when InterstitialAdManager reports it is ready for a new
            // load; the ad unit id comes from resources.
            if( InterstitialAdManager.isReadyForNewLoad() ){
                InterstitialAdManager.prepareAd(context,
                        getString(R.string.ads_interstitial_full_screen));
            }

            loadCompany();
            // Each resume starts a fresh worker and overwrites threadNotificacionesCount with it.
            startThreadNotificacionesCount();

        } catch ( Exception e ){
            Tools.toastError(context);
        }
    }

    /**
     * Hides the collections section, counts this user's collections on a worker thread, then shows
     * the section only when the count is above zero. A failed query sets the count to 0, so the
     * section stays hidden rather than showing on an error.
     */
    private void loadCobranzas()
    {
        try
        {
            linearCobranzas.setVisibility(View.GONE);

            Thread thread = new Thread(){
                public void run(){
                    try {

                        countCobranzas = databaseHandler.getAllCobranzasByUserCount(Tools.ID_USER);

                    } catch ( Exception e ){

                        countCobranzas = 0;

                    } finally {

                        // Views may only be touched on the main thread; posting from finally means
                        // the visibility check runs whether the query succeeded or threw.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if( countCobranzas > 0 ){
                                    linearCobranzas.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            };
            thread.start();

        }catch ( Exception e ){
            Tools.toastError(context);
        }
    }

    /**
     * Resets the badge to "0" and hides it, then loads notifications off the main thread and posts
     * the count back. Example: three loaded notifications set the text to "3" and show the badge;
     * an empty list leaves "0" hidden.
     */
    private void startThreadNotificacionesCount() {

        try {

            lblNotificacionesCount.setText("0");
            relNotificacionesShape.setVisibility(View.GONE);

            threadNotificacionesCount = new Thread(){
                public void run(){
                    try {

                        // The database read runs on the worker so the UI thread is not blocked; a
                        // null result is replaced with an empty list so the UI Runnable can call
                        // size() without a null check.
                        loadNotificaciones = NotificacionesTask.loadNotificaciones(context, databaseHandler);
                        if( loadNotificaciones == null ){
                            loadNotificaciones = new ArrayList<>();
                        }

                    } catch ( Exception e ){

                        // Any loading error counts as zero notifications, which keeps the badge
                        // hidden.
                        loadNotificaciones = new ArrayList<>();

                    } finally {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                int notificaciones = loadNotificaciones.size();
                                if( notificaciones > 0 ){
                                    lblNotificacionesCount.setText(String.valueOf(notificaciones));
                                    relNotificacionesShape.setVisibility(View.VISIBLE);
                                }

                            }
                        });
                    }
                }
            };
            threadNotificacionesCount.start();

        } catch ( Exception e ){
            Tools.toastError(context);
        }

    }

    /**
     * interrupt() only sets the thread's interrupt flag; clearing the reference makes a second
     * call a no-op.
     */
    private void stopThreadNotificacionesCount() {

        try {

            if( threadNotificacionesCount != null ) {
                threadNotificacionesCount.interrupt();
                threadNotificacionesCount = null;
            }

        } catch ( Exception e ){
            Tools.toastError(context);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The worker is stopped only when the activity is finishing, not on an ordinary pause such
        // as opening another screen, where onResume will start a new one anyway.
        if( this.isFinishing() ){

            stopThreadNotificacionesCount();

        }
    }
}
