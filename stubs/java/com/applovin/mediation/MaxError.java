// Stand-in for AppLovin MAX's load error (ads come from AppLovin's ad servers, which no machine here reaches): no ad is ever served.
package com.applovin.mediation;

public class MaxError {
}
