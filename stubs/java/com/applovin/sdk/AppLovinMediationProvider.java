// Stand-in for AppLovin's mediation provider names (ads come from AppLovin's ad servers, which no machine here reaches): no ad is ever served.
package com.applovin.sdk;

public final class AppLovinMediationProvider {
    public static final String MAX = "max";
}
