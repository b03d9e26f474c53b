// Stand-in for Amazon in-app purchasing's request id (the service needs the Amazon Appstore app, which no machine here has).
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
