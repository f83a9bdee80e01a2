/*
 * Wraps a Play Billing client so the app can connect, query products and purchases, start a
 * purchase and open subscription management. The constructor builds the client and connects at
 * once. Every public query goes through executeServiceRequest, which runs the work directly when
 * mIsServiceConnected is true, or reconnects first and runs it only after a successful setup.
 * Results reach the owner through PurchaseHelperListener callbacks rather than return values.
 * endConnection releases and clears the client, so it belongs at the end of the helper's use.
 */
package com.lordavan.cobranzadigital.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHelper {

    private String TAG = "PurchaseHelper";

    private Context context;
    private PurchaseHelperListener purchaseHelperListener;

    /**
     * Set true only by a successful setup and false by a service disconnect; executeServiceRequest
     * reads it to decide whether to reconnect first.
     */
    private boolean mIsServiceConnected;
    private BillingClient mBillingClient;
    /**
     * Starts as SERVICE_DISCONNECTED and becomes OK on the first successful setup; nothing in this
     * class resets it, so it stays OK after a later disconnect.
     */
    private int billingSetupResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    public PurchaseHelper(Context context, PurchaseHelperListener purchaseHelperListener) {
        this.context = context;
        // The Play Billing builder requires pending purchases to be enabled; the purchase-update
        // listener fixed here receives the outcome of every flow this client launches.
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(getPurchaseUpdatedListener()).build();
        this.purchaseHelperListener = purchaseHelperListener;
        startConnection(getServiceConnectionRequest());
    }

    /**
     * Connects asynchronously; onSuccessRequest runs only when setup reports OK, so on any other
     * result the request is dropped and no listener callback fires.
     */
    private void startConnection(final Runnable onSuccessRequest) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    billingSetupResponseCode = BillingClient.BillingResponseCode.OK;
                    if (onSuccessRequest != null) {
                        onSuccessRequest.run();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect happens here; the cleared flag makes the next executeServiceRequest
                // call start a new connection.
                mIsServiceConnected = false;
            }
        });
    }

    public boolean isServiceConnected() {
        return mIsServiceConnected;
    }

    /**
     * The client is closed and set to null only when it is ready; after that getBillingClient
     * returns null.
     */
    public void endConnection() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Runs only from a successful setup, so the code it reports is always OK.
     */
    private Runnable getServiceConnectionRequest() {
        return () -> {
            if (purchaseHelperListener != null) {
                purchaseHelperListener.onServiceConnected(billingSetupResponseCode);
            }
        };
    }

    /**
     * Returns true only for an OK response from the feature check; any other code is logged as a
     * warning and yields false.
     */
    private boolean isSubscriptionSupported() {
        BillingResult billingResult =
                mBillingClient.isFeatureSupported("subs");
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "isSubscriptionSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    private boolean isInAppSupported() {
        BillingResult billingResult =
                mBillingClient.isFeatureSupported("inapp");
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "isInAppSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * The BillingResult is not passed on, so the listener receives the list even when the query
     * failed.
     */
    public void getPurchasedItems(String skuType) {
        executeServiceRequest(() -> {
            mBillingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (purchaseHelperListener != null) {
                        purchaseHelperListener.onPurchasehistoryResponse(list);
                    }
                }
            });
        });
    }

    /**
     * Only an OK response with a non-null list reaches onSkuQueryResponse; a failed query produces
     * no callback.
     */
    public void getSkuDetails(final List<String> skuList, final String skuType){
        executeServiceRequest(() -> {
            final SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setType(skuType)
                    .setSkusList(skuList)
                    .build();

            mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null && purchaseHelperListener != null) {
                        purchaseHelperListener.onSkuQueryResponse(skuDetailsList);
                    }
                }
            });
        });
    }

    /**
     * context must be an Activity or the cast throws. The product is looked up first and the flow
     * starts with the first returned details; a failed or empty lookup starts nothing, and the
     * purchase outcome arrives later through onPurchasesUpdated.
     */
    public void launchBillingFLow(String skuType, String productId) {
        executeServiceRequest(() -> {
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(skuType);

            mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            mBillingClient.launchBillingFlow((Activity) context, flowParams);
                        }
                    }
                }
            });
        });
    }

    /**
     * Builds the Play Store subscription page address from this app's package name and opens it
     * with an ACTION_VIEW intent.
     */
    public void gotoManageSubscription() {
        String url = "https://play.google.com/store/account/subscriptions?package=" + context.getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    private PurchasesUpdatedListener getPurchaseUpdatedListener() {
        // purchases may be null and is forwarded unchanged together with the response code.
        return (billingResult, purchases) -> {
            if (purchaseHelperListener != null) {
                purchaseHelperListener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
            }
        };
    }

    /**
     * Example: after a disconnect, getSkuDetails sees the flag false, calls startConnection with
     * the query, and the query runs once setup returns OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    public BillingClient getBillingClient() {
        return mBillingClient;
    }

}
