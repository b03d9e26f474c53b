// Stand-in for Google Play Billing's product query answer (the library needs the Play Store app, which no machine here has).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
