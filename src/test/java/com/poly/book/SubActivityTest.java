/*
 * Drives the subscription screen under Robolectric by opening it with a "flag" extra and waiting
 * for its prices, then checking what each button does. The first test taps the buttons and checks
 * the resulting toasts and started intents. The second feeds a purchase straight into the data
 * store's billing callback, then checks the server's verify requests and the result toast.
 */
package com.poly.book;

import android.content.Intent;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.poly.book.app.AppHolder;
import com.poly.book.iap.SubscriptionIapHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubActivityTest extends AppHarness {

    /**
     * setup() returns before the prices are filled in, so this waits for the yearly price text to
     * be non-empty before the test reads any price view.
     */
    private SubActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("flag", "");
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        TextView year = sub.findViewById(R.id.price_year);
        waitFor(() -> year.getText().length() > 0);
        return sub;
    }

    private void click(SubActivity sub, int id) {
        // Moving the shadow clock a second before each tap keeps taps a simulated second apart, so
        // none counts as a fast repeat of the one before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        sub.findViewById(id).performClick();
    }

    @Test
    public void showsFallbackPricesSaysWhyNothingIsBoughtOrRestoredOpensLinksAndCloses() {
        SubActivity sub = open();
        // With no prices from billing, the week view shows only its label, while month and year
        // show the fixed amounts $7.99 and $23.99 followed by their unit strings.
        assertEquals(sub.getString(R.string.week), ((TextView) sub.findViewById(R.id.price_week)).getText().toString());
        assertEquals("$7.99/" + sub.getString(R.string.month), ((TextView) sub.findViewById(R.id.price_month)).getText().toString());
        assertEquals("$23.99/" + sub.getString(R.string.year), ((TextView) sub.findViewById(R.id.price_year)).getText().toString());

        // No billing service is available here, so a price tap yields the service-error toast and
        // restore yields the failure tip.
        click(sub, R.id.price_month);
        assertEquals(sub.getString(R.string.totast_google_service_error), ShadowToast.getTextOfLatestToast());
        click(sub, R.id.restore);
        assertEquals(sub.getString(R.string.restore_tip_fail), ShadowToast.getTextOfLatestToast());
        click(sub, R.id.terms_use);
        assertEquals(sub.getString(R.string.terms_of_use_link), shadowOf(sub).getNextStartedActivity().getDataString());
        click(sub, R.id.policy);
        assertEquals(sub.getString(R.string.privacy_policy_link), shadowOf(sub).getNextStartedActivity().getDataString());
        // Asserting it is not finishing after the link taps shows that only the close button
        // finishes the screen.
        assertFalse(sub.isFinishing());
        click(sub, R.id.close);
        assertTrue(sub.isFinishing());
    }

    @Test
    public void purchaseIsSentToTheServerAndOnlyAVerifiedOneSucceeds() throws Exception {
        // The same purchase runs twice, first with the server accepting verification and then
        // rejecting it. Each pass opens a fresh screen and counts requests from before, so the
        // earlier pass's request is not counted.
        for (boolean verified : new boolean[]{true, false}) {
            server.setVerifyPurchases(verified);
            SubActivity sub = open();
            int before = server.getVerifyRequests().size();
            // The purchase JSON carries purchase token "token-1", which the server must receive as
            // purchase_token in exactly one new verify request.
            String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + sub.getPackageName()
                    + "\",\"productId\":\"com.chuanmo.iploy.oneweek\",\"purchaseTime\":1500000000000,"
                    + "\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"autoRenewing\":true}";
            ((SubscriptionIapHelper) AppHolder.getInstance().getDataStore()).onProductPurchased(
                    "com.chuanmo.iploy.oneweek", new TransactionDetails(new PurchaseInfo(json, "sig")));
            // The screen finishes whether or not the purchase was verified; only the toast text
            // differs between the two passes.
            waitFor(sub::isFinishing);
            assertEquals(before + 1, server.getVerifyRequests().size());
            assertEquals("token-1", server.getVerifyRequests().get(before).get("purchase_token").getAsString());
            assertEquals(sub.getString(verified ? R.string.totast_subscription_success : R.string.totast_subscription_failed),
                    ShadowToast.getTextOfLatestToast());
        }
    }
}
