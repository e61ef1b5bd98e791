/*
 * Shows a subscription screen whose purchase buttons start billing through the shared IapHelper,
 * and which closes itself when billing reports back. On setup it registers its own purchase
 * listener with the helper and wires the click handlers. Unless the launching intent carries a
 * "flag" extra, it also starts the weekly purchase at once. A background thread fetches the
 * product details for three plans and hands them to the UI thread to fill the price labels. On
 * destroy it detaches the listener and re-checks subscription state. If no purchase button was
 * tapped, it also reports the subscription as abandoned to AppHolder.
 */
package com.poly.book;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.poly.book.app.AppHolder;
import com.poly.book.app.BaseActivity;
import com.poly.book.iap.IapHelper;
import com.poly.book.iap.IapListener;
import com.poly.book.util.Analytics;
import com.poly.book.util.ClickUtil;

public class SubActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private IapHelper iapHelper;
    private LinearLayout subFreeLayout;
    private TextView monthPrice, weekPrice, yearPrice;
    private boolean purchaseStarted = false;
    /**
     * Receives billing outcomes while this screen is open; every callback except onBillingFailed
     * closes the screen.
     */
    private IapListener iapListener = new IapListener() {
        @Override
        public void onBillingFailed() {

        }

        @Override
        public void onPurchased(String productId, String transactionId) {
            // The purchase is recorded in analytics before the screen closes; the toast is shown
            // after finish() is called.
            Analytics.trackPurchase(productId, transactionId);
            finish();
            showToast(getString(R.string.totast_subscription_success));
        }

        @Override
        public void onError(String err) {
            finish();
            showToast(getString(R.string.totast_subscription_failed));
        }

        @Override
        public void onComplete() {
            finish();
        }

    };


    @Override
    protected int getLayoutId() {
        return R.layout.sub_layout;
    }

    @Override
    protected void initViews() {

        // Setting the listener here routes the helper's callbacks to this screen until onDestroy
        // clears them.
        iapHelper = AppHolder.getInstance().getDataStore();
        iapHelper.setOnIapListener(iapListener);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        subFreeLayout = findViewById(R.id.subFree);
        subFreeLayout.setOnClickListener(this);

        monthPrice = findViewById(R.id.price_month);
        monthPrice.setOnClickListener(this);

        yearPrice = findViewById(R.id.price_year);
        yearPrice.setOnClickListener(this);

        // The weekly label only shows a price and gets no click handler; the weekly purchase is
        // reached through the subFree layout.
        weekPrice = findViewById(R.id.price_week);

        findViewById(R.id.terms_use).setOnClickListener(this);

        findViewById(R.id.policy).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);

        // Without a "flag" extra the weekly purchase flow starts right away
        if (getIntent().getStringExtra("flag") == null) {
            // Posting to the main looper defers the purchase until after the current message, so
            // initViews and the rest of creation finish first. This automatic purchase does not
            // set purchaseStarted.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    purchaseProduct("com.chuanmo.iploy.oneweek");
                }
            });
        }


        // The product detail lookups run off the main thread, and the views are only touched
        // inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final SkuDetails oneWeek = iapHelper.getSkuDetails("com.chuanmo.iploy.oneweek");
                final SkuDetails oneMonth = iapHelper.getSkuDetails("com.chuanmo.iploy.onemonth");
                final SkuDetails oneYear = iapHelper.getSkuDetails("com.chuanmo.iploy.oneyear");

                SubActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (oneWeek != null) {
                            String price = oneWeek.priceText;

                            // The week_content resource is used as a format string with the store
                            // price as its argument.
                            String weekText = String.format(getString(R.string.week_content), price);
                            weekPrice.setText(weekText);
                        } else {
                            weekPrice.setText(R.string.week);
                        }

                        if (oneMonth != null) {
                            // For example, a priceText of "$4.99" gives "$4.99 /" followed by the
                            // month string; the fallback below has no space before the slash.
                            String text = String.format("%s /%s", oneMonth.priceText, getString(R.string.month));
                            monthPrice.setText(text);
                        } else {
                            monthPrice.setText("$7.99/" + getString(R.string.month));
                        }


                        if (oneYear != null) {
                            String text = String.format("%s /%s", oneYear.priceText, getString(R.string.year));
                            yearPrice.setText(text);
                        } else {
                            yearPrice.setText("$23.99/" + getString(R.string.year));
                        }
                    }
                });

            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.close) {
            finish();

        } else if (id == R.id.restore) {
            // Subscription state is read right after checkSubscription; the screen closes only
            // when isSubscribed reports true.
            AppHolder.getInstance().getDataStore().checkSubscription();
            if (!AppHolder.getInstance().getDataStore().isSubscribed()) {
                showToast(getString(R.string.restore_tip_fail));
            } else {
                showToast(getString(R.string.restore_tip_success));
                finish();
            }

        } else if (id == R.id.subFree) {
            // Each purchase button marks purchaseStarted, so onDestroy will not report the
            // subscription as abandoned.
            setPurchaseStarted();
            purchaseProduct("com.chuanmo.iploy.oneweek");

        } else if (id == R.id.price_month) {
            setPurchaseStarted();
            purchaseProduct("com.chuanmo.iploy.onemonth");

        } else if (id == R.id.price_year) {
            setPurchaseStarted();
            purchaseProduct("com.chuanmo.iploy.oneyear");

        } else if (id == R.id.terms_use) {
            ClickUtil.openLink(getString(R.string.terms_of_use_link), this);

        } else if (id == R.id.policy) {
            ClickUtil.openLink(getString(R.string.privacy_policy_link), this);
        }

    }

    private void purchaseProduct(String productId) {
        // A null helper makes this a no-op, with no purchase and no callback.
        if (iapHelper != null) {
            iapHelper.purchase(this, productId);
        }
    }

    private void setPurchaseStarted() {
        this.purchaseStarted = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a tap on one of the three purchase buttons sets this flag, so closing or restoring
        // without buying counts as abandoned.
        if (!purchaseStarted) {
            AppHolder.getInstance().setSubscriptionAbandoned();
        }

        if (iapHelper != null) {
            // Clearing the listener keeps the helper from calling into this finished screen;
            // checkSubscription then refreshes the state after any purchase.
            iapHelper.setOnIapListener(null);
            iapHelper.checkSubscription();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the helper first; super receives it only when handleActivityResult
        // returns true.
        if (iapHelper != null && iapHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

}
