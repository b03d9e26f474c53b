// Stand-in for Amazon Publisher Services' rich-media policy (ads come from Amazon's ad servers, which no machine here reaches): no ad is ever served.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
