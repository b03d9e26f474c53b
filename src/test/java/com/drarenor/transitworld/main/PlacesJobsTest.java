/*
 * Tests saved places on the home screen: setting home through the address dialog and its
 * autocomplete, then reusing it for route planning, and clearing history while keeping home and
 * work. Results are checked in the "StoredSavedObjectData" preference string,
 * HomeActivity.savedPlaces, the dialogs and the Analytics log.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.drarenor.transitworld.main.model.PlaceInfo;
import com.drarenor.transitworld.main.model.PlaceType;
import com.drarenor.transitworld.main.model.SavedItem;
import com.drarenor.transitworld.main.model.SavedItemList;
import com.drarenor.transitworld.newyork.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlacesJobsTest extends HomeTestBase {

    /**
     * Gives "" when nothing has been saved, so the contains checks on it fail rather than throw.
     */
    private String stored() {
        return app.getSharedPreferences("drarenor", 0).getString("StoredSavedObjectData", "");
    }

    @Test
    public void setHomeFromSuggestionsThenPlanRoute() throws Exception {
        start(true, true);
        activity.findViewById(R.id.homeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Set home address", ((TextView) dialog.findViewById(R.id.dialogName)).getText().toString());
        assertTrue(logged("OnSetHomeStarted", "HOME"));
        final AutoCompleteTextView input = dialog.findViewById(R.id.homeLocationTextView);
        input.setText("Bryant");
        waitFor(() -> input.getAdapter().getCount() > 0);
        // typing on keeps the suggestions shown until the next answer replaces them
        final int[] shownWhileAsking = {-1};
        ((PlaceAutoCompleteAdapter) input.getAdapter()).getFilter().filter("Bryant P", count -> shownWhileAsking[0] = input.getAdapter().getCount());
        waitFor(() -> shownWhileAsking[0] >= 0);
        assertEquals(1, shownWhileAsking[0]);
        input.getOnItemClickListener().onItemClick(null, input, 0, 0);
        dialog.findViewById(R.id.doneButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(stored(), stored().contains("Bryant Park") && stored().contains("HOME"));
        assertTrue(logged("OnSetHomeCompleted", "HOME"));

        // With home now stored, the same button starts RoutePlannerActivity instead of opening the
        // dialog, passing the place's name and its latitude as a string.
        activity.findViewById(R.id.homeButton).performClick();
        Intent intent = nextStarted();
        assertEquals(RoutePlannerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Bryant Park", intent.getStringExtra("destinationPlaceName"));
        assertEquals("40.753597", intent.getStringExtra("destinationPlaceLat"));
    }

    private static SavedItem place(String name, PlaceType type) {
        // Every place gets the same coordinates; only name and type differ, and a null type makes
        // an entry that clearing history removes.
        PlaceInfo place = PlaceInfo.create(name, name + " St", null, new LatLng(40.75, -73.98));
        place.setType(type);
        return SavedItem.fromPlace(place);
    }

    @Test
    public void clearHistoryKeepsHomeAndWork() {
        SavedItemList saved = new SavedItemList();
        saved.add(place("Home", PlaceType.HOME));
        saved.add(place("Office", PlaceType.WORK));
        saved.add(place("Museum", null));
        AppUtils.saveSavedItems(app, saved);
        start(true, true);
        drawerItem(DrawerMenuItem.MENU_CLEAR_HISTORY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Clear history|History cleared. Home and work are kept.|OK|", texts(dialog.getWindow().getDecorView()));
        // Home and Office remain of the three saved items, both in memory and in preferences.
        assertEquals(2, HomeActivity.savedPlaces.size());
        assertTrue(stored().contains("Office"));
        assertFalse(stored().contains("Museum"));
        // button1 is the dialog's positive button, the OK seen in its texts.
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
    }
}
