/*
 * Operations a billing helper offers: SKU details, purchase, forwarding activity results,
 * readiness and the cached subscription state.
 */
package com.poly.book.iap;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.SkuDetails;

public interface IapHelper {

    SkuDetails getSkuDetails(String productId);

    void purchase(Activity activity, String productId);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    boolean isBillingReady();

    boolean isSubscribed();

    void checkSubscription();

    void setOnIapListener(IapListener listener);
}
