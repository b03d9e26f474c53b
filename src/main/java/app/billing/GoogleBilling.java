/*
 * Connects the app to Google Play Billing for one SKU and reports results to a BillingCallback.
 * The constructor builds a client and connects it. On an OK setup, fetchItem runs: it reports the
 * setup code and queries the SKU's details and owned purchases. Details, purchases and new
 * purchase results are written to the "ANASOLUTE_BILLING" SharedPreferences with the same key
 * scheme AmazonBilling uses: a boolean under the SKU, plus ANASOLUTE_TITLE_, _PRICE_ and _DESC_
 * strings. Each result is then passed to the callback. Buying goes through showBuyDialog or
 * startPurchase, which rebuilds the client when it is not ready. The result comes back through the
 * purchase listener into handlePurchases.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.anasolute.widgets.SweetAlert.PopupDialog;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.drarenor.transitworld.newyork.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleBilling {
    private Context context;
    private SharedPreferences prefs;
    private BillingCallback listener;
    private String tag = "PurchaseHelper";
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    private SharedPreferences.Editor editor;
    private BillingClient billingClient;
    /**
     * Set true by an OK setup in startConnection and false on disconnect; runWhenConnected uses it
     * to choose between running now and reconnecting first.
     */
    private boolean connected;
    /**
     * Written only when setup returns OK, so fetchItem always reports OK through onError.
     */
    private int responseCode;
    private String sku;
    public GoogleBilling(Context context, String skus, BillingCallback listener) {
        this.context = context;
        this.sku = skus;
        prefs = context.getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE);

        BillingClient.Builder clientBuilder = BillingClient.newBuilder(context);
        // Pending purchases are enabled on every client built here, both in the constructor and in
        // startPurchase.
        clientBuilder.enablePendingPurchases();
        clientBuilder.setListener(createPurchaseListener());
        billingClient = clientBuilder.build();
        this.listener = listener;
        acknowledgeListener = createAcknowledgeListener();
        Runnable fetchRunnable = createFetchRunnable(skus);

        // Connecting right away means construction alone starts the details and purchases queries
        // once setup reports OK.
        startConnection(fetchRunnable);
    }

    /**
     * When not connected, r runs only after a new connection sets up with OK; if setup fails, r
     * never runs.
     */
    private void runWhenConnected(Runnable r) {
        if (connected) {
            r.run();
        } else {
            startConnection(r);
        }
    }

    private PurchasesUpdatedListener createPurchaseListener() {
        PurchasesUpdatedListener purchaseUpdateListener = (billingResult, purchases) -> {
            handlePurchases(billingResult, purchases);
        };
        return purchaseUpdateListener;
    }

    private Runnable createFetchRunnable(String sku) {
        return () -> fetchItem(sku);
    }



    /**
     * Looks up the SKU's details as an in-app product before launching, because the billing flow
     * needs a SkuDetails object rather than a SKU string.
     */
    private void launchPurchaseFlow(Activity activity, String sku) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list != null && list.size() > 0) {
                        BillingFlowParams.Builder purchaseParamsBuilder = BillingFlowParams.newBuilder();
                        // Only one SKU was requested, so the first entry is the one to buy.
                        purchaseParamsBuilder.setSkuDetails(list.get(0));
                        BillingFlowParams purchaseParams = purchaseParamsBuilder.build();
                        // The outcome returns through the PurchasesUpdatedListener set on the
                        // client, which calls handlePurchases.
                        billingClient.launchBillingFlow(activity, purchaseParams);
                    } else {
                        Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The list arrives untyped, so each element is cast to Purchase; the callback gets the
     * BillingResult code unchanged and an empty list when there are no purchases.
     */
    private void handlePurchases(BillingResult billingResult, List list) {
        List<PurchasedItem> purchased = new ArrayList<>();
        if (list != null && list.size() > 0) {
            editor = prefs.edit();
            for (Object object : list) {
                Purchase purchase = (Purchase) object;

                // The value of f() serves both as the preferences key set to true and as the sku
                // of the reported item.
                editor.putBoolean(purchase.f(), true).apply();
                PurchasedItem purchasedItem = new PurchasedItem(purchase.a(), purchase.f(), 0, purchase.getPurchaseTime());

                // When g() returns false, an acknowledge request built from d() is sent; its
                // result goes to acknowledgeListener.
                if (!purchase.g()) {
                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder();
                    acknowledgePurchaseParams.b(purchase.d());
                    AcknowledgePurchaseParams acknowledgePurchaseParams1 =
                            acknowledgePurchaseParams.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams1, acknowledgeListener);
                }
                purchased.add(purchasedItem);
            }
            if (list.size() == 0) {
                editor.putBoolean(sku, false).apply();
            }
            editor.apply();
        }
        if (listener != null) {
            listener.onPurchaseResult(billingResult.getResponseCode(), purchased);
        }
    }

    /**
     * queryPurchases runs synchronously on the calling thread. Everything after it, including the
     * preference writes, happens only when a callback exists.
     */
    private void loadPurchasedItems(@BillingClient.SkuType final String skuType, String sku) {
        Purchase.PurchasesResult purchases =
                billingClient.queryPurchases(skuType);
        if (listener != null) {
            editor = prefs.edit();
            // Mark the sku as not purchased if no record exists for it yet
            if (!prefs.contains(sku)) {
                editor.putBoolean(sku, false).apply();
            }
            List<PurchasedItem> items = new ArrayList<>();
            List<Purchase> purchaseList = purchases.getPurchasesList();
            if (purchaseList != null && purchaseList.size() > 0) {
                for (Purchase purchase : purchaseList) {
                    // This method only sets true for owned items or false for a missing key, so a
                    // flag already true is never cleared here.
                    editor.putBoolean(purchase.f(), true).apply();

                    Log.d("getPurchasedItems:", purchase.f());

                    PurchasedItem purchasedItem = new PurchasedItem(purchase.a(), purchase.f(), 0, purchase.getPurchaseTime());
                    items.add(purchasedItem);

                    if (!purchase.g()) {
                        AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder();
                        acknowledgePurchaseParams.b(purchase.d());
                        AcknowledgePurchaseParams acknowledgePurchaseParams1 =
                                acknowledgePurchaseParams.build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams1, acknowledgeListener);
                    }
                }
                editor.apply();
            }
            // Reported even when nothing is owned, with an empty list. Example: a first launch
            // with no purchases stores false under the SKU and reports [].
            listener.onPurchasesRestored(items);
        }
    }

    /**
     * Reports the setup response code, then requests details and purchases for the sku.
     */
    private void fetchItem(String sku) {
        // loadPurchasedItems runs synchronously, while the details arrive later through a
        // callback, so the restored purchases can be reported before onProductsLoaded.
        if (listener != null) {
            listener.onError(responseCode);
        }
        requestSkuDetails(new ArrayList<>(Collections.singletonList(sku)), BillingClient.SkuType.INAPP);
        requestPurchases(BillingClient.SkuType.INAPP, sku);

    }

    /**
     * Does nothing unless the response is OK and the list is non-null; in that case
     * onProductsLoaded is called even when the list is empty.
     */
    private void handleSkuDetails(BillingResult billingResult, List list) {
        Log.d(tag, "getSkuDetails: " + billingResult);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            List<ProductDetails> products = new ArrayList<>();
            for (Object skuDetailsObject : list) {
                SkuDetails skuDetails = (SkuDetails) skuDetailsObject;

                // Following the ProductDetails constructor, d() gives the SKU id and key, e() the
                // title, c() the price and a() the description.
                products.add(new ProductDetails(skuDetails.d(), skuDetails.e(), skuDetails.c(), skuDetails.a()));

                editor = prefs.edit();
                // Rewrites the flag with its current value, or false if absent, so a true flag
                // survives and the key exists for getStoredProduct.
                editor.putBoolean(skuDetails.d(), context.getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE).getBoolean(skuDetails.d(), false));
                editor.putString("ANASOLUTE_DESC_" + skuDetails.d(), skuDetails.a());
                // Only the stored title is cut at the first " (". Example: "Premium (Transit App)"
                // is saved as "Premium", while the ProductDetails passed to the callback keeps the
                // full e() value.
                editor.putString("ANASOLUTE_TITLE_" + skuDetails.d(), skuDetails.e().split(" \\(")[0]);
                editor.putString("ANASOLUTE_PRICE_" + skuDetails.d(), skuDetails.c());
                editor.apply();
            }

            if (list.isEmpty()) {
                // No details returned: record the store sku as not purchased if absent
                String sku = BillingUtils.getSkuForStore(context);
                // The key written here comes from BillingUtils.getSkuForStore, not from the SKUs
                // that were queried.
                if (!prefs.contains(BillingUtils.getSkuForStore(context))) {
                    editor = prefs.edit();
                    editor.putBoolean(sku, false).apply();
                }
            }

            if (listener != null) {
                listener.onProductsLoaded(products);
            }
        }
    }

    /**
     * Execute SkuDetails request to return details for the given skuType
     */
    private void querySkuDetails(@BillingClient.SkuType String skuType, List skuList) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setType(skuType);
        params.setSkusList(skuList);
        SkuDetailsParams params1 = params.build();

        // The answer comes back asynchronously and is handled by handleSkuDetails.
        billingClient.querySkuDetailsAsync(params1, (billingResult, list) -> {
            handleSkuDetails(billingResult, list);
        });
    }

    /**
     * Attempt to establish connection for the billing client.
     *
     * @param r The runnable that can be executed to request for item data.
     */
    private void startConnection(final Runnable r) {
        // On an OK setup this records connected and responseCode before running r. Any other code
        // leaves both fields unchanged and drops r.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.d(tag, "onBillingSetupFinished: " + billingResult.getResponseCode());
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    GoogleBilling.this.responseCode = responseCode;
                    if (r != null) {
                        r.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next runWhenConnected call will reconnect before running its work.
                connected = false;
                Log.d(tag, "onBillingServiceDisconnected: ");
            }
        });
    }

    public AcknowledgePurchaseResponseListener createAcknowledgeListener() {
        return billingResult -> {

        };
    }

    public void requestPurchases(@BillingClient.SkuType String skuType, String sku) {
        // Deferred until connected; the purchases query itself then runs synchronously in
        // loadPurchasedItems.
        runWhenConnected(() -> loadPurchasedItems(skuType, sku));
    }

    public void requestSkuDetails(List<String> skuList, @BillingClient.SkuType String skuType) {
        runWhenConnected(() -> querySkuDetails(skuType, skuList));
    }

    public ProductDetails getStoredProduct(String skuId) {
        // The key named after the SKU exists once a flag has been saved for it. If its title or
        // price is still empty, isValid fails and null is returned without a new request.
        if (prefs.contains(skuId)) {
            ProductDetails product = new ProductDetails(skuId,
                    prefs.getString("ANASOLUTE_TITLE_" + skuId, ""),
                    prefs.getString("ANASOLUTE_PRICE_" + skuId, ""),
                    prefs.getString("ANASOLUTE_DESC_" + skuId, "")
            );
            if (product.isValid())
                return product;
        } else {
            // Nothing is cached yet: request details, which handleSkuDetails stores, and return
            // null from this call.
            requestSkuDetails(new ArrayList<>(Collections.singletonList(skuId)), BillingClient.SkuType.INAPP);
        }
        return null;
    }

    public void showBuyDialog(final Activity activity, final ProductDetails product) {
        // The dialog is built with the context passed to the constructor, while the purchase flow
        // uses the given activity.
        PopupDialog dialog = new PopupDialog(context, 4);
        dialog.setImage(R.drawable.anasolute_premium);
        dialog.setTitleText(product.getTitle());
        dialog.setContentText(product.getDescription());
        dialog.setConfirmText(context.getString(R.string.iap_dialog_get_it));
        dialog.setConfirmListener(new PopupDialog.ButtonListener() {
            @Override
            public void onClick(PopupDialog clickedDialog) {
                clickedDialog.close();
                startPurchase(activity, BillingClient.SkuType.INAPP, product.getSku());
            }
        });
        dialog.setCancelText(context.getString(R.string.rating_dialog_maybe_later));
        dialog.setCancelListener(new PopupDialog.ButtonListener() {
            @Override
            public void onClick(PopupDialog clickedDialog) {
                clickedDialog.close();
            }
        });
        dialog.show();
    }

    /**
     * Begin purchase flow for given sku
     */
    public void startPurchase(final Activity activity, String skuType, final String sku) {
        // Readiness is taken from the client itself, not from the connected field.
        if (billingClient.isReady()) {
            // Google Play is connected and can execute purchaseFlow
            launchPurchaseFlow(activity, sku);
        } else {
            // Client needs to be created and connected before purchase can be made
            BillingClient.Builder clientBuilder = BillingClient.newBuilder(activity);
            clientBuilder.enablePendingPurchases();
            clientBuilder.setListener(createPurchaseListener());
            // Replaces the billingClient field, so every later query and acknowledgement uses this
            // new client.
            billingClient = clientBuilder.build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The flow is launched only after this new client reports an OK setup; any
                        // other code shows its debug message in a toast.
                        launchPurchaseFlow(activity, sku);
                    } else {
                        Toast.makeText(activity, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }
}
