package com.drarenor.transitworld.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.ui.about.AboutDialog;
import app.common.ui.rating.RatingDialog;
import com.drarenor.transitworld.main.activities.*;
import com.drarenor.transitworld.main.gtfs.TransitDataSource;
import com.drarenor.transitworld.newyork.R;
import backend.*;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Screens1TmpCheckTest {
    void db(Activity a) throws Exception {
        Files.write(new File(a.getFilesDir(), ".gtfs.db").toPath(), GtfsPacker.pack(Feed.load(new File("stubs/feed"))));
        HomeActivity.departuresDb = new TransitDataSource(a);
    }
    void click(ListView lv, int i) {
        lv.measure(1000, 2000); lv.layout(0, 0, 1000, 2000);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }
    void dump(ListView lv) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            System.out.println("  ROW " + ((TextView) v.findViewById(R.id.title)).getText() + " | " + ((TextView) v.findViewById(R.id.routeInfo)).getText());
        }
    }
    @Test public void stations() throws Exception {
        db(Robolectric.buildActivity(Activity.class).setup().get());
        Intent in = new Intent().putExtra("lat", 40.758).putExtra("lng", -73.9855);
        TransitStationsListActivity a = Robolectric.buildActivity(TransitStationsListActivity.class, in).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        dump(lv);
        ((EditText) a.findViewById(R.id.filterText)).setText("st");
        shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle();
        System.out.println("FILTER st " + lv.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.filterText)).setText("zzzz");
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle();
        System.out.println("FILTER zzzz " + lv.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.filterText)).setText("");
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle();
        click(lv, 0);
        System.out.println("RESULT " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getExtras() + " fin " + a.isFinishing());
    }
    @Test public void lines() throws Exception {
        db(Robolectric.buildActivity(Activity.class).setup().get());
        TransitDeparturesListActivity a = Robolectric.buildActivity(TransitDeparturesListActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        System.out.println("LINES " + lv.getAdapter().getCount());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) System.out.println("  LINE " + ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.subTitle)).getText());
        click(lv, 0);
        System.out.println("STOPS " + lv.getAdapter().getCount());
        dump(lv);
        a.onBackPressed();
        System.out.println("BACK " + lv.getAdapter().getCount() + " fin " + a.isFinishing());
        click(lv, 1); click(lv, 2);
        System.out.println("RESULT " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getExtras() + " fin " + a.isFinishing());
    }
    @Test public void dialogs() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.setTheme(R.style.AppTheme);
        AboutDialog.show(a, "App", "Dev", a.getPackageName(), "https://x/privacy", R.drawable.map_box_shot, false, false, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("ABOUT " + ((TextView) d.findViewById(R.id.aboutAppName)).getText() + " premium vis " + d.findViewById(R.id.aboutPremiumButton).getVisibility());
        d.findViewById(R.id.aboutPrivacyLink).performClick();
        System.out.println("LINK " + shadowOf(a).getNextStartedActivity());
        for (int i = 1; i <= 4; i++) {
            RatingDialog.Builder b = new RatingDialog.Builder(a);
            b.setThreshold(4f); b.setSessionCount(3); b.setRatingBarColor(R.color.green_dark);
            final int n = i;
            b.setFeedbackListener(new RatingDialog.Builder.FeedbackListener() { public void onFeedbackSubmitted(String f) { System.out.println("FEEDBACK " + f); } });
            RatingDialog r = b.build(); r.show();
            System.out.println("RATING " + i + " showing " + r.isShowing());
            if (r.isShowing()) {
                ((RatingBar) r.findViewById(R.id.ratingBar)).setRating(2);
                ((EditText) r.findViewById(R.id.feedbackText)).setText("bad");
                r.findViewById(R.id.sendButton).performClick();
                System.out.println("after send showing " + r.isShowing());
            }
        }
    }
}
