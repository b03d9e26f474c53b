// Stand-in for Google Play Billing's product details (the library needs the Play Store app, which no machine here has): named after the sku.
package com.android.billingclient.api;

import java.text.NumberFormat;

public class SkuDetails {
    private final String sku, title, price;

    /** Title from the sku's last part ("premium_upgrade" -> "Premium upgrade"); the price is a placeholder, no store lists one. */
    SkuDetails(String sku) {
        this.sku = sku;
        String name = sku.substring(sku.lastIndexOf('.') + 1).replace('_', ' ');
        title = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        price = NumberFormat.getCurrencyInstance().format(0.99);
    }

    /** The description. */
    public String a() {
        return title;
    }

    /** The price. */
    public String c() {
        return price;
    }

    /** The sku. */
    public String d() {
        return sku;
    }

    /** The title. */
    public String e() {
        return title;
    }
}
