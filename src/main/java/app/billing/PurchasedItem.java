/*
 * Holds a purchase's SKU, product type and purchase time, built from store receipts and passed to
 * BillingCallback; both billing classes pass 0 as the type.
 */
package app.billing;

public class PurchasedItem {
    private String sku;
    private String description;
    /**
     * Milliseconds since the epoch, from Date.getTime() for Amazon receipts and getPurchaseTime()
     * for Google purchases.
     */
    private long purchaseDate;
    private int productType;
    public PurchasedItem(String purchaseToken, String sku, int productType, long purchaseDate) {
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "PurchasedItem{" +
                "sku='" + sku + '\'' +
                ", desc='" + description + '\'' +
                ", purchaseDate=" + purchaseDate +
                ", productType=" + productType +
                '}';
    }
}
