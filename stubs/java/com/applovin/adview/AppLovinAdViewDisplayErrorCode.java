// Stand-in for AppLovin's display error codes (ads come from AppLovin's ad servers, which no machine here reaches): no ad is ever served.
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
}
