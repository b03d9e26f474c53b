// Stand-in for Amazon Publisher Services' ad request (ads come from Amazon's ad servers, which no machine here reaches): no ad is ever served.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class DTBAdRequest {
    private DTBAdSize[] sizes;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    /** No ad server answers: the failure is reported once, on the main thread. */
    public void loadAd(final DTBAdCallback callback) {
        final AdError error = new AdError("No ad server for " + Arrays.toString(sizes));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }
}
