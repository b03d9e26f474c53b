/*
 * Holds a product's SKU id, title, price and description, filled either from a store response or
 * from the strings cached in SharedPreferences.
 */
package app.billing;

public class ProductDetails {
    private String skuId;
    private String title;
    private String price;
    private String description;

    public ProductDetails(String skuId, String title, String price, String description) {
        this.skuId = skuId;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getSku() {
        return skuId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isValid() {
        // A product counts as valid only when both title and price are non-null and non-empty; the
        // description may be empty. Example: title "Premium" with price "" is invalid.
        return title != null && !title.isEmpty()
                && price != null && !price.isEmpty();

    }

    @Override
    public String toString() {
        return "SkuDetailForAd{" +
                "skuId='" + skuId + '\'' +
                ", skuTitle='" + title + '\'' +
                ", skuPrice='" + price + '\'' +
                ", skuDesc='" + description + '\'' +
                '}';
    }
}
