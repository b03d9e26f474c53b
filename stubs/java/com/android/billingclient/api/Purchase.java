// Stand-in for Google Play Billing's purchase, read from the store's JSON like the real one (the library needs the Play Store app, which no machine here has).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    public static class PurchasesResult {
        private final List<Purchase> purchases;

        public PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
    }

    /** The order id. */
    public String a() {
        return json.optString("orderId");
    }

    /** The purchase token. */
    public String d() {
        return json.optString("purchaseToken");
    }

    /** The sku. */
    public String f() {
        return json.optString("productId");
    }

    /** Whether the purchase is acknowledged. */
    public boolean g() {
        return json.optBoolean("acknowledged", true);
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }
}
