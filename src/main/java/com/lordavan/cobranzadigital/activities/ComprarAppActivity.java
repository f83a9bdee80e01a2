/*
 * Lets the user buy a single in-app product and shows whether it is already owned. A
 * PurchaseHelper built in onCreate reports back through the listener from
 * getPurchaseHelperListener, and each callback moves its work to the UI thread. On every resume,
 * loadData asks for owned in-app items and price details. If the billing service is not connected
 * yet, it sets isPurchaseQueryPending so that onServiceConnected runs both queries later. Purchase
 * results update isPurchaseActive and orderId, store a completed purchase in
 * SecurePreferencesManager, and feed checkPurchase, which sets the buy button and warning state;
 * the connection is closed in onDestroy.
 */
package com.lordavan.cobranzadigital.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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

public class ComprarAppActivity extends AppCompatActivity {

    private Context context;

    private PurchaseHelper purchaseHelper;

    /**
     * Set by loadData when the service is not connected yet. onServiceConnected runs the deferred
     * queries once and clears it, so a later connection without a pending request queries nothing.
     */
    private boolean isPurchaseQueryPending;

    private SecurePreferencesManager securePreferencesManager;

    /**
     * Order id of the in-app purchase last reported as owned or completed; it is written to
     * preferences only when a new purchase completes.
     */
    private String orderId = "";

    /**
     * True when the in-app product is owned; while it is set, checkPurchase hides the buy button
     * entirely.
     */
    private boolean isPurchaseActive = false;

    private MaterialButton btnBuyApp;
    private MaterialButton btnAdminSubs;
    private TextView lblPurchaseWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprar_app);

        this.context=this;

        securePreferencesManager = new SecurePreferencesManager(context);

        getSupportActionBar().setTitle(R.string.purchase_app);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnBuyApp = (MaterialButton) findViewById(R.id.btnBuyApp);
        btnAdminSubs = (MaterialButton) findViewById(R.id.btnAdminSubs);
        lblPurchaseWarning = (TextView)findViewById(R.id.lblPurchaseWarning);

        btnBuyApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });

        btnAdminSubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminSubs();
            }
        });

        // The helper is created once here but queried from onResume, so the pending flag covers
        // the time before the connection is up.
        purchaseHelper= new PurchaseHelper(context,getPurchaseHelperListener());
        lblPurchaseWarning.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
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


    private void back() {
        try {
            this.finish();
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the billing connection held by the helper so it does not outlive the activity.
        if(purchaseHelper!=null){purchaseHelper.endConnection();}
    }

    /**
     * Builds the callbacks the helper calls. Each one wraps its work in runOnUiThread because it
     * touches views or shows dialogs.
     */
    public PurchaseHelperListener getPurchaseHelperListener () {
        return new PurchaseHelperListener() {

            // RESULTADO 1.. Conexión con el servicio de compras establecido
            @Override
            public void onServiceConnected(int resultCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result code of 0 counts as a successful connection. Only then, and
                        // only if loadData deferred a query, are the owned items and price details
                        // requested; any other code shows a generic error dialog.
                        if (resultCode==0) {
                            if(isPurchaseQueryPending){
                                purchaseHelper.getPurchasedItems(BillingClient.SkuType.INAPP);
                                getSkuInfo();
                                isPurchaseQueryPending=false;
                            }
                        } else {
                            Tools.showAlertDialog(context,getString(R.string.error));
                        }
                    }
                });
            }

            // RESULTADO 2.. Información de los productos
            @Override
            public void onSkuQueryResponse(List<SkuDetails> skuDetailsList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkSkuInfo(skuDetailsList);
                    }
                });
            }

            // RESULTADO 3.. Consulta de compras realizadas
            @Override
            public void onPurchasehistoryResponse(List<Purchase> purchases) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset first, so a null or empty list leaves the product marked as not
                        // owned. With several purchases, only the first one's order id is kept,
                        // and an empty list leaves orderId unchanged.
                        isPurchaseActive=false;
                        if (purchases != null) {
                            if (purchases.size() > 0) {
                                isPurchaseActive=true;
                                orderId=purchases.get(0).getOrderId();
                            }
                        } else {
                            isPurchaseActive=false;
                        }
                        checkPurchase();
                    }
                });
            }

            @Override
            public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Called after the purchase flow. The first purchase in PURCHASED state
                        // becomes the completed one, while every purchase in the list still goes
                        // through handlePurchase for acknowledgement.
                        isPurchaseActive=false;
                        if (resultCode == BillingClient.BillingResponseCode.OK) {
                            if (purchases!=null) {
                                Purchase completedPurchase = null;
                                for (Purchase purchase : purchases) {
                                    if (completedPurchase == null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        completedPurchase = purchase;
                                    }
                                    handlePurchase(purchase);
                                }
                                if (completedPurchase != null) {
                                    isPurchaseActive=true;
                                    orderId=completedPurchase.getOrderId();
                                    String billingResultMsg=getString(R.string.purchase_app_billing_ok);
                                    // Stores the order id and the owned flag in secure
                                    // preferences; the dialog's OK button then closes this screen.
                                    securePreferencesManager.setOrderIdInApp(orderId);
                                    securePreferencesManager.setCuentaConCompraInApp(true);
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                    dialog.setMessage(billingResultMsg);
                                    dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            back();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                            // Runs even when purchases is null, which leaves isPurchaseActive
                            // false and the buy button visible.
                            checkPurchase();
                        }  else {
                            // Any non-OK code, a cancelled flow included, shows the error dialog
                            // and closes the screen on OK without refreshing the button state.
                            String billingResultMsg=getString(R.string.purchase_app_billing_error);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            dialog.setMessage(billingResultMsg);
                            dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    back();
                                }
                            });
                            dialog.show();
                        }

                    }
                });

            }

        };
    }

    /**
     * Acknowledges a purchased item that has not been acknowledged yet, using its purchase token.
     * Pending or already acknowledged purchases are left alone, and any exception only shows an
     * error toast.
     */
    private void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                if(!purchase.isAcknowledged()){
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    purchaseHelper.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Derives the button state from the stored subscription flags and isPurchaseActive. For
     * example, an active auto-renewing subscription shows the warning and keeps the button
     * disabled, while an active non-renewing one, or no subscription, enables it. An owned in-app
     * product hides the button whatever the subscription state.
     */
    private void checkPurchase() {
        try {
            lblPurchaseWarning.setVisibility(View.GONE);
            btnBuyApp.setEnabled(false);
            if(securePreferencesManager.isCuentaConSuscripcionActiva()){
                if(securePreferencesManager.isSuscripcionEsAutoRenewing()){
                    lblPurchaseWarning.setVisibility(View.VISIBLE);
                    btnBuyApp.setEnabled(false);
                } else {
                    lblPurchaseWarning.setVisibility(View.GONE);
                    btnBuyApp.setEnabled(true);
                }
            } else {
                lblPurchaseWarning.setVisibility(View.GONE);
                btnBuyApp.setEnabled(true);
            }
            if(isPurchaseActive){
                btnBuyApp.setVisibility(View.GONE);
            } else {
                btnBuyApp.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Called on each resume so that a purchase made elsewhere shows up on return. Results arrive
     * later through the listener, not from this method.
     */
    private void loadData() {
        try {
            if(purchaseHelper!=null && purchaseHelper.isServiceConnected()){
                purchaseHelper.getPurchasedItems(BillingClient.SkuType.INAPP);
                getSkuInfo();
            } else {
                // The queries are not retried here; they run only when onServiceConnected sees
                // this flag.
                isPurchaseQueryPending=true;
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Requests price details for the single in-app product id and does nothing while disconnected.
     * The answer comes back through onSkuQueryResponse.
     */
    private void getSkuInfo() {
        try {
            if(purchaseHelper!=null && purchaseHelper.isServiceConnected()){
                List<String> skuList = new ArrayList<>();
                skuList.add("cd_p_0001");
                purchaseHelper.getSkuDetails(skuList,BillingClient.SkuType.INAPP);
            }
        } catch (Exception e) {
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Puts the title, price and currency of the matching product on the buy button. Null or empty
     * lists, and other product ids, leave the button text unchanged.
     */
    private void checkSkuInfo(List<SkuDetails> skuDetails) {
        try{
            if(skuDetails!=null){
                if(skuDetails.size()>0){
                    String sku;
                    String precio;
                    String precioMoneda;
                    String descrip;
                    for (SkuDetails fila : skuDetails) {
                        sku = fila.getSku();
                        precio = fila.getPrice();
                        precioMoneda = fila.getPriceCurrencyCode();
                        descrip = fila.getTitle();
                        switch (sku) {
                            case "cd_p_0001" :
                                updateButtonSku(btnBuyApp,descrip,precio,precioMoneda);
                            case "cd_s_0001" :
                                break;
                        }
                    }
                }
            }
        }catch(Exception e){
            Tools.toast(context, e.getMessage());
        }
    }

    /**
     * Builds three lines of button text: the version label, the product title, then the price
     * followed by its currency code.
     */
    private void updateButtonSku(Button btn, String descrip, String precio, String precioMoneda) {
        try {
            btn.setText(getString(R.string.version_pro) + "\n" + descrip + "\n" + precio + " " + precioMoneda);
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Opens subscription management through the helper only when connected; otherwise it shows a
     * generic error dialog.
     */
    private void adminSubs() {
        try {
            if(purchaseHelper!=null && purchaseHelper.isServiceConnected()) {
                purchaseHelper.gotoManageSubscription();
            } else {
                Tools.showAlertDialog(context, getString(R.string.error));
            }
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }

    /**
     * Starts the purchase flow for the in-app product. The outcome arrives in onPurchasesUpdated,
     * not here, and a thrown exception only shows an error toast.
     */
    private void startPurchase() {
        try {
            purchaseHelper.launchBillingFLow(BillingClient.SkuType.INAPP, "cd_p_0001");
        } catch (Exception e) {
            Tools.toastError(context);
        }
    }
}
