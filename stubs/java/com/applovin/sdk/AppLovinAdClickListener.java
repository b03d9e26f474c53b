// Stand-in for AppLovin's click listener (ads come from AppLovin's ad servers, which no machine here reaches): no ad is ever served.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
