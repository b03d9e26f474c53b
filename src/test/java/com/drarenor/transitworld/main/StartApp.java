/*
 * Runs HomeActivity once against StandInBackend for a fixed time and reports the outcome as a
 * screenshot and a text dump. When both lat and lon are set, location permission and high-accuracy
 * mode are set before the activity is built, and the fix is delivered after a first two-second
 * settle. The main settle lasts as many milliseconds as the settle property gives, 8000 by
 * default. The screen and any showing dialog are drawn into one bitmap saved as PNG, and their
 * visible texts are printed.
 */
package com.drarenor.transitworld.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import backend.StandInBackend;

/**
 * The start command (see README): runs the stand-in backend and HomeActivity under Robolectric, at the
 * device location given by -Dlat and -Dlon (without them, location services are off), lets it settle,
 * writes target/screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Both must be non-empty; with only one given, the run behaves as if neither were.
        String lat = System.getProperty("lat", ""), lon = System.getProperty("lon", "");
        if (!lat.isEmpty() && !lon.isEmpty()) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        if (!lat.isEmpty() && !lon.isEmpty()) {
            // Gives start-up work two seconds to run before the fix arrives.
            settle(2000);
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(Double.parseDouble(lat));
            location.setLongitude(Double.parseDouble(lon));
            location.setTime(System.currentTimeMillis());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        }
        settle(Long.getLong("settle", 8000));

        View root = activity.getWindow().getDecorView();
        // Sized to the decor view; at the configured 400 by 780 dp and hdpi's 1.5 pixels per dp
        // that is at most 600 by 1170 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("== Screen ==");
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen: a 400 px wide dialog on a 600 px screen is
            // shifted 100 px right.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            System.out.println("== Dialog ==");
            print(dialogView);
        }
        // The path is relative to the working directory, and the stream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        StandInBackend.stop();
    }

    /**
     * Unlike waitFor it has no exit condition: it drains the main looper every 50 ms until the
     * time is up.
     */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped and line breaks shown as " / " so each view prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
