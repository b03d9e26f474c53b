// Stand-in for AppLovin's banner view (ads come from AppLovin's ad servers, which no machine here reaches): no ad is ever served.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

/** A plain, empty view; only the load listener is ever called, since no ad is displayed or clicked. */
public class AppLovinAdView extends View {
    private static final int NO_FILL = 204;
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    /** No ad server answers: the failure is reported once per call, on the main thread. */
    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadListener.failedToReceiveAd(NO_FILL);
            }
        });
    }
}
