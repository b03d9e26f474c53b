/*
 * Sends named analytics events through the object returned by a.a.a.a_2.a(). Events with no
 * details pass only their name to E. Events with details first fill a b.a.c_2 object under fixed
 * keys, using F for strings and D for the int, then pass the event name and that object to F. A
 * b.a.b_2 thrown while filling the object is caught and ignored, so the event call after the try
 * still runs. Methods share no state and can be called in any order.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.os.Bundle;

import com.drarenor.transitworld.main.model.PlaceType;

public class AnalyticsEvents {

    /**
     * The app name is stored under "AppName". If setting it throws b.a.b_2, the catch is empty and
     * the event still goes out.
     */
    public static void logStartNewSession(String appName) {
        b.a.c_2 properties = new b.a.c_2();
        try {
            properties.F("AppName", appName);
        } catch (b.a.b_2 e) {
        }
        a.a.a.a_2.a().F("OnStartNewSession", properties);

        Bundle bundle = new Bundle();
        bundle.putString("AppName", appName);
    }

    public static void logSearchButton() {
        a.a.a.a_2.a().E("OnSearchButton");
    }

    public static void logCalculateRoutes() {
        a.a.a.a_2.a().E("OnCalculateRoutes");
    }

    /**
     * A null placeType throws NullPointerException at toString(). A b.a.b_2 catch can never match
     * that exception, so it leaves the method and no event is logged.
     */
    public static void logSetHomeStarted(PlaceType placeType) {
        b.a.c_2 properties = new b.a.c_2();
        try {
            properties.F("PlaceType", placeType.toString());
        } catch (b.a.b_2 e) {
        }
        a.a.a.a_2.a().F("OnSetHomeStarted", properties);

        Bundle bundle = new Bundle();
        bundle.putString("PlaceType", placeType.toString());
    }

    /**
     * Uses the same "PlaceType" key as logSetHomeStarted; only the event name tells a completed
     * step from a started one.
     */
    public static void logSetHomeCompleted(PlaceType placeType) {
        b.a.c_2 properties = new b.a.c_2();
        try {
            properties.F("PlaceType", placeType.toString());
        } catch (b.a.b_2 e) {
        }
        a.a.a.a_2.a().F("OnSetHomeCompleted", properties);

        Bundle bundle = new Bundle();
        bundle.putString("PlaceType", placeType.toString());
    }

    public static void logEditPlaceNameCompleted() {
        a.a.a.a_2.a().E("OnEditPlaceNameCompleted");
    }

    public static void logEditRouteNameCompleted() {
        a.a.a.a_2.a().E("OnEditRouteNameCompleted");
    }

    public static void logStartRoutePlanner() {
        a.a.a.a_2.a().E("OnStartRoutePlanner");
    }

    /**
     * The int index goes through D and the source string through F, inside one try. If D throws
     * b.a.b_2, the "Source" put is skipped and the event carries no source.
     */
    public static void logViewStationDepartures(int positionIndex, String source) {
        b.a.c_2 properties = new b.a.c_2();
        try {
            properties.D("StationPositionIndex", positionIndex);
            properties.F("Source", source);
        } catch (b.a.b_2 e) {
        }
        a.a.a.a_2.a().F("OnViewStationDepartures", properties);

        Bundle bundle = new Bundle();
        bundle.putInt("StationPositionIndex", positionIndex);
        bundle.putString("Source", source);
    }

    /**
     * The display name is stored under "MapName", unlike the download events, which use
     * "MapDisplayName".
     */
    public static void logViewOfflineMap(String mapDisplayName) {
        b.a.c_2 properties = new b.a.c_2();
        try {
            properties.F("MapName", mapDisplayName);
        } catch (b.a.b_2 e) {
        }
        a.a.a.a_2.a().F("OnViewOfflineMap", properties);

        try {
            Bundle bundle = new Bundle();
            bundle.putString("MapName", mapDisplayName);
        } catch(Exception ex) {
        }
    }

    /**
     * The token is fetched from AppUtils before the properties are built. Message and token go
     * into one object under "FeedbackMessage" and "FCM_Token". The event name has no "On" prefix.
     */
    public static void logUserFeedback(Context context, String message) {
        String token = AppUtils.getFirebaseToken(context);
        b.a.c_2 properties = new b.a.c_2();
        try {
            properties.F("FeedbackMessage", message);
            properties.F("FCM_Token", token);
        } catch (b.a.b_2 e) {
        }
        a.a.a.a_2.a().F("UserFeedback", properties);

        Bundle bundle = new Bundle();
        bundle.putString("FeedbackMessage", message);
        bundle.putString("FCM_Token", token);
    }

    /**
     * logDownloadNetworkMapCompleted uses the same two keys. logDownloadNetworkMapFailed adds
     * "ReasonForFailure" after them, so a b.a.b_2 thrown on an earlier put also skips the reason.
     */
    public static void logDownloadNetworkMapStart(String mapDisplayName, String url) {
        b.a.c_2 properties = new b.a.c_2();
        try {
            properties.F("MapDisplayName", mapDisplayName);
            properties.F("MapUrl", url);
        } catch (b.a.b_2 e) {
        }
        a.a.a.a_2.a().F("DownloadNetworkMapStart", properties);

        Bundle bundle = new Bundle();
        bundle.putString("MapDisplayName", mapDisplayName);
        bundle.putString("MapUrl", url);
    }

    public static void logDownloadNetworkMapCompleted(String mapDisplayName, String url) {
        b.a.c_2 properties = new b.a.c_2();
        try {
            properties.F("MapDisplayName", mapDisplayName);
            properties.F("MapUrl", url);
        } catch (b.a.b_2 e) {
        }
        a.a.a.a_2.a().F("DownloadNetworkMapCompleted", properties);

        Bundle bundle = new Bundle();
        bundle.putString("MapDisplayName", mapDisplayName);
        bundle.putString("MapUrl", url);
    }

    public static void logDownloadNetworkMapFailed(String mapDisplayName, String url, String reason) {
        b.a.c_2 properties = new b.a.c_2();
        try {
            properties.F("MapDisplayName", mapDisplayName);
            properties.F("MapUrl", url);
            properties.F("ReasonForFailure", reason);
        } catch (b.a.b_2 e) {
        }
        a.a.a.a_2.a().F("DownloadNetworkMapFailed", properties);

        Bundle bundle = new Bundle();
        bundle.putString("MapDisplayName", mapDisplayName);
        bundle.putString("MapUrl", url);
        bundle.putString("ReasonForFailure", reason);
    }

    public static void logOpenTariffInfo() {
        a.a.a.a_2.a().E("OnOpenTariffInfo");
    }

    /**
     * The caller's page is stored under the key "OpenSource".
     */
    public static void logOfflineMapCatalogView(String sourcePage) {
        b.a.c_2 properties = new b.a.c_2();
        try {
            properties.F("OpenSource", sourcePage);
        } catch (b.a.b_2 e) {
        }
        a.a.a.a_2.a().F("OnOfflineMapCatalogView", properties);

        Bundle bundle = new Bundle();
        bundle.putString("OpenSource", sourcePage);
    }
}
