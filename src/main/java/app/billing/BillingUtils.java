package app.billing;

import app.utils.device.AmazonDeviceCheck;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarenor.transitworld.newyork.R;

public class BillingUtils {
    /**
     * Get Sku in the appropriate store
     */
    public static String getSkuForStore(Context mContext) {
        return AmazonDeviceCheck.isAmazonDevice(mContext) ? mContext.getString(R.string.iap_sku_amzn) : mContext.getString(R.string.iap_sku_google);
    }

    /**
     * Get if the sku was purchased. If it wasn't marked and saved, return false.
     */
    public static boolean isPurchased(Context mContext, String sku) {
        SharedPreferences prefs = mContext.getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE);
        return prefs.getBoolean(sku, false);
    }

    /**
     * Check if a record exists for the sku, whether or not it was purchased.
     */
    public static boolean hasPurchaseRecord(Context mContext, String sku) {
        SharedPreferences prefs = mContext.getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE);
        return prefs.contains(sku);
    }
}
