// Stand-in for Amazon in-app purchasing's product (the service needs the Amazon Appstore app, which no machine here has).
package com.amazon.device.iap.model;

public final class Product {
    private final String sku, title, price, description;

    public Product(String sku, String title, String price, String description) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
