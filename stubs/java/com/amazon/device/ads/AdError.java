// Stand-in for Amazon Publisher Services' load error (ads come from Amazon's ad servers, which no machine here reaches): no ad is ever served.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
