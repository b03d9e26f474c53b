/*
 * Shared setup for the HomeActivity tests: the @Before starts StandInBackend, empties the shared
 * geocoder answer, resets HomeActivity's static savedPlaces and isBusy, and marks the timetable as
 * just updated. A test then calls start or startAt to grant or withhold location permission, set
 * the location mode and build the activity. The other helpers read its views, drawer, map, started
 * intents and the Analytics log. Main-looper work runs only when idle or waitFor drains it, so
 * each helper that triggers UI work idles before it returns.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.newyork.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.Feed;
import backend.GtfsPacker;
import backend.StandInBackend;

/** Starts HomeActivity as the launcher (as StartApp does), with the stand-in backend running. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp-hdpi", shadows = HomeTestBase.GeocoderAnswer.class)
public abstract class HomeTestBase {
    static final double LAT = 40.7527, LON = -73.9772;
    Application app;
    ActivityController<HomeActivity> controller;
    HomeActivity activity;

    /** Robolectric's Geocoder answers per instance; the app makes its own, so one answer serves all. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * One list shared by every Geocoder instance: resetHome replaces it before each test and
         * setAddress appends to it, so results come back in the order they were added, whatever
         * max asks for.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return answer;
        }
    }

    @Before
    public void resetHome() throws Exception {
        StandInBackend.start();
        app = RuntimeEnvironment.getApplication();
        GeocoderAnswer.answer = new ArrayList<>();
        HomeActivity.savedPlaces = null;
        HomeActivity.isBusy = false;
        // The timetable counts as fresh, so no download runs unless a test asks for it.
        AppUtils.setLastDbUpdateTime(app, System.currentTimeMillis());
    }

    /**
     * Adds one result whose first address line is line; every later reverse lookup in the same
     * test gets it.
     */
    static void setAddress(String line) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        GeocoderAnswer.answer.add(address);
    }

    /**
     * Writes the feed from stubs/feed, relative to the working directory, packed into .gtfs.db in
     * the app's files directory; the tests call it before start or startAt so the file exists
     * before the activity is built.
     */
    void packTimetable() throws Exception {
        Files.write(new File(app.getFilesDir(), ".gtfs.db").toPath(), GtfsPacker.pack(Feed.load(new File("stubs/feed"))));
    }

    HomeActivity start(boolean permitted, boolean locationOn) {
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // The mode is written whether or not permission was granted, so start(false, true) gives
        // location on but not permitted.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                locationOn ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        // setup() takes the activity through create, start and resume; idle then runs the work
        // those steps posted to the main looper.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Starts with the device at lat/lon and waits for the station list. */
    HomeActivity startAt(double lat, double lon) throws InterruptedException {
        start(true, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The fix goes through the shadow LocationManager; the wait fails with "timed out" if no
        // station row appears within waitFor's 15 seconds.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        waitFor(() -> stations().getCount() > 0);
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 50 ms for up to 15 s and drains the main looper before each check so posted
     * results land first; the condition is tested before the deadline, so one that turns true on
     * the last pass still succeeds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    ListView stations() {
        return activity.findViewById(R.id.lvExp);
    }

    Station station(int position) {
        return (Station) stations().getAdapter().getItem(position);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts under a view, each followed by "|". */
    static String texts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) return "";
        String s = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s += texts(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    ListView openDrawer() {
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        idle();
        return activity.findViewById(R.id.navList);
    }

    void drawerItem(DrawerMenuItem item) {
        ListView nav = openDrawer();
        for (int i = 0; i < nav.getAdapter().getCount(); i++) {
            // Matches by identity, which holds for DrawerMenuItem constants; the click passes a
            // freshly built row view and uses the position as the id.
            if (nav.getAdapter().getItem(i) == item) {
                nav.performItemClick(nav.getAdapter().getView(i, null, nav), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + item);
    }

    GoogleMap map() {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether an analytics event was logged whose text starts with event and contains part. */
    static boolean logged(String event, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // The added space lets a message equal to event match while a longer name that only
            // begins with it does not: for event "IAP_Started", "IAP_Started" and "IAP_Started x"
            // match but "IAP_StartedAgain" does not. An empty part matches any message.
            if ((item.msg + " ").startsWith(event + " ") && item.msg.contains(part)) return true;
        }
        return false;
    }
}
