/*
 * Follows HomeActivity into each screen it opens and back: route planning with and without the
 * server, the station and line lists, the map list and catalog, and fare plans. screen builds the
 * activity HomeActivity started for a result and keeps its intent in request, so pick can feed
 * that screen's result back to HomeActivity. follow builds screens started from another screen
 * without a result. StandInBackend.stop cuts the server off for the failure cases, and the station
 * and line tests call packTimetable first.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarenor.transitworld.main.activities.GenericWebViewActivity;
import com.drarenor.transitworld.main.activities.TransitDeparturesListActivity;
import com.drarenor.transitworld.main.activities.TransitMapCatalogActivity;
import com.drarenor.transitworld.main.activities.TransitStationsListActivity;
import com.drarenor.transitworld.main.model.PlaceInfo;
import com.drarenor.transitworld.main.model.PlaceType;
import com.drarenor.transitworld.main.model.SavedItem;
import com.drarenor.transitworld.main.model.SavedItemList;
import com.drarenor.transitworld.main.offline.TransitDeparture;
import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.newyork.R;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Feed;
import backend.StandInBackend;

/** The screens reached from HomeActivity, followed into them and back. */
public class ScreensJobsTest extends HomeTestBase {

    /**
     * Set by screen and read by pick, where receiveResult pairs the result with this intent.
     */
    private Intent request;

    /** The screen HomeActivity started for a result, built from its intent (kept for the result). */
    private <T extends Activity> T screen(Class<T> type) {
        // Clearing the queue keeps this intent from being seen again by later nextStarted or
        // screen calls.
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(type.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /**
     * Takes a plain startActivity intent from the given screen, not one started for a result, and
     * builds the target with it.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each row is its item's toString, so a catalog entry reads as its map title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    private static List<String> stationNames(ListView list) {
        List<String> names = new ArrayList<>();
        // Lowercased so checks such as contains("sq") ignore case.
        for (int i = 0; i < list.getCount(); i++) names.add(((Station) list.getAdapter().getItem(i)).name.toLowerCase());
        return names;
    }

    /** Taps a row and hands the screen's result back to HomeActivity. */
    private Station pick(Activity screen, ListView list, int position) {
        Station station = (Station) list.getAdapter().getItem(position);
        list.performItemClick(null, position, 0);
        ShadowActivity shadow = shadowOf(screen);
        // The screen must have finished itself; its result code and intent are replayed to
        // HomeActivity against request, then idle runs the handling.
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
        return station;
    }

    private RoutePlannerActivity plannerFromHome(boolean serverUp) throws Exception {
        PlaceInfo place = PlaceInfo.create("Empire State Building", "20 W 34th St", "p1", new LatLng(40.748817, -73.985428));
        place.setType(PlaceType.HOME);
        SavedItemList saved = new SavedItemList();
        // Home is saved before start so the home button opens the planner instead of the set-home
        // dialog.
        saved.setHome(SavedItem.fromPlace(place), true);
        AppUtils.saveSavedItems(app, saved);
        startAt(LAT, LON);
        // Stopping only after startAt lets its wait for the station list finish while the server
        // is still up.
        if (!serverUp) StandInBackend.stop();
        activity.findViewById(R.id.homeButton).performClick();
        RoutePlannerActivity planner = screen(RoutePlannerActivity.class);
        assertEquals("Empire State Building", ((TextView) planner.findViewById(R.id.destinationText)).getText().toString());
        return planner;
    }

    @Test
    public void homeButtonPlansRoutesToHome() throws Exception {
        RoutePlannerActivity planner = plannerFromHome(true);
        final ListView routes = planner.findViewById(R.id.routeListView);
        waitFor(() -> routes.getAdapter() != null);
        // The walk the server computes from the two points is one of the routes.
        String walk = AppUtils.formatDuration((int) Math.round(Feed.meters(LAT, LON, 40.748817, -73.985428) / 1.3));
        // A matching row starts with that duration and a space and contains an en dash; the row
        // list is the failure message.
        assertTrue(rows(routes).toString(), rows(routes).stream().anyMatch(r -> r.startsWith(walk + " ") && r.contains("–")));
        assertTrue(logged("OnCalculateRoutes", ""));
    }

    @Test
    public void plannerWithoutServerShowsFailure() throws Exception {
        RoutePlannerActivity planner = plannerFromHome(false);
        final View message = planner.findViewById(R.id.messageText);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, planner.findViewById(R.id.routeListView).getVisibility());
    }

    @Test
    public void menuPlannerTakesSuggestedDestination() throws Exception {
        startAt(LAT, LON);
        // Opened from the options menu rather than the home button.
        shadowOf(activity).clickMenuItem(R.id.routePlannerButton);
        RoutePlannerActivity planner = screen(RoutePlannerActivity.class);
        final AutoCompleteTextView destination = planner.findViewById(R.id.destinationText);
        destination.setText("Bryant");
        waitFor(() -> destination.getAdapter().getCount() > 0);
        destination.getOnItemClickListener().onItemClick(null, destination, 0, 0);
        assertEquals("Bryant Park", destination.getText().toString());
        final ListView routes = planner.findViewById(R.id.routeListView);
        // Picking a suggestion fills in "Bryant Park"; the route list must then fill within
        // waitFor's 15 s.
        waitFor(() -> routes.getAdapter() != null && routes.getCount() > 0);
    }

    @Test
    public void stationsListFiltersAndMovesMap() throws Exception {
        packTimetable();
        startAt(LAT, LON);
        shadowOf(activity).clickMenuItem(R.id.searchButton);
        TransitStationsListActivity screen = screen(TransitStationsListActivity.class);
        final ListView list = screen.findViewById(R.id.listView);
        // Rows must come sorted by the distance parsed from each Station's distance string; equal
        // distances are allowed.
        int all = list.getCount();
        double last = 0;
        for (int i = 0; i < all; i++) {
            double distance = Double.parseDouble(((Station) list.getAdapter().getItem(i)).distance);
            assertTrue(distance >= last);
            last = distance;
        }
        ((EditText) screen.findViewById(R.id.filterText)).setText("Sq");
        waitFor(() -> list.getCount() < all);
        assertTrue(list.getCount() > 0);
        for (String row : stationNames(list)) assertTrue(row, row.contains("sq"));
        Station station = pick(screen, list, 0);
        // The picked station goes back to HomeActivity, whose map camera must then centre on it
        // within 1e-6 degrees.
        LatLng target = map().getCameraPosition().target;
        assertEquals(station.latitude, target.latitude, 1e-6);
        assertEquals(station.longitude, target.longitude, 1e-6);
    }

    @Test
    public void linesListShowsStopsAndSearchesOfflineThere() throws Exception {
        packTimetable();
        startAt(LAT, LON);
        drawerItem(DrawerMenuItem.MENU_DEPARTURES);
        TransitDeparturesListActivity screen = screen(TransitDeparturesListActivity.class);
        final ListView list = screen.findViewById(R.id.listView);
        // Three lines are listed; "zzz" matches none and clearing the filter brings all three
        // back.
        assertEquals(3, list.getCount());
        EditText filter = screen.findViewById(R.id.filterText);
        filter.setText("zzz");
        waitFor(() -> list.getCount() == 0);
        filter.setText("");
        waitFor(() -> list.getCount() == 3);
        int line = 0;
        while (!((TransitDeparture) list.getAdapter().getItem(line)).getName().equals("7")) line++;
        // Tapping a line turns the same list into that line's stops, in the order shown.
        list.performItemClick(null, line, 0);
        assertEquals(List.of("times sq-42 st", "5 av", "grand central-42 st"), stationNames(list));
        // With no active network, the pick below must still bring the chosen stop to the top of
        // HomeActivity's station list and label the location marker with it.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Position 1 is "5 av" in the order just checked.
        Station station = pick(screen, list, 1);
        waitFor(() -> stations().getCount() > 0 && station(0).name.equals(station.name));
        assertEquals(station.name, text(R.id.locationMarkertext));
    }

    @Test
    public void mapsListOpensPdfImageAndLink() throws Exception {
        startAt(LAT, LON);
        activity.findViewById(R.id.downloadMapButton).performClick();
        TransitMapListActivity screen = screen(TransitMapListActivity.class);
        ListView list = screen.findViewById(R.id.mapListView);
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = list.getAdapter().getView(i, null, list).findViewById(R.id.map_thumbnail);
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        }
        // Row 0 opens a PDF through an intent whose data path is the copy in the screen's cache
        // directory, and that copy must not be empty.
        list.performItemClick(null, 0, 0);
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        File cached = new File(screen.getCacheDir(), "subway_map.pdf");
        assertEquals(cached.getAbsolutePath(), pdf.getData().getPath());
        assertTrue(cached.length() > 0);
        // Row 1 opens an image map in TransitMapViewerActivity and logs the view with the map's
        // title.
        list.performItemClick(null, 1, 0);
        TransitMapViewerActivity viewer = follow(screen, TransitMapViewerActivity.class);
        assertTrue(((ImageView) viewer.findViewById(R.id.mapImage)).getDrawable() instanceof BitmapDrawable);
        assertTrue(logged("OnViewOfflineMap", "Manhattan Bus Map"));
        // Row 2 hands a web link to another app with ACTION_VIEW.
        list.performItemClick(null, 2, 0);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.siferry.com/schedules", link.getDataString());
    }

    /**
     * Shared start of the catalog tests: with serverUp false the server is stopped before the map
     * list opens, yet both cases must show the same one-map catalog, and tapping its entry logs
     * the download start.
     */
    private TransitMapCatalogActivity catalog(boolean serverUp) throws Exception {
        startAt(LAT, LON);
        if (!serverUp) StandInBackend.stop();
        activity.findViewById(R.id.downloadMapButton).performClick();
        TransitMapListActivity maps = screen(TransitMapListActivity.class);
        View button = maps.findViewById(R.id.viewCatalogButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        TransitMapCatalogActivity catalog = follow(maps, TransitMapCatalogActivity.class);
        ListView list = catalog.findViewById(R.id.catalogListView);
        assertEquals(List.of("Midtown Subway Map"), rows(list));
        list.performItemClick(null, 0, 0);
        assertTrue(logged("DownloadNetworkMapStart", "Midtown Subway Map"));
        return catalog;
    }

    @Test
    public void catalogDownloadsAndShowsMap() throws Exception {
        final TransitMapCatalogActivity catalog = catalog(true);
        final ShadowActivity shadow = shadowOf(catalog);
        // A finished download starts the viewer, so the wait lasts until an activity is queued.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertTrue(logged("DownloadNetworkMapCompleted", "Midtown Subway Map"));
        File file = new File(catalog.getFilesDir(), "midtown_subway.png");
        // The saved file must match the byte length of the image under stubs/feed/maps.
        assertEquals(new File("stubs/feed/maps/midtown_subway.png").length(), file.length());
        // Defaulting the extra to true makes a missing flag fail as well; the intent must mark the
        // map as not from assets.
        assertFalse(shadow.peekNextStartedActivity().getBooleanExtra("isFromAssets", true));
        TransitMapViewerActivity viewer = follow(catalog, TransitMapViewerActivity.class);
        assertTrue(((ImageView) viewer.findViewById(R.id.mapImage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void catalogDownloadFailureIsLogged() throws Exception {
        TransitMapCatalogActivity catalog = catalog(false);
        waitFor(() -> logged("DownloadNetworkMapFailed", "Midtown Subway Map"));
        // A failed download shows the map_download_failed toast and starts nothing.
        assertEquals(catalog.getString(R.string.map_download_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(catalog).getNextStartedActivity());
    }

    @Test
    public void tariffListOpensPdfViewerAndWebPage() throws Exception {
        startAt(LAT, LON);
        drawerItem(DrawerMenuItem.MENU_TARIFF);
        TariffPlanListActivity screen = screen(TariffPlanListActivity.class);
        ListView list = screen.findViewById(R.id.planListView);
        // Three plans, each opened a different way: PDF, image viewer, web page.
        assertEquals(List.of("Subway and Bus Fares", "Fare Zones", "Reduced Fares"), rows(list));
        list.performItemClick(null, 0, 0);
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        assertTrue(new File(pdf.getData().getPath()).length() > 0);
        list.performItemClick(null, 1, 0);
        TransitMapViewerActivity viewer = follow(screen, TransitMapViewerActivity.class);
        assertTrue(((ImageView) viewer.findViewById(R.id.mapImage)).getDrawable() instanceof BitmapDrawable);
        list.performItemClick(null, 2, 0);
        GenericWebViewActivity web = follow(screen, GenericWebViewActivity.class);
        WebView page = web.findViewById(R.id.webView);
        // The web screen must have loaded the reduced-fare page in its WebView.
        assertEquals("https://new.mta.info/fares/reduced-fare", shadowOf(page).getLastLoadedUrl());
    }
}
