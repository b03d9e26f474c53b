// Stand-in for ThinDownloadManager (not served by any registry here): downloads over HTTP on a thread pool.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each added request at once on a fixed pool of the given size, retrying on IOException up to
 * the policy's count and posting every callback to the main looper; unlike ThinDownloadManager,
 * whose add returns a download id for cancelling, add here returns nothing and offers no cancel.
 */
public class ThinDownloadManager {
    private final ExecutorService pool;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ThinDownloadManager(int threadPoolSize) {
        pool = Executors.newFixedThreadPool(threadPoolSize);
    }

    public void add(final DownloadRequest request) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                for (int attempt = 0; ; attempt++) {
                    try {
                        download(request);
                        return;
                    } catch (IOException e) {
                        if (attempt >= request.retryPolicy.maxRetries) {
                            failed(request, 0, e.toString());
                            return;
                        }
                    }
                }
            }
        });
    }

    /** Writes the body to the destination path; a non-2xx status fails with that code, an IOException (after the retries) with 0. */
    private void download(final DownloadRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        conn.setConnectTimeout(request.retryPolicy.timeoutMs);
        conn.setReadTimeout(request.retryPolicy.timeoutMs);
        for (Map.Entry<String, String> h : request.headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        try {
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                failed(request, status, "HTTP " + status + " " + conn.getResponseMessage());
                return;
            }
            long total = conn.getContentLength(), done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(request.destination.getPath())) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(request, total, done, percent);
                    }
                }
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onDownloadComplete(request);
                }
            });
        } finally {
            conn.disconnect();
        }
    }

    private void failed(final DownloadRequest request, final int code, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                request.listener.onDownloadFailed(request, code, message);
            }
        });
    }

    private void progress(final DownloadRequest request, final long total, final long done, final int percent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                request.listener.onProgress(request, total, done, percent);
            }
        });
    }
}
