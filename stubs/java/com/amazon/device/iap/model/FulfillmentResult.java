// Stand-in for Amazon in-app purchasing's fulfillment result (the service needs the Amazon Appstore app, which no machine here has).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
