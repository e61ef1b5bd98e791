/*
 * Stands in for the store's in-app billing service under Robolectric. install registers a
 * resolvable bind intent and a binder for the store's component, then re-initializes AppHolder so
 * its billing helper binds to this fake. It then waits for the library's initialization log, asks
 * the data store to check the subscription, and waits until AppHolder reports the requested state.
 * Only getPurchases carries data; the other overrides return 0 or null.
 */
package com.poly.book;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.poly.book.app.AppHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A store billing service that owns one subscription or none, bound in place of the store's. */
public class FakeBilling extends IInAppBillingService.Stub {
    /**
     * Fixed at construction; decides whether getPurchases reports the single purchase.
     */
    private final boolean subscribed;

    private FakeBilling(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /** Offers the service, has the app build its billing helper again and waits until it is ready. */
    public static void install(boolean subscribed) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Without a ResolveInfo for the bind intent the package manager resolves no service, and
        // the bind would not reach the binder registered on the next line.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), new FakeBilling(subscribed));
        // init runs after both registrations so that the helper it builds binds to this fake.
        AppHolder.getInstance().init(app);
        // The library's own first load of the purchases ends with onBillingInitialized; a check
        // running beside it can read its cache half filled.
        AppHarness.waitFor(() -> ShadowLog.getLogsForTag("IAPHelperImpl").stream().anyMatch(l -> l.msg.equals("onBillingInitialized")));
        AppHolder.getInstance().getDataStore().checkSubscription();
        // Waiting on the exact requested value means a call with false also waits, until an
        // earlier subscribed state has been cleared.
        AppHarness.waitFor(() -> AppHolder.getInstance().isSubscribed() == subscribed);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        Bundle bundle = new Bundle();
        // nCopies with a count of 1 or 0 gives either a list holding the one purchase JSON or an
        // empty list.
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.nCopies(subscribed ? 1 : 0, "{\"productId\":\"vip\"}")));
        return bundle;
    }

    /**
     * 0 is the billing response code for success, so billing is reported as supported.
     */
    @Override public int isBillingSupported(int v, String p, String t) { return 0; }
    @Override public Bundle getSkuDetails(int v, String p, String t, Bundle b) { return null; }
    @Override public Bundle getBuyIntent(int v, String p, String s, String t, String d) { return null; }
    @Override public int consumePurchase(int v, String p, String t) { return 0; }
    @Override public int stub(int v, String p, String t) { return 0; }
    @Override public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) { return null; }
    @Override public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle b) { return null; }
    @Override public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle b) { return null; }
    @Override public int isBillingSupportedExtraParams(int v, String p, String t, Bundle b) { return 0; }
}
