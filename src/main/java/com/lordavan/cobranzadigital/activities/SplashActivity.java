/*
 * Decides which purchase status the app starts with, then opens HomeActivity. onCreate clears the
 * five stored purchase values and calls setupBilling, which builds a new BillingClient and
 * connects to it. On a successful connection, one-time (INAPP) purchases are queried first;
 * subscriptions are queried only when no INAPP purchase is in PURCHASED state. Results collect in
 * the instance fields, and accederApp writes them to SecurePreferencesManager just before the home
 * screen starts. If billing is unavailable on the device, the stored values are cleared and home
 * opens anyway; other connection failures show a retry button.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.button.MaterialButton;
import com.lordavan.cobranzadigital.HomeActivity;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends AppCompatActivity {
    private MaterialButton btnAccess;
    private ProgressBar progressBar;
    private BillingClient billingClient;
    private Context context;
    /**
     * These five fields hold the results of the current check and mirror the stored values that
     * accederApp writes. reset() sets them back to false and "" at the start of every attempt, so
     * a retry never carries over a result from an earlier one.
     */
    private boolean cuentaConCompraInApp = false;
    private boolean cuentaConSuscripcionActiva = false;
    private boolean suscripcionEsAutoRenewing = false;
    private String orderIdInApp = "";
    private String orderIdSuscripcion = "";
    /**
     * Gates log(); while this is false, log() writes nothing.
     */
    private boolean showLog = false;
    private SecurePreferencesManager securePreferencesManager;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide(); // oculta ActionBar
        context  = this;
        securePreferencesManager = new SecurePreferencesManager(context);
        progressBar = findViewById(R.id.progressBarSplash);
        btnAccess = findViewById(R.id.btnAccesApp);
        // Both controls start hidden. setupBilling shows the progress bar, and informarError is
        // the only path that makes the retry button visible.
        btnAccess.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        btnAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry runs the whole check again with a newly built client.
                setupBilling();
            }
        });
        // The stored status is cleared before any query runs, so a purchase recorded on an earlier
        // launch does not survive if this check never reaches accederApp.
        securePreferencesManager.setOrderIdInApp("");
        securePreferencesManager.setOrderIdSuscripcion("");
        securePreferencesManager.setCuentaConCompraInApp(false);
        securePreferencesManager.setCuentaConSuscripcionActiva(false);
        securePreferencesManager.setSuscripcionEsAutoRenewing(false);
        setupBilling();
    }

    /**
     * Returns the screen and the in-memory results to their starting state: controls hidden, no
     * purchase and no subscription assumed.
     */
    private void reset(){
        btnAccess.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        orderIdInApp = "";
        orderIdSuscripcion = "";
        cuentaConCompraInApp = false;
        cuentaConSuscripcionActiva = false;
        suscripcionEsAutoRenewing = false;
    }

    /**
     * Error state: after reset, only the retry button is visible and the progress bar is hidden.
     */
    private void informarError(){
        reset();
        btnAccess.setVisibility(View.VISIBLE);
    }

    /**
     * Each call builds a fresh client. The purchase-update listener is empty because this screen
     * never launches a purchase flow; only the two queries below feed the result.
     */
    private void setupBilling(){
        try {
            reset();
            log("setupBilling");
            progressBar.setVisibility(View.VISIBLE);
            billingClient = BillingClient.newBuilder(context)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {

                        }
                    })
                    .enablePendingPurchases()
                    .build();
            // The connection result picks the next step. OK starts the INAPP query,
            // BILLING_UNAVAILABLE gives restricted entry on the UI thread, and any other code
            // shows the retry button. A later disconnect also shows the retry button.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    log("onBillingServiceDisconnected");
                    informarError();
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    log("onBillingSetupFinished, code = " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        revisarCompraIntegrada();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                accederAppConRestricciones();
                            }
                        });
                    } else {
                        informarError();
                    }
                }
            });
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * This is the first of two chained queries and expects a connected billingClient; it is
     * reached from onBillingSetupFinished with OK. Example: a list holding one PENDING purchase
     * and one PURCHASED purchase yields the PURCHASED one, and its order id is kept. Home then
     * opens without the subscription query, so the subscription fields keep the false and "" that
     * reset gave them.
     */
    public void revisarCompraIntegrada(){
        try {
           billingClient.queryPurchasesAsync(
                   QueryPurchasesParams.newBuilder()
                           .setProductType(BillingClient.ProductType.INAPP)
                           .build(),
                   (billingResult, list) -> {
                       // A non-OK code or a null list counts as "no in-app purchase". The flow
                       // then falls through to the subscription query instead of showing the error
                       // button.
                       if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                               list != null){
                           Purchase compra = primeraCompraConfirmada(list);
                           if(compra != null){
                               cuentaConCompraInApp = true;
                               orderIdInApp = compra.getOrderId();
                               log("setupBilling, cuentaConCompraInApp = " + cuentaConCompraInApp);
                               log("setupBilling, orderIdInApp = " + orderIdInApp);
                            }else{
                               cuentaConCompraInApp = false;
                           }
                       }else{
                           cuentaConCompraInApp = false;
                       }
                       // accederApp starts an activity and finishes this one, so it is posted to
                       // the UI thread from inside the query callback.
                       if(cuentaConCompraInApp){
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   accederApp();
                               }
                           });
                        }else {
                           revisarSuscripciones();
                       }
                   }
            );
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Runs only when no confirmed in-app purchase was found. Every outcome ends in accederApp,
     * including a failed query. A failure here therefore lets the user in with the subscription
     * stored as inactive.
     */
    private void revisarSuscripciones(){
        try{
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS).build(),
                    (billingResult, list) -> {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                list != null){
                            //Purchase(s) restored
                            Purchase suscripcion = primeraCompraConfirmada(list);
                            if(suscripcion != null){
                                cuentaConSuscripcionActiva = true;
                                orderIdSuscripcion = suscripcion.getOrderId();
                                // The stored copy of this flag is what
                                // SubscriptionActivity.checkSubscription reads to show or hide its
                                // renewal alert.
                                suscripcionEsAutoRenewing = suscripcion.isAutoRenewing();
                            }else{
                             cuentaConSuscripcionActiva = false;
                            }
                        }else{
                            cuentaConSuscripcionActiva = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                accederApp();
                            }
                        });
                    }
            );
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Reached only on BILLING_UNAVAILABLE. It writes cleared constants directly rather than the
     * fields. finish() removes the splash from the back stack, so Back from home does not return
     * here.
     */
    private void accederAppConRestricciones(){
        securePreferencesManager.setOrderIdInApp("");
        securePreferencesManager.setOrderIdSuscripcion("");
        securePreferencesManager.setCuentaConCompraInApp(false);
        securePreferencesManager.setCuentaConSuscripcionActiva(false);
        securePreferencesManager.setSuscripcionEsAutoRenewing(false);
        Intent IntentHome = new Intent(context, HomeActivity.class);
        startActivity(IntentHome);
        finish();
    }

    /**
     * Persists the five fields exactly as the queries left them, then replaces this screen with
     * home.
     */
    private void accederApp(){
        securePreferencesManager.setOrderIdInApp(orderIdInApp);
        securePreferencesManager.setOrderIdSuscripcion(orderIdSuscripcion);
        securePreferencesManager.setCuentaConCompraInApp(cuentaConCompraInApp);
        securePreferencesManager.setCuentaConSuscripcionActiva(cuentaConSuscripcionActiva);
        securePreferencesManager.setSuscripcionEsAutoRenewing(suscripcionEsAutoRenewing);
        Intent intentHome = new Intent(context, HomeActivity.class);
        startActivity(intentHome);
        finish();
    }


    /**
     * Scans the list in its given order and returns the first purchase in PURCHASED state,
     * skipping pending or other states. If several qualify, only the first counts. It returns null
     * for an empty list or when none is purchased; callers check for null and for a null list
     * themselves.
     */
    private Purchase primeraCompraConfirmada(List<Purchase> list) {
        for (Purchase purchase : list) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Log output appears under the tag "Digital Collector", and only when showLog is true.
     */
    private void log(String text) {
        if (showLog) {
            Log.i("Digital Collector", text);
        }
    }





}
