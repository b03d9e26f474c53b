// Stand-in for the developer's house-ad banner (its ads come from the developer's ad server, which no machine here reaches): no ad is ever served.
package com.anasolute.adnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anasolute.adnetwork.listeners.HouseAdListener;

public class HouseAdBanner {
    public HouseAdBanner(Context context) {
    }

    /** The options only shape the ad the server would send. */
    public void setOptions(boolean first, boolean second) {
    }

    /** The banner loads once its listener is set; no ad server answers, so the listener hears of the failure on the main thread. */
    public void setAdListener(final HouseAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("No house ad server");
            }
        });
    }
}
