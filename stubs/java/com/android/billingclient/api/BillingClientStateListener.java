// Stand-in for Google Play Billing's connection listener (the library needs the Play Store app, which no machine here has).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
