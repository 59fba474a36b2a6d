/*
 * Receives how a purchase ended: completed, failed with a code and message, or canceled.
 */
package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.PurchaseResult;

public interface PurchaseCallback {
    void onPurchaseCompleted(PurchaseResult result);

    void onPurchaseError(int code, String message);

    void onPurchaseCanceled();
}
