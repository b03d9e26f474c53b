// Stand-in for ThinDownloadManager (not served by any registry here): what to download, where, and who hears of it.
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {
    public enum Priority { HIGH }

    final Uri uri;
    final Map<String, String> headers = new LinkedHashMap<>();
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    Uri destination;
    DownloadStatusListenerV1 listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy policy) {
        retryPolicy = policy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    /** Every request starts at once on the pool, so there is no queue for the priority to order. */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }
}
