// Stand-in for the house-ad banner's listener (its ads come from the developer's ad server, which no machine here reaches).
package com.anasolute.adnetwork.listeners;

public interface HouseAdListener {
    void onAdFailed(String message);

    void onAdAction(String action);

    void onAdLoaded();

    void onAdOpened();

    void onAdShown();

    void onAdClosed();
}
