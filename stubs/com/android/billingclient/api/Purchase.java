// Stand-in for Play Billing's Purchase: read from its JSON, e.g.
// {"orderId":"GPA.1","purchaseState":1,"purchaseToken":"t","autoRenewing":true,"acknowledged":true}
// where purchaseState holds a Purchase.PurchaseState value (1 = PURCHASED; anything else is not).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    /**
     * Only PURCHASED is defined here; Play Billing also has UNSPECIFIED_STATE (0) and PENDING (2).
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final JSONObject json;
    private final String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
        this.signature = signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 0);
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
