// Stand-in for Amazon in-app purchasing's receipt (the service needs the Amazon Appstore app, which no machine here has).
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {
    private final String receiptId, sku;
    private final Date purchaseDate;

    public Receipt(String receiptId, String sku, Date purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }
}
