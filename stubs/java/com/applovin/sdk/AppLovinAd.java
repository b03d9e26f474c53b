// Stand-in for AppLovin's ad (ads come from AppLovin's ad servers, which no machine here reaches): no ad is ever served.
package com.applovin.sdk;

public interface AppLovinAd {
}
