// Stand-in for AppLovin MAX's interstitial (ads come from AppLovin's ad servers, which no machine here reaches): no ad is ever served.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** No ad server answers: the failure is reported once per call, on the main thread. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadFailed(adUnitId, new MaxError());
            }
        });
    }

    /** No ad ever loads. */
    public boolean isReady() {
        return false;
    }

    /** Nothing loaded, so nothing to show. */
    public void showAd() {
    }

    /** Nothing loaded, so nothing to free. */
    public void destroy() {
    }
}
