// Stand-in for Play Billing Library 4's BillingClient, in place of the Play Store's billing service,
// which can't be had here. The store's catalogue and owned purchases start empty for each app run;
// only a test's own call (addSkuDetails, addPurchase, setFlowResponse, setSkuQueryResponse) adds
// to them or sets their answers. The purchase
// flow answers unpaid (USER_CANCELED) unless a test has set another code; with OK the purchase is
// made and owned, unsigned: this stand-in holds no key and signs nothing. Answers come later on the
// main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, whereas the library's build() throws unless pending purchases
         * were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here; the library's build() throws when the context or the purchases listener
         * is missing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    // The store, kept for one application instance.
    private static Context storeApp;
    private static Map<String, SkuDetails> catalogue;
    private static Map<String, Purchase> owned;
    private static int flowResponse;
    private static int skuQueryResponse;

    private static void store(Context context) {
        Context app = context.getApplicationContext();
        if (storeApp != app) {
            storeApp = app;
            catalogue = new LinkedHashMap<>();
            owned = new LinkedHashMap<>();
            flowResponse = BillingResponseCode.USER_CANCELED;
            skuQueryResponse = BillingResponseCode.OK;
        }
    }

    public static void addSkuDetails(Context context, SkuDetails details) {
        store(context);
        catalogue.put(details.getSku(), details);
    }

    public static void addPurchase(Context context, Purchase purchase) {
        store(context);
        owned.put(purchase.getPurchaseToken(), purchase);
    }

    public static void setFlowResponse(Context context, int responseCode) {
        store(context);
        flowResponse = responseCode;
    }

    public static void setSkuQueryResponse(Context context, int responseCode) {
        store(context);
        skuQueryResponse = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private BillingResult result(int code) {
        return new BillingResult(connected ? code : BillingResponseCode.SERVICE_DISCONNECTED, connected ? "" : "Service disconnected.");
    }

    /**
     * This stub never calls onBillingServiceDisconnected, while the library calls it when the
     * connection to the billing service is lost.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        store(context);
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * skuType is ignored here and every owned purchase is returned; the library returns only
     * purchases of the requested type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        store(context);
        return new Purchase.PurchasesResult(connected ? new ArrayList<>(owned.values()) : null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        handler.post(() -> {
            store(context);
            if (!connected || skuQueryResponse != BillingResponseCode.OK) {
                responseListener.onSkuDetailsResponse(result(skuQueryResponse), null);
                return;
            }
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.skus) {
                if (catalogue.containsKey(sku)) {
                    found.add(catalogue.get(sku));
                }
            }
            responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
        });
    }

    /**
     * The activity is ignored and no purchase screen is shown; the library opens the Play purchase
     * UI from that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = result(BillingResponseCode.OK);
        if (launched.getResponseCode() != BillingResponseCode.OK) {
            return launched;
        }
        store(context);
        int code = flowResponse;
        handler.post(() -> {
            if (code != BillingResponseCode.OK) {
                listener.onPurchasesUpdated(result(code), null);
                return;
            }
            try {
                JSONObject json = new JSONObject();
                String token = UUID.randomUUID().toString();
                json.put("orderId", "GPA." + token.substring(0, 8));
                json.put("packageName", context.getPackageName());
                json.put("productId", params.skuDetails.getSku());
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
                json.put("purchaseToken", token);
                json.put("acknowledged", false);
                Purchase purchase = new Purchase(json.toString(), "");
                owned.put(token, purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            } catch (Exception e) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
            }
        });
        return launched;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        handler.post(() -> {
            store(context);
            boolean removed = connected && owned.remove(params.purchaseToken) != null;
            responseListener.onConsumeResponse(result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> {
            store(context);
            Purchase purchase = connected ? owned.get(params.purchaseToken) : null;
            if (purchase == null) {
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED));
                return;
            }
            try {
                JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                owned.put(params.purchaseToken, new Purchase(json.toString(), purchase.getSignature()));
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
            } catch (Exception e) {
                responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ERROR));
            }
        });
    }
}
