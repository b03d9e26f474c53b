// Stand-in for AppLovin's display listener (ads come from AppLovin's ad servers, which no machine here reaches): no ad is ever served.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
