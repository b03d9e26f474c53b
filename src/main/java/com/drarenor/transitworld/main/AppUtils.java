/*
 * Static helpers for the app, built around one private SharedPreferences file. That file holds the
 * session count, ad display time, database update time, Firebase token, online-mode flag and the
 * saved-items list as Gson JSON. Saved items flow through loadSavedItems, which parses the JSON,
 * drops entries without coordinates and writes the result back; clearHistory then narrows the list
 * to the home and work entries found by position. The URL builders add time and key parameters
 * from computeChecksum or computeKey, and writeKeyedHeader XORs the start of a database file.
 * Other helpers format durations and times, check location settings, and show the clear-history
 * and feedback dialogs, both of which need an Activity context.
 */
package com.drarenor.transitworld.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.anasolute.widgets.SweetAlert.SweetAlertDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;
import com.drarenor.transitworld.main.model.PlaceInfo;
import com.drarenor.transitworld.main.model.PlaceType;
import com.drarenor.transitworld.main.model.SavedItem;
import com.drarenor.transitworld.main.model.SavedItemList;
import com.drarenor.transitworld.main.model.SavedRoute;
import com.drarenor.transitworld.main.nearby.AddressLookup;
import com.drarenor.transitworld.newyork.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {
    /**
     * Keys inside the PREFS_NAME file. The saved-items JSON uses the literal key
     * "StoredSavedObjectData" in three places, and all three must stay identical.
     */
    private static final String LAST_DB_UPDATE_TIME = "last_db_update_time";
    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String SESSION_COUNT = "session_count";
    private static final String PREFS_NAME = "drarenor";
    private static final String ONLINE_MODE = "onlineMode";


    /**
     * Keeps type 0 items whose place has coordinates and type 1 routes whose two ends both have
     * coordinates; items of any other type are dropped. The filtered list is saved before it is
     * returned, so every load also rewrites storage.
     */
    private static SavedItemList removeInvalidItems(Context context, SavedItemList savedItems) {

        SavedItemList finalList = new SavedItemList();

        for (SavedItem item : savedItems) {
            if (item.getType() == 0) {
                if (item.getPlace().getLatLng() != null) {
                    finalList.add(item);
                }
            } else if (item.getType() == 1) {
                SavedRoute route = item.getRoute();
                PlaceInfo from = route.getFrom();
                PlaceInfo to = route.getTo();

                if (from.getLatLng() != null && to.getLatLng() != null) {
                    finalList.add(item);
                }
            }
        }
        saveSavedItems(context, finalList);

        return finalList;
    }

    /**
     * Rebuilds the list with at most two entries, home then work, each found by position in the
     * input, and persists it under the key saveSavedItems uses. That order is what findHomePlace
     * and findWorkPlace expect at indexes 0 and 1.
     */
    private static SavedItemList keepHomeAndWork(Context context, SavedItemList savedPlaces) {
        PlaceInfo homeInfo = findHomePlace(savedPlaces);
        PlaceInfo workInfo = findWorkPlace(savedPlaces);

        SavedItemList finalList = new SavedItemList();

        if (homeInfo != null) {
            finalList.add(SavedItem.fromPlace(homeInfo));
        }

        if (workInfo != null) {
            finalList.add(SavedItem.fromPlace(workInfo));
        }

        final Gson gson = new Gson();

        SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
        prefsEditor.putString("StoredSavedObjectData", gson.toJson(finalList));
        prefsEditor.apply();

        return finalList;
    }

    /**
     * Method to alter the file header thereby hacking the generated db file
     */
    public static boolean writeKeyedHeader(String countryCode, File dbFile) {
        // Byte i is XORed with the code of key character i while i falls within the key, and with
        // i itself after that, for the first min(length, 100) bytes. Because XOR undoes itself,
        // calling this twice with the same countryCode restores the original bytes. Returns false
        // when the file is missing or any I/O step throws.
        String key = countryCode + "newyork";
        try {
            if (dbFile.exists()) {
                RandomAccessFile file = new RandomAccessFile(dbFile, "rw");
                final long length = file.length();
                int maxLength = 100;

                if (length < 100)
                    maxLength = (int) length;

                FileChannel channel = file.getChannel();
                // The mapping always spans 100 bytes, while the loop below only changes maxLength
                // of them.
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, 100);
                for (int i = 0; i < maxLength; i++) {
                    byte b = buffer.get(i);
                    if (i <= key.length() - 1) {
                        char c = key.charAt(i);
                        b ^= c;

                    } else {
                        b ^= i;
                    }
                    buffer.put(i, b);
                }
                // force pushes the changed bytes to the file before the channel and the file are
                // closed.
                buffer.force();
                ((Buffer) buffer).clear();
                channel.close();
                file.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asynchronous: the listener runs after this method returns. On failure or a null result
     * nothing is stored, so getFirebaseToken keeps returning "" and the next retrieveToken call
     * fetches again.
     */
    private static void fetchFirebaseToken(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful() || task.getResult() == null) {
                            Log.w("NOTIFICATIONS", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Store the new Instance ID token
                        SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
                        prefsEditor.putString(FIREBASE_TOKEN, task.getResult().getToken());
                        prefsEditor.apply();
                    }
                });
    }

    /**
     * Stores the current time in epoch milliseconds; getAdDisplayTime returns 0 until this has
     * been called once.
     */
    public static void setAdDisplayTime(Context context) {
        SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
        prefsEditor.putLong("adDisplayTime", new Date().getTime());
        prefsEditor.apply();
    }


    public static void logMessage(String tag, String message) {
    }

    /**
     * A null intent is ignored; any other intent goes straight to context.startActivity.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    /**
     * An absent key yields "", which Gson parses to null, so the result is an empty list.
     * Otherwise invalid items are removed and the cleaned list is written back.
     */
    static SavedItemList loadSavedItems(Context context, Gson gson) {
        //Set the values
        String json = getPrefs(context).getString("StoredSavedObjectData", "");
        SavedItemList savedItems = gson.fromJson(json, SavedItemList.class);

        if (savedItems != null) {
            return removeInvalidItems(context, savedItems);
        } else {
            return new SavedItemList();
        }
    }

    /**
     * Replaces the static HomeActivity.savedPlaces with only its home and work entries and
     * persists that, then shows a confirmation. The context must be an Activity because of the
     * cast, and the dialog is skipped while that activity is finishing.
     */
    static void clearHistory(final Context context) {
        HomeActivity.savedPlaces = loadSavedItems(context, new Gson());
        HomeActivity.savedPlaces = keepHomeAndWork(context, HomeActivity.savedPlaces);

        final SweetAlertDialog pDialog = new SweetAlertDialog(context, 3);
        pDialog.setTitleText(context.getString(R.string.clear_history));
        pDialog.setContentText(context.getString(R.string.history_cleared));
        pDialog.setConfirmText(context.getString(R.string.ok));

        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });

        pDialog.setCanceledOnTouchOutside(true);
        if (!((Activity) context).isFinishing()) {
            pDialog.show();
        }
    }


    /**
     * Fetches only when no token is stored. Since the fetch is asynchronous, each call made before
     * it completes starts another fetch.
     */
    public static void retrieveToken(Context context) {
        if (getFirebaseToken(context).isEmpty()) {
            fetchFirebaseToken(context);
        }

    }

    /**
     * Every preference in this class goes through this single private file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Long getAdDisplayTime(Context context) {
        return getPrefs(context).getLong("adDisplayTime", 0);
    }

    /**
     * Home is found only at index 0 and only as a type 0 place item, so a home entry anywhere else
     * is not found.
     */
    static PlaceInfo findHomePlace(SavedItemList savedPlaces) {

        if (savedPlaces != null && savedPlaces.size() > 0
                && savedPlaces.get(0).getType() == 0
                && savedPlaces.get(0).getPlace().getPlaceType() == PlaceType.HOME) {
            return savedPlaces.get(0).getPlace();
        }

        return null;

    }

    /**
     * Work is looked for at index 0 (when no home is saved) or at index 1 (after home). For
     * example, [home, work, x] returns item 1, while [x, home, work] returns null.
     */
    static PlaceInfo findWorkPlace(SavedItemList savedPlaces) {

        if (savedPlaces != null && savedPlaces.size() > 0
                && savedPlaces.get(0).getType() == 0
                && savedPlaces.get(0).getPlace().getPlaceType() == PlaceType.WORK) {
            return savedPlaces.get(0).getPlace();
        }
        if (savedPlaces != null && savedPlaces.size() > 1
                && savedPlaces.get(1).getType() == 0
                && savedPlaces.get(1).getPlace().getPlaceType() == PlaceType.WORK) {
            return savedPlaces.get(1).getPlace();
        }

        return null;
    }

    /**
     * Sums the char codes starting from 1, then multiplies by interval: "ab" with interval 10
     * gives (1 + 97 + 98) * 10 = 1960. The sum is an int, and only the finished sum is widened to
     * long before the multiply.
     */
    public static long computeChecksum(String data, int interval) {
        char[] chars = data.toCharArray();
        int sum = 1;
        for (char c : chars) {
            sum += c;
        }
        return (long) sum * interval;
    }

    /**
     * Parses timeStamp with the UTC ISO pattern, scales both coordinates by 1E7 and truncates them
     * to longs, then evaluates sum * time * lat / lng left to right in long arithmetic, where the
     * product can wrap. For example, lat 40.5 becomes 405000000. A parse failure, or a longitude
     * that truncates to 0 and so divides by zero, is caught, and the key stays 1.
     */
    public static long computeKey(double lat, double lng, String timeStamp) {

        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        cal.clear(Calendar.MILLISECOND);
        cal.getTime();
        long key = 1;

        try {
            Date date = getIsoDateFormat().parse(timeStamp);
            long time = date.getTime();
            lat = lat * 1E7;
            lng = lng * 1E7;
            // The cast truncates toward zero, so a longitude smaller in size than 1E-7 becomes 0
            // and takes the caught division-by-zero path.
            long longLat = (long) lat;
            long longLng = (long) lng;
            char[] chars = "newyork".toCharArray();
            int sum = 1;
            for (char c : chars) {
                sum += c;
            }
            key = (long) sum * time * longLat / longLng;
        } catch (Exception pe) {
            pe.printStackTrace();
        }

        return key;
    }

    public static String buildSignedUrl(String url, String query, int timeStamp) {
        // The key is the checksum of query scaled by timeStamp, and the same timeStamp is sent as
        // time so both parameters describe one value.
        url += "&time=" + timeStamp + "&key=" + computeChecksum(query, timeStamp) + "&city=" + query;
        return url;
    }

    static String getFirebaseToken(Context context) {
        return getPrefs(context).getString(FIREBASE_TOKEN, "");
    }

    public static void setLastDbUpdateTime(Context context, long timeStamp) {
        SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
        prefsEditor.putLong(LAST_DB_UPDATE_TIME, timeStamp);
        prefsEditor.apply();
    }

    /**
     * Returns 0 until setLastDbUpdateTime has stored a value.
     */
    public static long getLastDbUpdateTime(Context context) {
        return getPrefs(context).getLong(LAST_DB_UPDATE_TIME, 0);
    }

    /**
     * The string sent as time is the same one computeKey parses, so the key matches the lat, lon
     * and time parameters exactly, to the second. The query is URL-encoded and the city is fixed.
     */
    public static String buildAutocompleteUrl(String url, CharSequence query, LatLng latLng) {
        DateFormat formatter = getIsoDateFormat();
        String time = formatter.format(new Date());
        url += "lat=" + latLng.latitude + "&lon=" + latLng.longitude + "&time=" + time + "&key=" + computeKey(latLng.latitude, latLng.longitude, time) + "&city=newyork&query=" + Uri.encode(String.valueOf(query));

        return url;
    }

    public static String buildRouteUrl(String baseUrl, LatLng from, LatLng to, Date date, int timeSelected) {
        String time = AddressLookup.formatDate(date);
        // The key comes from the from-coordinates and the AddressLookup.formatDate string,
        // followed by "_" and the date's epoch milliseconds. If that string doesn't match
        // computeKey's ISO pattern, the key part is 1. arrival carries timeSelected unchanged.
        return baseUrl + "lat=" + from.latitude + "&lon=" + from.longitude + "&lat1=" + to.latitude + "&lon1=" + to.longitude + "&time=" + time + "&key=" + computeKey(from.latitude, from.longitude, time) + "_" + date.getTime() + "&city=newyork&lang=" + Locale.getDefault().getLanguage() + "&arrival=" + timeSelected;
    }

    /**
     * A new instance per call means callers never share a SimpleDateFormat, which is not
     * thread-safe. UTC keeps the string independent of the device time zone.
     */
    private static DateFormat getIsoDateFormat() {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. The package URI
        // opens the settings screen on this app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        AppUtils.startActivitySafely(context, intent);
    }

    /**
     * Only builds the path in the internal files directory; the file need not exist.
     */
    public static File getFile(Context context, String dbName) {
        File folder = context.getFilesDir();
        return new File(folder, dbName);
    }

    public static int getSessionCount(Context context) {
        return getPrefs(context).getInt(SESSION_COUNT, 0);
    }

    /**
     * Adds one to the stored value, which starts at 0 on first use.
     */
    public static void incrementSessionCount(Context context) {
        SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
        prefsEditor.putInt(SESSION_COUNT, getSessionCount(context) + 1);
        prefsEditor.apply();
    }

    /**
     * An input of -1 gives "". Otherwise the value splits into days, hours and minutes, and
     * minutes round up when more than 30 seconds remain. For example, 3725 is 1 h, 2 min, 5 s,
     * giving "1 hr 2 mins". The round-up isn't carried into hours, so 3599 yields "60 mins", and
     * any value under 31 seconds yields "".
     */
    public static String formatDuration(int totalSeconds) {

        if (totalSeconds == -1)
            return "";

        int days = totalSeconds / 86400;
        int seconds = totalSeconds % 86400;
        int hours = seconds / 3600;
        int mins = (seconds % 3600) / 60;

        int leftSecs = (seconds % 3600) % 60;
        if (leftSecs > 30)
            mins += 1;

        String daysText = "";
        String hoursText = "";
        String minText = "";

        daysText = days > 0 ? days + " day " : "";

        hoursText = hours > 0 ? hours + " hr " : "";

        minText = mins > 0 ? mins + " mins" : "";

        // Each part keeps its trailing space, so when minutes are 0 the result ends with a space,
        // e.g. "1 hr ".
        return daysText + hoursText + minText;
    }

    /**
     * An 'a' or 'p' anywhere, in either case, counts: "9:05 PM" and "9:05am" are 12-hour, while
     * "21:05" is not.
     */
    private static boolean isTwelveHourFormat(String timeExample) {
        //If the string is null, return false
        if (timeExample == null)
            return false;

        //If the string contains a or p, return true (it is 12 hour format)
        return timeExample.toLowerCase().contains("a") || timeExample.toLowerCase().contains("p");
    }

    static boolean isLocationEnabled(Context context) {
        // On KitKat and later, a missing LOCATION_MODE setting leaves the mode at 0, which equals
        // LOCATION_MODE_OFF, so it reports disabled. Earlier versions report enabled when any
        // provider is listed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    static boolean isOnlineMode(Context context) {
        // Defaults to online until setOnlineMode stores false.
        return getPrefs(context).getBoolean(ONLINE_MODE, true);
    }

    static void setOnlineMode(Context context, boolean online) {
        SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
        prefsEditor.putBoolean(ONLINE_MODE, online);
        prefsEditor.apply();
    }

    public static SimpleDateFormat getTimeFormat(String timeExample) {
        // Null or 24-hour samples give "HH:mm". A 12-hour sample with a space, such as "9:05 PM",
        // gives "hh:mm a", and "9:05PM" gives "hh:mma". contains(" ") runs only after the null
        // check inside isTwelveHourFormat has passed.
        return isTwelveHourFormat(timeExample) ? (timeExample.contains(" ") ? new SimpleDateFormat("hh:mm a", Locale.getDefault()) : new SimpleDateFormat("hh:mma", Locale.getDefault())) : new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    /**
     * Overwrites the whole stored list. apply writes to disk asynchronously, but reads through the
     * same preferences see the new value at once.
     */
    public static void saveSavedItems(Context context, SavedItemList savedPlaces) {

        SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(savedPlaces);
        prefsEditor.putString("StoredSavedObjectData", json);
        prefsEditor.apply();
    }

    /**
     * Send logs the trimmed text as feedback only when the field is non-empty, then shows a thanks
     * dialog; an empty field just closes the dialog. The length check uses the untrimmed text, so
     * a whitespace-only message is logged as an empty string.
     */
    static void showFeedbackDialog(final Context context) {

        View container = View.inflate(context, R.layout.feedback_dialog, null);
        final EditText messageEditText = container.findViewById(R.id.feedbackMessage);
        ImageView closeButton = container.findViewById(R.id.closeButton);
        Button sendButton = container.findViewById(R.id.sendButton);
        sendButton.setBackgroundResource(R.drawable.blue_button_background);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (messageEditText.getText().length() > 0) {
                    AnalyticsEvents.logUserFeedback(context, messageEditText.getText().toString().trim());
                    dialog.dismiss();

                    final SweetAlertDialog pDialog = new SweetAlertDialog(context, 2);
                    pDialog.setTitleText(context.getString(R.string.thanks));
                    pDialog.setConfirmText(context.getString(R.string.close));

                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });

                    pDialog.show();

                } else {
                    dialog.dismiss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The context is cast to Activity, so it must be one, and nothing is shown while it is
        // finishing.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
