/*
 * Receives results from AmazonBilling and GoogleBilling: purchase outcomes with a code, product
 * details, restored purchases and GoogleBilling's setup code.
 */
package app.billing;

import androidx.annotation.Nullable;

import java.util.List;

public interface BillingCallback {
    void onPurchaseResult(int responseCode, @Nullable List<PurchasedItem> purchases);

    void onError(int responseCode);

    void onProductsLoaded(List<ProductDetails> skuList);

    void onPurchasesRestored(List<PurchasedItem> restoredPurchases);
}
