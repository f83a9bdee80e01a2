/*
 * Screen for viewing, buying and managing subscriptions through PurchaseHelper. onCreate binds
 * four purchase buttons to product codes, creates the helper with the listener from
 * getPurchaseHelperListener, and calls loadData. If the helper is not connected yet, loadData sets
 * isPurchaseQueryPending, and onServiceConnected runs the deferred queries. Every listener
 * callback posts its work to the UI thread. The purchase-list replies update the subscription
 * status stored in SecurePreferencesManager, and checkSubscription redraws the panels from that
 * stored state. Product-detail replies append prices to the button labels, and purchases from the
 * billing flow are acknowledged in handlePurchase.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.button.MaterialButton;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.billing.PurchaseHelper;
import com.lordavan.cobranzadigital.billing.PurchaseHelperListener;
import com.lordavan.cobranzadigital.data.SecurePreferencesManager;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionActivity extends AppCompatActivity {

    private Context context;
    private MaterialButton btnStartSubscription;
    private MaterialButton btnStartSubscriptionTrimestral;
    private MaterialButton btnStartSubscriptionSemestral;
    private MaterialButton btnStartSubscriptionAnual;
    private MaterialButton btnAdminSubs;

    private LinearLayout linearGetSubscription;
    private LinearLayout linearActiveSubscription;
    private TextView lblAlertSubscription;
    private TextView lblOrderId;

    private PurchaseHelper purchaseHelper;
    /**
     * Set by loadData when the helper is not connected. onServiceConnected clears it after running
     * the deferred queries with an OK result, so the queries run once per deferral.
     */
    private boolean isPurchaseQueryPending;
    /**
     * Holds the last list received from either the history callback or the purchase-update
     * callback.
     */
    private List<Purchase> purchaseHistory;
    private SecurePreferencesManager securePreferencesManager;

    String TAG = "SubscriptionActivity";

    /**
     * Working values from the latest callback. The UI reads the stored preferences instead,
     * through checkSubscription. orderId and autoRenewing keep old values when a later callback
     * finds nothing, which is why writes check isActiveSubscription first.
     */
    private boolean isActiveSubscription = false;
    private boolean autoRenewing = false;
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        this.context = this;

        securePreferencesManager = new SecurePreferencesManager(context);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.subscription_title));

        linearGetSubscription = findViewById(R.id.linearGetSubscription);
        linearActiveSubscription = findViewById(R.id.linearActiveSubscription);
        lblAlertSubscription = findViewById(R.id.lblAlertSubscription);
        lblOrderId = findViewById(R.id.lblOrderId);

        btnStartSubscription = findViewById(R.id.btnStartSubscription);
        btnStartSubscriptionTrimestral = findViewById(R.id.btnStartSubscriptionTrimestral);
        btnStartSubscriptionSemestral = findViewById(R.id.btnStartSubscriptionSemestral);
        btnStartSubscriptionAnual = findViewById(R.id.btnStartSubscriptionAnual);

        btnAdminSubs = findViewById(R.id.btnAdminSubs);

        linearGetSubscription.setVisibility(View.GONE);
        linearActiveSubscription.setVisibility(View.GONE);


        // The four product codes wired here must match the lists in getSkuInfo and checkSkuInfo;
        // changing one means changing all three places.
        btnStartSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSubscription("cd_s_0001");
            }
        });

        btnStartSubscriptionTrimestral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSubscription("cd_s_0002");
            }
        });


        btnStartSubscriptionSemestral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSubscription("cd_s_0003");
            }
        });


        btnStartSubscriptionAnual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSubscription("cd_s_0004");
            }
        });

        btnAdminSubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminSubs();
            }
        });

        // The helper must exist before loadData, because loadData checks its connection. If the
        // connection is not ready yet, the queries wait for onServiceConnected.
        purchaseHelper = new PurchaseHelper(context, getPurchaseHelperListener());
        loadData();

    }

    @Override
    protected void onResume() {
        // Refreshes status and prices when the screen returns to the foreground, but only while
        // connected; any exception is ignored.
        super.onResume();
        try{
            if(purchaseHelper != null &&
                    purchaseHelper.isServiceConnected()){
                loadData();
            }
        }catch (Exception e){}
    }

    @Override
    protected void onDestroy() {
        // Ends the helper's billing connection when the screen is destroyed.
        super.onDestroy();
        if(purchaseHelper != null){
            purchaseHelper.endConnection();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                back();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void back(){
        try {
            this.finish();
        }catch (Exception e){
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Builds the callbacks PurchaseHelper reports to. Each one moves its work onto the UI thread
     * before touching views, fields or stored values.
     */
    public PurchaseHelperListener getPurchaseHelperListener() {
        return new PurchaseHelperListener() {
            @Override
            public void onServiceConnected(int resultCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-OK connection result only shows the error dialog. With OK, the
                        // queries run only if loadData deferred them, and the flag is cleared
                        // afterwards.
                        if (resultCode == BillingClient.BillingResponseCode.OK) {
                            if (isPurchaseQueryPending) {
                                purchaseHelper.getPurchasedItems(BillingClient.ProductType.SUBS);
                                getSkuInfo();
                                isPurchaseQueryPending = false;
                            }
                        } else {
                            Tools.showAlertDialog(context, getString(R.string.error));
                        }
                    }
                });
            }

            @Override
            public void onSkuQueryResponse(List<SkuDetails> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkSkuInfo(list);
                    }
                });
            }

            @Override
            public void onPurchasehistoryResponse(List<Purchase> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        purchaseHistory = list;
                        if(purchaseHistory != null) {
                            Purchase confirmed = firstPurchased(purchaseHistory);
                            if(confirmed != null){
                                isActiveSubscription = true;
                                orderId = confirmed.getOrderId();
                                autoRenewing = confirmed.isAutoRenewing();
                            }else{
                                isActiveSubscription = false;
                            }
                        }else{
                            isActiveSubscription = false;
                        }
                        if(isActiveSubscription){
                            securePreferencesManager.setOrderIdSuscripcion(orderId);
                            securePreferencesManager.setCuentaConSuscripcionActiva(true);
                            securePreferencesManager.setSuscripcionEsAutoRenewing(autoRenewing);
                        }else{
                            securePreferencesManager.setOrderIdSuscripcion("");
                            securePreferencesManager.setCuentaConSuscripcionActiva(false);
                            securePreferencesManager.setSuscripcionEsAutoRenewing(false);
                        }
                        checkSubscription();
                    }
                });
            }

            // Result of a billing flow started by startSubscription. isActiveSubscription is reset
            // first so the result reflects only this reply. Example: OK with a single PENDING
            // purchase stores inactive, order id "" and auto-renew false, yet still shows the
            // success alert and redraws. Any non-OK code clears the stored status and shows the
            // error alert without redrawing.
            @Override
            public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isActiveSubscription = false;
                        if (resultCode == BillingClient.BillingResponseCode.OK) {
                            purchaseHistory = purchases;
                            if (purchaseHistory != null) {
                                Purchase confirmed = firstPurchased(purchaseHistory);
                                if(confirmed != null){
                                    isActiveSubscription = true;
                                    orderId = confirmed.getOrderId();
                                    autoRenewing = confirmed.isAutoRenewing();
                                }
                                // Each purchase in the reply goes to handlePurchase, which skips
                                // anything not PURCHASED or already acknowledged.
                                for (Purchase purchase : purchases) {
                                    handlePurchase(purchase);
                                }
                            }
                            securePreferencesManager.setOrderIdSuscripcion(isActiveSubscription ? orderId : "");
                            securePreferencesManager.setCuentaConSuscripcionActiva(isActiveSubscription);
                            // autoRenewing is stored as true only for an active subscription,
                            // because the field may still hold a value from an earlier callback.
                            securePreferencesManager.setSuscripcionEsAutoRenewing(isActiveSubscription && autoRenewing);
                            String alertMessage = getString(R.string.subscription_billing_ok);
                            Tools.showAlertDialog(context, alertMessage);
                            checkSubscription();
                        } else {
                            securePreferencesManager.setOrderIdSuscripcion("");
                            securePreferencesManager.setCuentaConSuscripcionActiva(false);
                            securePreferencesManager.setSuscripcionEsAutoRenewing(false);
                            String alertMessage = getString(R.string.subscription_billing_error);
                            Tools.showAlertDialog(context, alertMessage);
                        }
                    }
                });
            }
        };
    }

    /**
     * Same rule as SplashActivity.primeraCompraConfirmada: the first PURCHASED entry in list
     * order, or null if there is none.
     */
    private Purchase firstPurchased(List<Purchase> list) {
        for (Purchase purchase : list) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Acknowledges a confirmed, unacknowledged purchase by its token, using the client exposed by
     * the helper. The acknowledgement result is not checked.
     */
    private void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    purchaseHelper.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {}
                    });
                }
            }
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Runs the purchase and product-detail queries now if connected; otherwise it sets
     * isPurchaseQueryPending so onServiceConnected runs them later.
     */
    private void loadData(){
        try{
            if(purchaseHelper != null &&
                    purchaseHelper.isServiceConnected()){
                purchaseHelper.getPurchasedItems(BillingClient.ProductType.SUBS);
                getSkuInfo();
            }else{
               isPurchaseQueryPending = true;
            }
        }catch (Exception e){
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Starts the billing flow for one subscription product; the outcome arrives in
     * onPurchasesUpdated.
     */
    private void startSubscription(String productCode){
        try{
            purchaseHelper.launchBillingFLow(BillingClient.ProductType.SUBS, productCode);
        }catch (Exception e){
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Reads the stored preferences rather than the fields, so the screen shows whatever
     * SplashActivity or the callbacks last persisted. When active, it shows the order id and shows
     * the alert label only when auto-renew is off; when inactive, it shows the purchase panel.
     */
    private void checkSubscription(){
        try{
            if(securePreferencesManager.isCuentaConSuscripcionActiva()){
                String orderId = securePreferencesManager.getOrderIdSuscripcion();
                boolean autoRenewing = securePreferencesManager.isSuscripcionEsAutoRenewing();
                linearActiveSubscription.setVisibility(View.VISIBLE);
                linearGetSubscription.setVisibility(View.GONE);
                lblOrderId.setText(orderId);
                if(autoRenewing){
                    lblAlertSubscription.setVisibility(View.GONE);
                }else{
                    lblAlertSubscription.setVisibility(View.VISIBLE);
                }
            }else {
                linearGetSubscription.setVisibility(View.VISIBLE);
                linearActiveSubscription.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Opening subscription management needs a connected helper; without one, the error dialog is
     * shown.
     */
    private void adminSubs(){
        try{
            if(purchaseHelper != null &&
                    purchaseHelper.isServiceConnected()){
                purchaseHelper.gotoManageSubscription();
            }else {
                Tools.showAlertDialog(context, getString(R.string.error));
            }
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Requests details for the four products. When not connected it does nothing, and exceptions
     * are swallowed. The reply arrives in onSkuQueryResponse, which calls checkSkuInfo.
     */
    private void getSkuInfo(){
        try{
            if(purchaseHelper != null &&
                    purchaseHelper.isServiceConnected()){
                List<String> productsList = new ArrayList<>();
                productsList.add("cd_s_0001");
                productsList.add("cd_s_0002");
                productsList.add("cd_s_0003");
                productsList.add("cd_s_0004");
                purchaseHelper.getSkuDetails(productsList, BillingClient.ProductType.SUBS);
            }
        }catch (Exception e){}
    }

    /**
     * Matches each returned product code to its button. Codes outside the four are ignored, and a
     * null or empty list changes nothing.
     */
    private void checkSkuInfo(List<SkuDetails> list){
        try{
            if(list != null &&
                    list.size()>0){
                for(SkuDetails skuDetails: list){
                    String sku = skuDetails.getSku();
                    String price = skuDetails.getPrice();
                    String currency = skuDetails.getPriceCurrencyCode();

                    switch (sku){
                        case "cd_s_0001":
                            updateButtonSku(btnStartSubscription, price, currency);
                            break;
                        case "cd_s_0002":
                            updateButtonSku(btnStartSubscriptionTrimestral, price, currency);
                            break;
                        case "cd_s_0003":
                            updateButtonSku(btnStartSubscriptionSemestral, price, currency);
                            break;
                        case "cd_s_0004":
                            updateButtonSku(btnStartSubscriptionAnual, price, currency);
                            break;
                    }
                }
            }
        }catch (Exception e){
            Tools.toastError(context);
        }
    }

    /**
     * Appends a new line with the price and currency code to the button's current text. Example:
     * text "A", price "9.99", currency "USD" gives "A\n9.99 USD". Each call appends to whatever
     * the button already shows.
     */
    private void updateButtonSku(Button button, String price, String currency){
        try{
            String newText = button.getText().toString() +
                    "\n" + price + " " + currency;
            button.setText(newText);
        }catch (Exception e){
            Tools.toastError(context);
        }
    }
}
