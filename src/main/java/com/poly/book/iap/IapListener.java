/*
 * Callbacks a billing helper uses to report purchase, failure, error and completion.
 */
package com.poly.book.iap;

public interface IapListener {
    void onPurchased(String productId, String transactionDetails);

    void onBillingFailed();

    void onError(String error);

    void onComplete();
}
