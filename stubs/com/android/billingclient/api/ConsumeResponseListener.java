// Stand-in for Play Billing Library 4's ConsumeResponseListener.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
