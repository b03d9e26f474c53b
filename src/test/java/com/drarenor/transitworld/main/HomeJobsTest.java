/*
 * Exercises the home screen end to end under Robolectric through HomeTestBase. It covers the
 * nearby station list and map markers, both online and from the packed offline timetable, the
 * remembered offline switch and the station departures dialog. It also covers choosing a departure
 * time, refreshing a stale timetable, camera moves from location fixes, the permission and
 * location-disabled dialogs, ad banner visibility, analytics events and the centre-marker address
 * label. Many steps finish asynchronously, so tests poll with waitFor before asserting. A false
 * first start flag leads to the permission dialog, and a false second flag leads to the
 * location-disabled dialog.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.newyork.R;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import backend.Feed;
import backend.GtfsPacker;

public class HomeJobsTest extends HomeTestBase {

    @Test
    public void startShowsMapDrawerButtonsAndList() {
        start(true, true);
        // With no stations loaded yet, the message joins the no-results and move-map strings with
        // a newline.
        assertEquals(activity.getString(R.string.no_results) + "\n" + activity.getString(R.string.move_map_around), text(R.id.dataMessageText));
        assertEquals("Departures", text(R.id.drawerName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homeButton).getVisibility());
        assertEquals(0, stations().getCount());
        ListView nav = openDrawer();
        assertEquals("V 3.32-49", text(R.id.versionName));
        // Ten drawer entries led by Go premium match the free menu, so the app starts without
        // premium.
        assertEquals(10, nav.getAdapter().getCount());
        assertEquals("Go premium|", texts(nav.getAdapter().getView(0, null, nav)));
    }

    @Test
    public void nearbyDeparturesOnline() throws Exception {
        startAt(LAT, LON);
        assertEquals("Grand Central-42 St", station(0).name);
        assertTrue(station(0).hasRealTime);
        String row = texts(stations().getAdapter().getView(0, null, stations()));
        assertTrue(row, row.contains("|7|") && row.contains("Platform 723"));
        GoogleMap map = map();
        // Every listed station gets a marker, and the first marker carries the first station's
        // name.
        assertEquals(stations().getCount(), map.getMarkers().size());
        assertEquals("Grand Central-42 St", map.getMarkers().get(0).getTitle());
        assertEquals("Departures", text(R.id.drawerName));
    }

    @Test
    public void nearbyDeparturesOfflineFromTimetable() throws Exception {
        packTimetable();
        // Removing the active network forces the timetable path: the station still has departures
        // but no real-time flag, and the drawer title gains "(offline)".
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        startAt(LAT, LON);
        assertEquals("Grand Central-42 St", station(0).name);
        assertFalse(station(0).hasRealTime);
        assertTrue(station(0).departures.size() > 0);
        assertEquals("Departures (offline)", text(R.id.drawerName));
    }

    @Test
    public void offlineSwitchRemembered() throws Exception {
        packTimetable();
        startAt(LAT, LON);
        // The switch reloads asynchronously, so the test waits until the first station loses its
        // real-time flag.
        activity.findViewById(R.id.offlineButton).performClick();
        waitFor(() -> !station(0).hasRealTime);
        assertEquals("Departures (offline)", text(R.id.drawerName));
        assertTrue(logged("OnGoingOfflineMode", ""));
        // Destroying and restarting the activity shows that the choice persists beyond it. The
        // second click turns online mode back on, as AppUtils.isOnlineMode then reports.
        controller.pause().stop().destroy();
        start(true, true);
        assertEquals("Departures (offline)", text(R.id.drawerName));
        activity.findViewById(R.id.offlineButton).performClick();
        assertEquals("Departures", text(R.id.drawerName));
        assertTrue(AppUtils.isOnlineMode(app));
    }

    @Test
    public void stationDeparturesDialogFromRowAndMarker() throws Exception {
        // The address shown later in the dialog comes from this stub. It arrives after the dialog
        // opens, so the test polls for it.
        setAddress("89 E 42nd St, New York");
        startAt(LAT, LON);
        stations().getAdapter().getView(0, null, stations()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Grand Central-42 St", ((TextView) dialog.findViewById(R.id.station_name)).getText().toString());
        // Walking distance shows whole meters, as Station.getDistance rounds it, e.g. 86.4 shows
        // as "86 m".
        assertTrue(((TextView) dialog.findViewById(R.id.walkDistance)).getText().toString().matches("\\d+ m"));
        assertTrue(((ListView) dialog.findViewById(R.id.depList)).getAdapter().getCount() > 0);
        waitFor(() -> "89 E 42nd St, New York".equals(((TextView) dialog.findViewById(R.id.stationAddress)).getText().toString()));
        assertTrue(logged("OnViewStationDepartures", "\"Source\":\"DepartureList\""));
        // Closing the dialog leaves HomeActivity.isBusy false.
        dialog.findViewById(R.id.closeButton).performClick();
        assertFalse(HomeActivity.isBusy);
        // Clicking marker 1 opens the dialog for that marker's own station, logged with
        // MapMarkerClick as the source.
        Marker marker = map().getMarkers().get(1);
        map().clickMarker(marker);
        assertEquals(marker.getTitle(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.station_name)).getText().toString());
        assertTrue(logged("OnViewStationDepartures", "MapMarkerClick"));
    }

    /**
     * Descends through first children until it reaches the SingleDateAndTimePicker inside the
     * dialog's custom area; reaching a leaf that is neither throws ClassCastException.
     */
    private static SingleDateAndTimePicker picker(View view) {
        if (view instanceof SingleDateAndTimePicker) return (SingleDateAndTimePicker) view;
        return picker(((android.view.ViewGroup) view).getChildAt(0));
    }

    @Test
    public void departureTimeAndLeaveNow() throws Exception {
        startAt(LAT, LON);
        activity.findViewById(R.id.timeSetupView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The chosen time is six hours ahead, on the hour. Adding hours may roll into the next
        // day, which is why the date picker also gets the calendar's date.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 6);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        SingleDateAndTimePicker picker = picker(dialog.findViewById(android.R.id.custom));
        ((DatePicker) picker.getChildAt(0)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.getChildAt(1)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) picker.getChildAt(1)).setMinute(0);
        final Date chosen = at.getTime();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming reloads departures from the chosen time, so the first departure is no longer
        // before it.
        waitFor(() -> !station(0).departures.get(0).time.before(chosen));
        assertEquals(HomeActivity.getTimeFormat().format(chosen), text(R.id.departureTimeText));
        // The labels show the chosen time in the app's format and the date as dd MMM yyyy.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(chosen), text(R.id.departureDateText));

        activity.findViewById(R.id.timeSetupView).performClick();
        // The neutral button resets to leaving now: departures fall before the chosen time again,
        // the label reads "Leave now" and the date label hides.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> station(0).departures.get(0).time.before(chosen));
        assertEquals("Leave now", text(R.id.departureTimeText));
        assertEquals(View.GONE, activity.findViewById(R.id.departureDateText).getVisibility());
    }

    @Test
    public void staleTimetableIsDownloadedAndDecoded() throws Exception {
        // A last update time of 0 marks the timetable stale, so starting downloads a new one; the
        // test waits until the stored time rises above 0.
        AppUtils.setLastDbUpdateTime(app, 0);
        start(true, true);
        waitFor(() -> AppUtils.getLastDbUpdateTime(app) > 0);
        byte[] expected = GtfsPacker.pack(Feed.load(new File("stubs/feed")));
        // The saved .gtfs.db must match the packed stub feed byte for byte. The loaded database
        // must report the stub's version, and a toast must confirm the update.
        assertArrayEquals(expected, Files.readAllBytes(new File(app.getFilesDir(), ".gtfs.db").toPath()));
        assertEquals(20240101, HomeActivity.departuresDb.version());
        assertEquals("Updated offline data.", ShadowToast.getTextOfLatestToast());
    }

    private void assertCamera(double lat, double lon) {
        // The tolerance of 1e-6 degrees is about a tenth of a meter of latitude.
        LatLng target = map().getCameraPosition().target;
        assertEquals(lat, target.latitude, 1e-6);
        assertEquals(lon, target.longitude, 1e-6);
    }

    @Test
    public void userLocationMovesMap() throws Exception {
        startAt(LAT, LON);
        assertCamera(LAT, LON);
    }

    @Test
    public void locationUpdatesResumeAfterPause() throws Exception {
        startAt(LAT, LON);
        // Pausing and resuming must keep location updates flowing: a fix delivered after resume
        // still moves the camera.
        controller.pause();
        idle();
        controller.resume();
        Location moved = new Location(LocationManager.NETWORK_PROVIDER);
        moved.setLatitude(40.7536);
        moved.setLongitude(-73.9832);
        moved.setTime(System.currentTimeMillis() + 60000);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(moved);
        idle();
        assertCamera(40.7536, -73.9832);
    }

    @Test
    public void locationDisabledFallsBackToApproximateLocation() throws Exception {
        // With location services off, a "Location disabled" dialog appears. Its negative button
        // falls back to an approximate position, where stations load and the camera centres.
        start(true, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Location disabled", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        dialog.findViewById(android.R.id.button2).performClick();
        waitFor(() -> stations().getCount() > 0);
        assertCamera(40.7580, -73.9855);
    }

    @Test
    public void permissionDialogOpensAppSettings() {
        // Without permission, a "Permission required" dialog appears, and its positive button
        // opens this app's system details settings.
        start(false, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Permission required", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        dialog.findViewById(android.R.id.button1).performClick();
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.drarenor.transitworld.newyork", intent.getDataString());
    }

    @Test
    public void noAdServedShowsHouseBannerSpace() throws Exception {
        start(true, true);
        // When no ad is served, the house banner view becomes visible inside the shown ad
        // container.
        waitFor(() -> activity.findViewById(R.id.anasolute_bannerFocusView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewContainer).getVisibility());
    }

    @Test
    public void noBannersInFirstFiveMinutesAfterInstall() {
        // An install time of now keeps the ad container gone.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        start(true, true);
        assertEquals(View.GONE, activity.findViewById(R.id.adViewContainer).getVisibility());
    }

    @Test
    public void analyticsEvents() {
        start(true, true);
        // Starting logs the app's own session event with AppName "us" and a session_start event.
        // The search menu item logs OnSearchButton.
        assertTrue(logged("OnStartNewSession", "{\"AppName\":\"us\"}"));
        assertTrue(logged("session_start", ""));
        shadowOf(activity).clickMenuItem(R.id.searchButton);
        assertTrue(logged("OnSearchButton", ""));
    }

    @Test
    public void addressLabelAndDirectionsFromMapCentre() throws Exception {
        setAddress("11 W 42nd St, New York, NY 10036");
        startAt(LAT, LON);
        // The label splits the stub address at its first comma into two lines. The directions
        // button stays hidden while the map centres on the user.
        waitFor(() -> text(R.id.locationMarkertext).equals("11 W 42nd St\nNew York, NY 10036"));
        assertEquals(View.GONE, activity.findViewById(R.id.centerMarkerGetDirection).getVisibility());
        // Moving the camera away reveals the directions button. Clicking it opens the route
        // planner with the first address part as the destination name and the centre latitude as a
        // string.
        map().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(40.7536, -73.9832)).zoom(16).build()));
        waitFor(() -> activity.findViewById(R.id.centerMarkerGetDirection).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.centerMarkerGetDirection).performClick();
        Intent intent = nextStarted();
        assertEquals(RoutePlannerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("11 W 42nd St", intent.getStringExtra("destinationPlaceName"));
        assertEquals("40.7536", intent.getStringExtra("destinationPlaceLat"));
    }
}
