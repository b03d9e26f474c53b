/*
 * Tests the premium purchase on HomeActivity: an unfinished purchase leaves the go-pro button and
 * ad container showing, while a purchase handed straight to the billing listener hides both and
 * drops the premium entry from the top of the drawer. The purchase is injected by reading private
 * fields through reflection. The @After resets HomeActivity's static hasPremium so the next test
 * starts unpaid.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.billing.BillingUtils;
import app.billing.GoogleBilling;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.drarenor.transitworld.newyork.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

public class PremiumJobTest extends HomeTestBase {

    /**
     * Reads a declared, possibly private field of owner as declared on type; owner may be null
     * when the field is static.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @After
    public void notPremium() throws Exception {
        Field field = HomeActivity.class.getDeclaredField("hasPremium");
        field.setAccessible(true);
        field.setBoolean(null, false);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void unpaidPurchaseLeavesPremiumButton() {
        start(true, true);
        // A pause and resume cycle runs first, so the button must still be visible after the
        // activity resumes.
        controller.pause().resume();
        assertEquals(View.VISIBLE, visibility(R.id.goProButton));
        activity.findViewById(R.id.goProButton).performClick();
        assertTrue(logged("IAP_Started", ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Get it", ((TextView) dialog.findViewById(android.R.id.button1)).getText().toString());
        // Nothing delivers a purchase result after the click, so the asserts check that tapping
        // alone marks nothing as bought.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        assertFalse(logged("IAP_Purchased", ""));
        assertFalse(BillingUtils.isPurchased(app, BillingUtils.getSkuForStore(app)));
        assertEquals(View.VISIBLE, visibility(R.id.goProButton));
        assertEquals(View.VISIBLE, visibility(R.id.adViewContainer));
    }

    @Test
    public void paidHidesPremiumPromptsAndAds() throws Exception {
        start(true, true);
        BillingClient client = (BillingClient) field(GoogleBilling.class, activity.legacyBilling, "billingClient");
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) field(BillingClient.class, client, "purchasesUpdatedListener");
        String sku = BillingUtils.getSkuForStore(app);
        // The purchase JSON names the store's SKU as productId and is already acknowledged, and
        // the result code is OK.
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(
                new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\",\"acknowledged\":true}", "")));
        idle();
        assertTrue(logged("IAP_Purchased", ""));
        assertEquals(View.GONE, visibility(R.id.goProButton));
        assertEquals(View.GONE, visibility(R.id.adViewContainer));
        ListView nav = openDrawer();
        // Nine drawer entries are left, and the go-premium item is not the first.
        assertEquals(9, nav.getAdapter().getCount());
        assertFalse(nav.getAdapter().getItem(0) == DrawerMenuItem.MENU_GO_PREMIUM);
        // A later pause and resume must not bring the ads back.
        controller.pause().resume();
        assertEquals(View.GONE, visibility(R.id.adViewContainer));
    }
}
