/*
 * Lets tests fill the billing client's static in-app and subscription purchase lists, then empty
 * them again. The lists are static, so clear must run after each test or purchases carry over into
 * the next one.
 */
package com.android.billingclient.api;

import org.json.JSONException;

/** Test code alone gives the billing stand-in purchases (a paid user). */
public final class TestPurchases {

    private TestPurchases() {}

    public static void addInApp(String orderId) {
        BillingClient.inAppPurchases.add(purchase(orderId, false));
    }

    public static void addSubscription(String orderId, boolean autoRenewing) {
        BillingClient.subsPurchases.add(purchase(orderId, autoRenewing));
    }

    public static void clear() {
        BillingClient.inAppPurchases.clear();
        BillingClient.subsPurchases.clear();
    }

    private static Purchase purchase(String orderId, boolean autoRenewing) {
        try {
            // Builds the purchase JSON by string concatenation. The token is "token-" plus the
            // order id, so each order gets its own token.
            return new Purchase("{\"orderId\":\"" + orderId + "\",\"purchaseState\":1,\"purchaseToken\":\"token-"
                    + orderId + "\",\"autoRenewing\":" + autoRenewing + "}", "signature");
        } catch (JSONException e) {
            // A JSON error can only mean the test setup is broken, so it surfaces as an assertion
            // failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
