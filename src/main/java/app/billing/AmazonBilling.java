/*
 * Connects the app to Amazon in-app purchasing and reports results to a BillingCallback. It saves
 * a purchased flag for each SKU, plus each SKU's title, price and description, in the
 * "ANASOLUTE_BILLING" SharedPreferences. refreshBilling sends three asynchronous requests. The
 * service answers through the on*Response methods: product data and user data responses set the
 * readiness status that purchase checks. Purchase receipts and restored receipts are marked true,
 * reported as fulfilled to the service and passed on as PurchasedItem lists. registerListener must
 * be called before the service can deliver any of these responses.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.anasolute.widgets.SweetAlert.PopupDialog;
import com.drarenor.transitworld.newyork.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AmazonBilling implements PurchasingListener {
    private Context context;
    private SharedPreferences prefs;
    private BillingCallback listener;
    private String tag = "PurchaseHelper";
    /**
     * Shared editor, assigned in onProductDataResponse and onPurchaseUpdatesResponse;
     * handlePurchaseReceipt writes through whichever editor those responses last created.
     */
    private SharedPreferences.Editor editor;
    /**
     * Starts at -1. A successful product data or user data response sets it to 0, and a FAILED or
     * NOT_SUPPORTED response from either sets it back to -1, so the most recent of those responses
     * decides whether purchase goes ahead.
     */
    private int status;
    private List<String> skus;

    public AmazonBilling(Context context, List<String> skus, BillingCallback listener) {
        this.context = context;
        this.skus = skus;
        prefs = context.getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE);
        status = -1;

        this.listener = listener;
    }

    /**
     * Runs r at once only when status is 0; otherwise it registers this object with
     * PurchasingService instead of running r.
     */
    private void runWhenReady(Runnable r) {
        if (status == 0) {
            r.run();
        } else {
            registerListener();
        }
    }

    /**
     * A receipt counts as owned: the SKU flag becomes true, the service is told the receipt is
     * fulfilled, and the callback gets code 0 with a one-item list whose product type is 0.
     */
    private void handlePurchaseReceipt(Receipt receipt) {
        editor.putBoolean(receipt.getSku(), true).apply();
        PurchasedItem purchasedItem = new PurchasedItem(receipt.getReceiptId(), receipt.getSku(), 0, receipt.getPurchaseDate().getTime());
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
        listener.onPurchaseResult(0, Collections.singletonList(purchasedItem));
    }

    private void logDebug(String message) {
        Log.d(tag, message);
    }

    /**
     * Try to find saved SkuDetails in Shared Preferences
     */
    public ProductDetails getProduct(String skuId) {
        // The key named after the SKU exists once a purchased flag or product data has been saved
        // for it. Example: a SKU marked purchased but never described has empty title and price,
        // so isValid fails and null comes back without a new request.
        if (prefs.contains(skuId)) {
            ProductDetails product = new ProductDetails(skuId,
                    prefs.getString("ANASOLUTE_TITLE_" + skuId, ""),
                    prefs.getString("ANASOLUTE_PRICE_" + skuId, ""),
                    prefs.getString("ANASOLUTE_DESC_" + skuId, "")
            );
            if (product.isValid())
                return product;
        } else {
            // With nothing cached, product data is requested and this call still returns null;
            // onProductDataResponse stores the strings, so a later call can return them.
            PurchasingService.getProductData(new HashSet<>(Collections.singletonList(skuId)));
        }
        return null;
    }

    public void purchase(final String sku) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The outcome arrives later in onPurchaseResponse, not as a return value.
                PurchasingService.purchase(sku);
            }
        });
    }

    public void refreshBilling() {
        // The three requests run independently, and their answers reach onPurchaseUpdatesResponse,
        // onUserDataResponse and onProductDataResponse in whatever order the service sends them.
        PurchasingService.getPurchaseUpdates(true);
        PurchasingService.getUserData();
        PurchasingService.getProductData(new HashSet<>(skus));
    }

    public void showPurchaseDialog(Context context, final ProductDetails product) {
        // Confirm closes the dialog and calls purchase with the product's SKU; cancel only closes
        // it.
        PopupDialog dialog = new PopupDialog(context, 4);
        dialog.setImage(R.drawable.anasolute_premium);
        dialog.setTitleText(product.getTitle());
        dialog.setContentText(product.getDescription());
        dialog.setConfirmText(context.getString(R.string.iap_dialog_get_it));
        dialog.setConfirmListener(new PopupDialog.ButtonListener() {
            @Override
            public void onClick(PopupDialog clickedDialog) {
                clickedDialog.close();
                purchase(product.getSku());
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

    public void registerListener() {
        // Every on*Response method in this class is called only through the listener registered
        // here.
        PurchasingService.registerListener(context, this);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // This local status hides the int field, so the field is written as this.status below.
        ProductDataResponse.RequestStatus status = response.getRequestStatus();
        logDebug("onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                // Successful product data marks the service ready, which lets runWhenReady run
                // purchase requests.
                this.status = 0;
                logDebug("onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                logDebug("onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");

                final Map<String, Product> productData = response.getProductData();
                logDebug("onProductDataResponse productData : " + productData.size());

                List<ProductDetails> availableSkuList = new ArrayList<>();

                for (final Map.Entry<String, Product> product : productData.entrySet()) {
                    availableSkuList.add(
                            new ProductDetails(product.getKey(), product.getValue().getTitle(), product.getValue().getPrice(), product.getValue().getDescription())
                    );

                    logDebug("AvailableItems: " + product.getValue().getSku());

                    editor = prefs.edit();
                    // Rewrites the purchased flag with its current value, or false if there is
                    // none. A new SKU gets false, a SKU already marked true keeps true, and the
                    // key now exists for getProduct and BillingUtils.hasPurchaseRecord.
                    editor.putBoolean(product.getValue().getSku(), context.getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE)
                            .getBoolean(product.getValue().getSku(), false));
                    editor.putString("ANASOLUTE_DESC_" + product.getKey(), product.getValue().getDescription());
                    editor.putString("ANASOLUTE_TITLE_" + product.getKey(), product.getValue().getTitle());
                    editor.putString("ANASOLUTE_PRICE_" + product.getKey(), product.getValue().getPrice());
                    editor.apply();
                }

                if (listener != null) {
                    // The list holds only the SKUs that came back in the product data map;
                    // unavailable SKUs appear only as a logged count.
                    listener.onProductsLoaded(availableSkuList);
                }

                break;
            case FAILED:
            case NOT_SUPPORTED:
                // Cached strings stay as they were, but purchases are held back until a later
                // successful response.
                this.status = -1;
                logDebug("onProductDataResponse: failed, should retry request");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        Log.d(tag, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
            case ALREADY_PURCHASED:
                // Both statuses carry a receipt and are handled the same way.
                handlePurchaseReceipt(response.getReceipt());
                break;
            case INVALID_SKU:
                // Codes reported to onPurchaseResult are 0 for a receipt, -2 for an invalid SKU
                // and -1 for a failed or unsupported request; the last two pass a null list.
                listener.onPurchaseResult(-2, null);
                Log.d(tag, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(tag, "onPurchaseResponse: failed so remove purchase request from local storage");

                listener.onPurchaseResult(-1, null);
            default:
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {

        Log.d(tag, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus ("
                + response.getRequestStatus()
                + ") userId (" + response.getUserData().getUserId() + ")");
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                // Every receipt in this page is marked purchased, collected and reported to the
                // service as fulfilled.
                editor = prefs.edit();

                List<PurchasedItem> purchaseList = new ArrayList<>();
                for (final Receipt receipt : response.getReceipts()) {
                    editor.putBoolean(receipt.getSku(), true).apply();
                    PurchasedItem purchasedItem = new PurchasedItem(receipt.getReceiptId(), receipt.getSku(), 0, receipt.getPurchaseDate().getTime());

                    logDebug("PurchasedItem: " + receipt.getSku());

                    purchaseList.add(purchasedItem);
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                }
                editor.apply();

                // Called once per page, possibly with an empty list, so a callback can receive
                // several restore lists after one refresh.
                listener.onPurchasesRestored(purchaseList);

                if (response.hasMore()) {
                    // Passing false asks for the next page; its response comes back into this
                    // method and reports another list.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(tag, "onPurchaseUpdatesResponse: failed, should retry request");
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.d(tag, "onGetUserDataResponse: requestId ("
                + response.getRequestId()
                + ") userIdRequestStatus: "
                + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                // Shares the readiness field with onProductDataResponse, so either successful
                // response enables purchases.
                this.status = 0;
                Log.d(tag, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                break;
            case FAILED:
            case NOT_SUPPORTED:
                this.status = -1;
                Log.d(tag, "onUserDataResponse failed, status code is " + status);
                break;
            default:
                break;
        }
    }
}
