/*
 * Each UnityPurchaseCallback answer is appended to calls in arrival order, so purchase tests can
 * assert on the whole sequence or use last to fetch the newest answer of one kind.
 */
package com.zl.infrastructure.purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity's side of billing in the tests: records each answer as one line.
 */
public class RecordingCallback implements UnityPurchaseCallback {
    public final List<String> calls = new ArrayList<>();

    public void OnIabSetupFinish(String result) { calls.add("setup " + result); }
    public void OnProductsRetrieved(String info) { calls.add("products " + info); }
    /**
     * Keeps only the product id; info and payload are dropped.
     */
    public void OnPurchaseSucceed(String productId, String info, String developerPayload) { calls.add("succeed " + productId); }
    public void OnPurchaseFailed(String productId, String code, String message) { calls.add("failed " + productId + " " + code + " " + message); }
    public void OnProductConsumeFinished(String success, String message) { calls.add("consumed " + success + " " + message); }
    public void OnPurchasedRetrieved(String purchases) { calls.add("purchases " + purchases); }

    /**
     * Scans every call and keeps the latest whose text starts with prefix, or null if none
     * matches; e.g. after "failed a 1 x" then "failed b 2 y", last("failed") gives the second.
     */
    public String last(String prefix) {
        String found = null;
        for (String call : calls) {
            if (call.startsWith(prefix)) found = call;
        }
        return found;
    }
}
