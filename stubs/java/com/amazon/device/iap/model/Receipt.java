// Stand-in for Amazon in-app purchasing's receipt (the service needs the Amazon Appstore app, which no machine here has).
package com.amazon.device.iap.model;

import java.util.Date;

/** Nothing is ever bought here, so no receipt is ever filled in. */
public final class Receipt {
    private String receiptId, sku;
    private Date purchaseDate;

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
