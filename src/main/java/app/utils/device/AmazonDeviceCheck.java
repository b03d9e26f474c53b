package app.utils.device;

import android.content.Context;
import android.os.Build;

public class AmazonDeviceCheck {

    /**
     * Whether this is an Amazon device (Fire tablets and TV), which buys through Amazon's store.
     */
    public static boolean isAmazonDevice(Context context) {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
