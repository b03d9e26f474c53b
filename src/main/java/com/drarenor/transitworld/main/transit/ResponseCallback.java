package com.drarenor.transitworld.main.transit;

import api.response.ApiResponse;

import com.android.volley.VolleyError;

/**
 * API callback interface
 */
public interface ResponseCallback {
    /**
     * Called when a response is received.
     */
    void onResponse(ApiResponse response);

    /**
     * Called when the request fails with the given Volley error.
     */
    void onError(VolleyError error);
}
