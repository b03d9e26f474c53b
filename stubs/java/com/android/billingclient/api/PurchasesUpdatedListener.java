// Stand-in for Google Play Billing's purchase listener (the library needs the Play Store app, which no machine here has).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
