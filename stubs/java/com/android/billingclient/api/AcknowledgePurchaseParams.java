// Stand-in for Google Play Billing's acknowledge request (the library needs the Play Store app, which no machine here has).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static class Builder {
        /** Sets the purchase token; with no store to tell, it is not sent anywhere. */
        public Builder b(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
