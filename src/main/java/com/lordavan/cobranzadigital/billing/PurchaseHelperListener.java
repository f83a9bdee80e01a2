/*
 * Callbacks through which PurchaseHelper returns connection state, product details, purchase
 * updates and purchase queries to its owner, each asynchronously.
 */
package com.lordavan.cobranzadigital.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PurchaseHelperListener {
    void onServiceConnected(int resultCode);
    void onSkuQueryResponse(List<SkuDetails> skuDetailsList);
    void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
    void onPurchasehistoryResponse(List<Purchase> purchases);
}
