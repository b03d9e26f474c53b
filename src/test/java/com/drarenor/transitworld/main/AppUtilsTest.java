/*
 * Checks AppUtils under Robolectric: finding home and work among saved items, loading and pruning
 * saved items from shared preferences, and clearing history. It also covers the keyed file header,
 * the key and checksum sums, duration text and the time pattern chosen from a sample. The
 * saved-item tests build lists with the helpers below and read stored JSON back from the same
 * preferences file and key that loadSavedItems reads.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.drarenor.transitworld.main.model.PlaceInfo;
import com.drarenor.transitworld.main.model.PlaceType;
import com.drarenor.transitworld.main.model.SavedItem;
import com.drarenor.transitworld.main.model.SavedItemList;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * Every helper place sits at one fixed point; a null type makes an ordinary place.
     */
    private static SavedItem place(String name, PlaceType type) {
        PlaceInfo place = PlaceInfo.create(name, "", "", new LatLng(40.75, -73.98));
        place.setType(type);
        return SavedItem.fromPlace(place);
    }

    private static SavedItemList list(SavedItem... items) {
        SavedItemList list = new SavedItemList();
        for (SavedItem item : items) list.add(item);
        return list;
    }

    private static void store(Context context, String json) {
        // commit writes synchronously, so the next load already sees the stored JSON.
        context.getSharedPreferences("drarenor", Context.MODE_PRIVATE).edit().putString("StoredSavedObjectData", json).commit();
    }

    /**
     * Type 0 items give their place name and any other type gives "route", each followed by a
     * semicolon, e.g. a park then a route gives "Park;route;".
     */
    private static String names(SavedItemList items) {
        String s = "";
        for (SavedItem item : items) s += (item.getType() == 0 ? item.getPlace().getName() : "route") + ";";
        return s;
    }

    @Test
    public void homeIsFoundFirstAndWorkFirstOrAfterHome() {
        SavedItem home = place("Home", PlaceType.HOME), work = place("Work", PlaceType.WORK), other = place("Park", null);
        // Home is found only as the first item. Work is found first or right after home, so an
        // ordinary place in front hides both, and an empty list gives null.
        assertSame(home.getPlace(), AppUtils.findHomePlace(list(home, work)));
        assertSame(work.getPlace(), AppUtils.findWorkPlace(list(home, work)));
        assertSame(work.getPlace(), AppUtils.findWorkPlace(list(work, home)));
        assertNull(AppUtils.findHomePlace(list(work, home)));
        assertNull(AppUtils.findWorkPlace(list(other, home, work)));
        assertNull(AppUtils.findHomePlace(new SavedItemList()));
    }

    @Test
    public void loadingDropsItemsWithoutALocationAndStoresWhatIsLeft() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the load returns an empty list, not null.
        assertTrue(AppUtils.loadSavedItems(context, new Gson()).isEmpty());
        String at = "'latLng':{'latitude':40.7,'longitude':-73.9}";
        // The five stored items are a located place, a place without a location, a route with both
        // ends located, a route with an empty destination and a type 2 item; only the first and
        // third survive.
        store(context, "[{'type':0,'place':{'name':'Park'," + at + "}},{'type':0,'place':{'name':'Nowhere'}},"
                + "{'type':1,'route':{'from':{" + at + "},'to':{" + at + "}}},{'type':1,'route':{'from':{" + at + "},'to':{}}},"
                + "{'type':2,'place':{'name':'Odd'," + at + "}}]");
        assertEquals("Park;route;", names(AppUtils.loadSavedItems(context, new Gson())));
        // Loading also rewrites the preference with the pruned list, so a later read sees only the
        // two kept items.
        String stored = context.getSharedPreferences("drarenor", Context.MODE_PRIVATE).getString("StoredSavedObjectData", "");
        assertEquals("Park;route;", names(new Gson().fromJson(stored, SavedItemList.class)));
    }

    @Test
    public void clearingHistoryKeepsOnlyHomeAndWorkAtTheHead() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // home not first: only work is kept
        AppUtils.saveSavedItems(activity, list(place("Work", PlaceType.WORK), place("Park", null), place("Home", PlaceType.HOME)));
        // Both the in-memory HomeActivity.savedPlaces and the stored copy must show the same
        // result.
        AppUtils.clearHistory(activity);
        assertEquals("Work;", names(HomeActivity.savedPlaces));
        assertEquals("Work;", names(AppUtils.loadSavedItems(activity, new Gson())));
    }

    @Test
    public void keyedHeaderXorsTheFirst100BytesAndTwiceRestoresTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "keyed.db");
        Files.write(file.toPath(), new byte[120]);
        // Starting from zeros, the first pass makes the first nine bytes read "usnewyork" and
        // bytes 9 and 99 equal their index, while byte 100 stays zero, so only the first 100 bytes
        // change.
        assertTrue(AppUtils.writeKeyedHeader("us", file));
        byte[] once = Files.readAllBytes(file.toPath());
        assertEquals("usnewyork", new String(once, 0, 9, "US-ASCII"));
        assertEquals(9, once[9]);
        assertEquals(99, once[99]);
        assertEquals(0, once[100]);
        // A second pass restores all zeros, so the transform undoes itself. A missing file gives
        // false rather than an exception.
        assertTrue(AppUtils.writeKeyedHeader("us", file));
        assertArrayEquals(new byte[120], Files.readAllBytes(file.toPath()));
        assertFalse(AppUtils.writeKeyedHeader("us", new File(file.getParent(), "missing.db")));
    }

    @Test
    public void keyAndChecksumSumTheCharacters() {
        // 1 + n e w y o r k (110 + 101 + 119 + 121 + 111 + 114 + 107) = 784
        assertEquals(784 * 3, AppUtils.computeChecksum("newyork", 3));
        // 784 * 1000 ms * 5000000 / 2500000
        assertEquals(1568000, AppUtils.computeKey(0.5, 0.25, "1970-01-01T00:00:01"));
        // A zero second argument gives 1, and so does an unparseable time string.
        assertEquals(1, AppUtils.computeKey(0.5, 0, "1970-01-01T00:00:01"));
        assertEquals(1, AppUtils.computeKey(0.5, 0.25, "not a time"));
    }

    @Test
    public void durationsRoundLeftoverSecondsAbove30UpToAMinute() {
        // Negative input and up to 30 leftover seconds give an empty string; 31 seconds rounds up
        // to "1 mins".
        assertEquals("", AppUtils.formatDuration(-1));
        assertEquals("", AppUtils.formatDuration(30));
        assertEquals("1 mins", AppUtils.formatDuration(31));
        // 3599 seconds is 59 minutes plus 59 seconds, which rounds to "60 mins" without carrying
        // into hours. Exactly 3600 gives "1 hr " with a trailing space and no minutes. The last
        // case is 1 day, 1 hour, 1 minute and 31 seconds, and the 31 raises the minute count to 2.
        assertEquals("60 mins", AppUtils.formatDuration(3599));
        assertEquals("1 hr ", AppUtils.formatDuration(3600));
        assertEquals("1 day 1 hr 2 mins", AppUtils.formatDuration(86400 + 3600 + 60 + 31));
    }

    @Test
    public void timeFormatFollowsTheSample() {
        // The pattern mirrors the sample: a space before the marker gives "hh:mm a", no space
        // gives "hh:mma", and a 24-hour sample gives "HH:mm".
        assertEquals("hh:mm a", AppUtils.getTimeFormat("3:05 PM").toPattern());
        assertEquals("hh:mma", AppUtils.getTimeFormat("3:05pm").toPattern());
        assertEquals("HH:mm", AppUtils.getTimeFormat("15:05").toPattern());
    }
}
