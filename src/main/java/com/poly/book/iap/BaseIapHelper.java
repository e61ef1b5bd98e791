/*
 * Wraps an anjlab BillingProcessor for in-app subscriptions and answers the IapHelper calls;
 * subclasses supply onProductPurchased. The constructor creates and initializes the client only
 * when the billing service exists, so the client can stay null. purchase and getSkuDetails check
 * the client or readiness before using it. checkSubscription refreshes owned purchases on a
 * background thread and stores the result in a flag that isSubscribed returns, so callers see the
 * previous value, false at first, until that thread ends.
 */
package com.poly.book.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.poly.book.R;
import com.poly.book.app.AppHolder;
import com.poly.book.util.ClickUtil;
import com.poly.book.util.Logger;
import com.poly.book.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseIapHelper implements BillingProcessor.IBillingHandler, IapHelper {

    protected BillingProcessor billingClient;
    protected boolean billingAvailable;
    private boolean subscribed = false;
    protected Context context;
    protected IapListener listener;

    public BaseIapHelper(Context context, IapListener listener) {
        this.context = context;
        this.listener = listener;
        // When this is false, billingClient stays null, and isClientReady, getSkuDetails and
        // getOwnedSkus return false, null and an empty list.
        this.billingAvailable = BillingProcessor.isIabServiceAvailable(context);
        if (billingAvailable) {
            String googleKey = getBillingKey(context);
            billingClient = new BillingProcessor(context, googleKey, this);
            billingClient.initialize();
        } else {
            logError("IAP not available");
        }
    }

    /**
     * Reads the key passed to BillingProcessor from the google_Key string resource; being public,
     * a subclass can override it.
     */
    public String getBillingKey(Context context) {
        return context.getString(R.string.google_Key);
    }

    @Override
    public boolean isBillingReady() {
        // Ready needs all three conditions: the service existed at construction, the client has
        // finished initializing, and ClickUtil reports the BILLING permission.
        return billingAvailable && isClientReady()
                && ClickUtil.hasPermission("com.android.vending.BILLING", context);
    }

    @Override
    public void purchase(Activity activity, String productId) {
        // Both failure branches show the same Google-service toast, and no listener callback fires
        // for either.
        if (isBillingReady()) {
            if (billingClient.isOneTimePurchaseSupported()) {
                if (billingClient != null) {
                    billingClient.subscribe(activity, productId);
                }
            } else {
                ToastHelper.showToast(context, context.getString(R.string.totast_google_service_error));
            }
        } else {
            ToastHelper.showToast(context, context.getString(R.string.totast_google_service_error));
        }
    }

    /**
     * False until the client reports that it has initialized, and false for good when billing was
     * unavailable at construction.
     */
    public boolean isClientReady() {
        return billingClient != null && billingClient.isInitialized();
    }

    @Override
    public SkuDetails getSkuDetails(String productId) {
        if (billingClient == null) {
            return null;
        }
        return billingClient.getSubscriptionListingDetails(productId);
    }

    @Override
    public boolean isSubscribed() {
        return subscribed;

    }

    @Override
    public void checkSubscription() {
        // Skipped while AppHolder reports an update in progress, which leaves the cached flag
        // unchanged.
        if (!AppHolder.getInstance().isUpdating()) {
            logError(getOwnedSkus().toString());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the calling thread because it refreshes purchases from Google; the
                    // flag becomes true only if that refresh succeeds and at least one
                    // subscription is owned.
                    subscribed = checkSubscriptionUpdate() && getOwnedSkus().size() > 0;


                }
            }).start();
        }

    }

    /**
     * Lists the owned subscription SKUs known to the client, or returns a new empty list when
     * there is no client.
     */
    public List<String> getOwnedSkus() {
        if (billingClient != null) {
            return billingClient.listOwnedSubscriptions();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns false when billing is not ready or loadOwnedPurchasesFromGoogle on the client returns false, and true
     * otherwise.
     */
    private boolean checkSubscriptionUpdate() {
        if (isBillingReady()) {
            if (billingClient == null || !billingClient.loadOwnedPurchasesFromGoogle()) {
                Log.d("IAPHelperImpl", "sub Update failed");
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setOnIapListener(IapListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPurchaseHistoryRestored() {
        logError("onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        if (listener != null)
            listener.onBillingFailed();
        logError("onBillingError:  onBillingError= " + errorCode + (error == null ? " " : error.getMessage()));
    }

    @Override
    public void onBillingInitialized() {
        Log.d("IAPHelperImpl", "onBillingInitialized");

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingClient.handleActivityResult(requestCode, resultCode, data);
    }

    protected void logError(String msg) {
        Logger.log("IAPHelperImpl", msg);
    }
}
