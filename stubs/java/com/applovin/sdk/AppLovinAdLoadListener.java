// Stand-in for AppLovin's load listener (ads come from AppLovin's ad servers, which no machine here reaches): no ad is ever served.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
