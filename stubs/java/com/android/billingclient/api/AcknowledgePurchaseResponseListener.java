// Stand-in for Google Play Billing's acknowledge answer (the library needs the Play Store app, which no machine here has).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
