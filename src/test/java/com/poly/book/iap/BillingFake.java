package com.poly.book.iap;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.poly.book.app.AppHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.poly.book.AppHarness.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A store's billing service that holds one owned subscription, bound the way the anjlab library binds it. */
public class BillingFake extends IInAppBillingService.Stub {

    /** Makes billing available, lets the app build its billing helper again and waits until it reports the subscription. */
    public static void subscribe() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "Billing";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), new BillingFake());
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // The library's own first load of the purchases ends with onBillingInitialized; a check
        // running beside it can read its cache half filled.
        waitFor(() -> ShadowLog.getLogsForTag("IAPHelperImpl").stream().anyMatch(l -> l.msg.equals("onBillingInitialized")));
        AppHolder.getInstance().getDataStore().checkSubscription();
        waitFor(() -> AppHolder.getInstance().isSubscribed());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        List<String> owned = "subs".equals(type) ? Collections.singletonList("{\"productId\":\"vip\"}") : Collections.<String>emptyList();
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
        return result;
    }

    @Override
    public Bundle getSkuDetails(int v, String p, String t, Bundle b) {
        return null;
    }

    @Override
    public Bundle getBuyIntent(int v, String p, String s, String t, String d) {
        return null;
    }

    @Override
    public int consumePurchase(int v, String p, String t) {
        return 0;
    }

    @Override
    public int stub(int v, String p, String t) {
        return 0;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) {
        return null;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle b) {
        return null;
    }

    @Override
    public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle b) {
        return null;
    }

    @Override
    public int isBillingSupportedExtraParams(int v, String p, String t, Bundle b) {
        return 0;
    }
}
