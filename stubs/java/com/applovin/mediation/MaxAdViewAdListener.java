// Stand-in for AppLovin MAX's banner listener (ads come from AppLovin's ad servers, which no machine here reaches): no ad is ever served.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
