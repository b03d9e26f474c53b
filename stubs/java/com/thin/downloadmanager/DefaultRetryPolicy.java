// Stand-in for ThinDownloadManager (not served by any registry here): its default timeout and retry count.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
    final int timeoutMs = 5000;
    final int maxRetries = 1;
}
