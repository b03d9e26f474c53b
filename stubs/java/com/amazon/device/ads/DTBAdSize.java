// Stand-in for Amazon Publisher Services' ad slot size (ads come from Amazon's ad servers, which no machine here reaches): no ad is ever served.
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width, height;
    private final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }

    @Override
    public String toString() {
        return width + "x" + height + " " + slotUuid;
    }
}
