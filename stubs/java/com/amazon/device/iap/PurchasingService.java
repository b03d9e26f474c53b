// Stand-in for Amazon's in-app purchasing service (it needs the Amazon Appstore app, which no machine here has): products list, nothing is owned, no purchase is paid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Context context;
    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener listener) {
        PurchasingService.context = context;
        PurchasingService.listener = listener;
    }

    /** The device's user, in the device's country. */
    private static UserData userData() {
        return new UserData(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                Locale.getDefault().getCountry());
    }

    public static void getUserData() {
        final UserDataResponse response = new UserDataResponse(new RequestId(), UserDataResponse.RequestStatus.SUCCESSFUL, userData());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(response);
            }
        });
    }

    /** Each sku is listed, titled from its last part; the price is a placeholder, no store lists one. */
    public static void getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            String name = sku.substring(sku.lastIndexOf('.') + 1).replace('_', ' ');
            String title = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            products.put(sku, new Product(sku, title, NumberFormat.getCurrencyInstance().format(0.99), title));
        }
        final ProductDataResponse response = new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
                new HashSet<String>(), products);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(response);
            }
        });
    }

    public static void getPurchaseUpdates(boolean reset) {
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(new RequestId(),
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData(), new ArrayList<Receipt>(), false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(response);
            }
        });
    }

    /** Without a store app nobody can pay: the purchase fails. */
    public static void purchase(String sku) {
        final PurchaseResponse response = new PurchaseResponse(new RequestId(), PurchaseResponse.RequestStatus.FAILED, userData(), null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
    }

    /** There is no store to tell that a receipt was delivered. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }
}
