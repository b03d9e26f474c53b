/*
 * Drives the drawer menu entries and the rating prompt on a started home activity. It covers back
 * handling, the feedback dialog, the about dialog with its privacy link, the store link, the
 * more-apps screen, and a rating dialog shown after returns from the planner or maps. Each test
 * starts through HomeTestBase with both flags true, where HomeJobsTest shows neither the
 * permission dialog nor the location dialog. Results are checked through started intents, dialogs
 * and logged analytics events.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import app.common.ui.rating.RatingDialog;
import com.anasolute.adnetwork.allapps.AllAppsActivity;
import com.drarenor.transitworld.newyork.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DrawerJobsTest extends HomeTestBase {

    @Test
    public void backWithTheDrawerOpenOnlyClosesIt() {
        start(true, true);
        openDrawer();
        // With the drawer open, back only closes it, so the activity does not start finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void feedbackSendsTextAndEmptyJustCloses() {
        start(true, true);
        drawerItem(DrawerMenuItem.MENU_FEEDBACK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending an empty message dismisses the dialog without opening another one or logging a
        // UserFeedback event.
        dialog.findViewById(R.id.sendButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertFalse(logged("UserFeedback", ""));

        drawerItem(DrawerMenuItem.MENU_FEEDBACK);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feedbackMessage)).setText("More night trains ");
        dialog.findViewById(R.id.sendButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(logged("UserFeedback", "\"FeedbackMessage\":\"More night trains\""));
        assertEquals("Thanks for your feedback!", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.title)).getText().toString());
    }

    @Test
    public void aboutDialogWithPrivacyLink() {
        start(true, true);
        drawerItem(DrawerMenuItem.MENU_ABOUT);
        assertTrue(logged("OnStartAboutDialog", ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.aboutAppName)).getText().toString().startsWith("Transit New York"));
        assertEquals("ExampleDev", ((TextView) dialog.findViewById(R.id.aboutDeveloper)).getText().toString());
        // The privacy link starts a VIEW intent on the privacy page address.
        dialog.findViewById(R.id.aboutPrivacyLink).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/privacy", intent.getDataString());
    }

    @Test
    public void rateUsOpensStore() {
        start(true, true);
        // Rate us starts a VIEW intent on the store listing for this app's package.
        drawerItem(DrawerMenuItem.MENU_RATE_US);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.drarenor.transitworld.newyork", intent.getDataString());
    }

    /**
     * Runs an action that opens another screen, returns from that screen with RESULT_CANCELED,
     * lets queued work run, and reports whether a rating dialog is now showing.
     */
    private boolean returnFrom(Runnable open) {
        open.run();
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof RatingDialog && dialog.isShowing();
    }

    @Test
    public void ratingDialogOnThirdReturnFromPlannerOrMaps() {
        start(true, true);
        Runnable planner = () -> shadowOf(activity).clickMenuItem(R.id.routePlannerButton);
        Runnable maps = () -> activity.findViewById(R.id.downloadMapButton).performClick();
        // Returns from either screen count together: the first two show nothing and the third
        // shows the prompt.
        assertFalse(returnFrom(planner));
        assertFalse(returnFrom(maps));
        assertTrue(returnFrom(planner));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feedbackText).getVisibility());
        ((EditText) dialog.findViewById(R.id.feedbackText)).setText("Too few lines");
        dialog.findViewById(R.id.sendButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(logged("UserFeedback", "Too few lines"));
    }

    @Test
    public void exploreMoreApps() {
        start(true, true);
        // The more-apps screen receives the developer name in the DEVELOPER_NAME extra.
        drawerItem(DrawerMenuItem.MENU_EXPLORE_MORE);
        Intent intent = nextStarted();
        assertEquals(AllAppsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ExampleDev", intent.getStringExtra("DEVELOPER_NAME"));
    }
}
