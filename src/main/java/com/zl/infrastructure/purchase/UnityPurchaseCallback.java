/*
 * Receives each stage of a purchase flow as strings: setup result, product and owned-purchase
 * lists, purchase success or failure, and consume result.
 */
package com.zl.infrastructure.purchase;

public interface UnityPurchaseCallback {
    void OnIabSetupFinish(String result);
    void OnProductsRetrieved(String info);
    void OnPurchaseSucceed(String productId, String info, String developerPayload);
    void OnPurchaseFailed(String productId, String code, String message);
    void OnProductConsumeFinished(String success, String message);
    void OnPurchasedRetrieved(String purchases);
}
