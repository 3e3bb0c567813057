// Stand-in for Play Billing Library 4's SkuDetails: a catalogue entry read from its JSON
// (productId, price, price_currency_code, original_price_micros).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public long getOriginalPriceAmountMicros() {
        return json.optLong("original_price_micros");
    }
}
