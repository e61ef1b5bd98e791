/*
 * Completes a subscription purchase by having the app's server verify it. When the billing library
 * reports a purchase, the purchase data and any SKU details go to ServerApi.verifySubscription.
 * The reply body is passed through StringCrypto.decrypt, parsed by Gson into an IapResult, and
 * turned into listener callbacks. onComplete follows each successful HTTP reply but not an HTTP
 * error.
 */
package com.poly.book.iap;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.poly.book.app.StringCrypto;
import com.poly.book.bean.IapResult;
import com.poly.book.util.ServerApi;

public class SubscriptionIapHelper extends BaseIapHelper {
    private Gson gson = new Gson();

    public SubscriptionIapHelper(Context context, IapListener listener) {
        super(context, listener);
    }

    @Override
    public void onProductPurchased(@NonNull final String productId, @Nullable TransactionDetails transactionDetails) {
        // With no transaction details nothing is sent and no listener callback fires, so the
        // listener never receives onComplete for this purchase.
        if (transactionDetails == null) {
            logError("onProductSubscribed TransactionDetails is null");
        } else {
            // The product id comes from the purchase data rather than from the productId
            // parameter, and it is the id that onPurchased later reports.
            final String billingDetails = transactionDetails.purchaseInfo.purchaseData.productId;
            SkuDetails skuDetails = null;
            if (billingClient != null) {
                skuDetails = getSkuDetails(billingDetails);
            }
            ServerApi.verifySubscription(transactionDetails.purchaseInfo.purchaseData, skuDetails, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response != null) {
                        logError("success" + StringCrypto.decrypt(response.body()));
                        IapResult iapResult = gson.fromJson(StringCrypto.decrypt(response.body()), IapResult.class);
                        if (listener != null) {
                            if (iapResult.isStatus()) {
                                // Only verified reports a purchase, with an empty detail string;
                                // unverified and invalid report the server's message; any other
                                // status produces no callback apart from onComplete.
                                switch (iapResult.getOrder_status()) {
                                    case "verified":
                                        listener.onPurchased(billingDetails, "");
                                        break;
                                    case "unverified":
                                        listener.onError(iapResult.getMessage());
                                        break;
                                    case "invalid":
                                        listener.onError(iapResult.getMessage());
                                        break;
                                }
                            } else {
                                listener.onError(iapResult.getMessage());
                            }
                        }
                    }
                    // Also runs when the response is null or no status matched, so the listener
                    // still learns that verification has ended.
                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (listener != null) {
                        listener.onError(response.message());
                    }
                }
            });
        }
    }
}
