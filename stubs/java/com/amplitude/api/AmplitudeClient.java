// Stands in for the Amplitude analytics client (not in the registries here, and its server can't be reached).
// Events go to the Android log under the tag "Analytics" instead of the server.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AmplitudeClient {
    public AmplitudeClient initialize(Context context, String apiKey) {
        return this;
    }

    // Sessions here last as long as the process, so there is nothing to track in the foreground.
    public AmplitudeClient enableForegroundTracking(Application application) {
        return this;
    }

    public AmplitudeClient trackSessionEvents(boolean track) {
        if (track) {
            logEvent("session_start");
        }
        return this;
    }

    public void logEvent(String eventType) {
        Log.i("Analytics", eventType);
    }
}
