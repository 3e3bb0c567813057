/*
 * Drives PurchaseHelper against the billing client, with RecordingCallback collecting each report
 * to Unity as a string such as setup 0, or failed, id, code and message. Products and purchases
 * are put in the client's store for the activity before setUp. setUp sets the callback and product
 * lists, calls init and drains the looper. The Before method ends the singleton's connection, so
 * each test starts unconnected. The tests cover product reports, query retries, owned purchases
 * and their signature checks, buy error codes, consuming by id, reconnecting after destory, and
 * SecurityUtil itself.
 */
package com.zl.infrastructure.purchase;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collections;

import static com.zl.infrastructure.TestSupport.countLogged;
import static com.zl.infrastructure.TestSupport.idle;
import static com.zl.infrastructure.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    // The game's key is not here, and none is made: no purchase passes the signature check.
    private static final String KEY = "the game's Play public key";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingCallback unity = new RecordingCallback();

    /**
     * Builds a product from JSON fields; 990000 micros is 0.99 of the currency, matching the price
     * text.
     */
    static SkuDetails sku(String id) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", id).put("price", "$0.99")
                .put("price_currency_code", "USD").put("original_price_micros", 990000).toString());
    }

    /**
     * Token and order id are derived from the product id, and every purchase carries the same
     * fixed signature string.
     */
    static Purchase purchase(String id, int state, boolean acknowledged) throws Exception {
        return new Purchase(new JSONObject().put("productId", id).put("purchaseToken", "token-" + id).put("orderId", "GPA." + id)
                .put("purchaseState", state).put("acknowledged", acknowledged).toString(), "c2lnbmF0dXJl");
    }

    /**
     * The order matters: callback and product lists are set before init so that setup and the
     * first query see them, and idle then delivers the connection's answers.
     */
    private PurchaseHelper setUp(PurchaseHelper helper) {
        helper.setUnityCallback(unity);
        helper.setConsumableSkus("coins_100,coins_500");
        helper.setUnconsumableSkus("no_ads");
        helper.init(activity, KEY);
        idle();
        return helper;
    }

    private static JSONArray json(String call, String prefix) throws Exception {
        // Each report is a prefix followed by a JSON array, so the array is parsed from just past
        // the prefix.
        return new JSONArray(call.substring(prefix.length()));
    }

    @Before
    public void endTheLastConnection() {
        // getInstance() is shared by all tests; destory drops its connection so the next setUp
        // connects anew.
        PurchaseHelper.getInstance().destory();
    }

    @Test
    public void setupReportsTheConfiguredProducts() throws Exception {
        // Only coins_100 is in the configured lists, so gems_10 is left out of the report, and
        // price_amount_micros is expected to carry the 990000 given as original_price_micros.
        BillingClient.addSkuDetails(activity, sku("coins_100"));
        BillingClient.addSkuDetails(activity, sku("gems_10"));
        setUp(PurchaseHelper.getInstance());

        assertEquals("setup 0", unity.calls.get(0));
        JSONArray products = json(unity.last("products "), "products ");
        assertEquals(1, products.length());
        assertEquals("coins_100", products.getJSONObject(0).getString("productId"));
        assertEquals(990000, products.getJSONObject(0).getLong("price_amount_micros"));
    }

    @Test
    public void aFailedProductQueryIsRetriedThreeTimesAMinuteApart() {
        // Every product query answers SERVICE_UNAVAILABLE. The first query runs at setup and the
        // next 60 s later. Ten more minutes bring the count to four, with one no-retry message
        // after three retries.
        BillingClient.setSkuQueryResponse(activity, BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        setUp(new PurchaseHelper());
        assertEquals(1, countLogged("PurchaseHelper", "Query sku..."));

        idleFor(59_000);
        assertEquals(1, countLogged("PurchaseHelper", "Query sku..."));
        idleFor(1_000);
        assertEquals(2, countLogged("PurchaseHelper", "Query sku..."));
        idleFor(10 * 60_000);
        assertEquals(4, countLogged("PurchaseHelper", "Query sku..."));
        assertEquals(1, countLogged("PurchaseHelper", "no retry,already retry times:3"));
    }

    @Test
    public void ownedPurchasesAreReportedAndUnverifiedOnesAreNotSettled() throws Exception {
        // Two purchased and one pending. All three are reported, the two purchased ones fail the
        // signature check with code 6 Fake Order, and the pending one is never reported as failed.
        BillingClient.addPurchase(activity, purchase("coins_100", Purchase.PurchaseState.PURCHASED, false));
        BillingClient.addPurchase(activity, purchase("no_ads", Purchase.PurchaseState.PURCHASED, false));
        BillingClient.addPurchase(activity, purchase("coins_500", Purchase.PurchaseState.PENDING, false));
        PurchaseHelper helper = setUp(PurchaseHelper.getInstance());

        assertEquals(3, json(unity.last("purchases "), "purchases ").length());
        assertTrue(unity.calls.contains("failed coins_100 6 Fake Order"));
        assertTrue(unity.calls.contains("failed no_ads 6 Fake Order"));
        assertFalse(unity.calls.toString().contains("failed coins_500"));

        // A second query still lists all three, and the second entry is still unacknowledged, so
        // the failed check settled nothing.
        helper.queryPurchases();
        idle();
        JSONArray owned = json(unity.last("purchases "), "purchases ");
        assertEquals(3, owned.length());
        assertFalse(owned.getJSONObject(1).getBoolean("acknowledged"));
    }

    @Test
    public void aBoughtPurchaseIsCheckedBeforeItIsConsumed() throws Exception {
        BillingClient.addSkuDetails(activity, sku("coins_100"));
        // The purchase flow answers OK, so the bought coins_100 is reported as failed with code 6
        // yet is still listed as owned afterwards.
        BillingClient.setFlowResponse(activity, BillingClient.BillingResponseCode.OK);
        PurchaseHelper helper = setUp(PurchaseHelper.getInstance());

        helper.buyProduct("coins_100");
        idle();
        assertEquals("failed coins_100 6 Fake Order", unity.last("failed "));
        helper.queryPurchases();
        assertEquals("coins_100", json(unity.last("purchases "), "purchases ").getJSONObject(0).getString("productId"));
    }

    @Test
    public void buyReportsItsErrorCodes() throws Exception {
        // Before init there is no activity or connection, which gives -30002.
        PurchaseHelper notSetUp = new PurchaseHelper();
        notSetUp.setUnityCallback(unity);
        notSetUp.buyProduct("coins_100");
        assertEquals("failed coins_100 -30002 activity is null or service is unavailable", unity.last("failed "));
        BillingClient.addSkuDetails(activity, sku("coins_100"));
        PurchaseHelper helper = setUp(new PurchaseHelper());

        // An empty id gives -30001, and the empty product id leaves two spaces in the report.
        helper.buyProduct("");
        assertEquals("failed  -30001 productid can not be null", unity.last("failed "));
        helper.buyProduct("coins_100");
        // A second buy while the first flow is still open is refused at once with -1008; draining
        // the looper then ends the first flow with -1005.
        helper.buyProduct("coins_100");
        assertEquals("failed coins_100 -1008 Unable to buy item", unity.last("failed "));
        idle();
        assertEquals("failed coins_100 -1005 User canceled", unity.last("failed "));
        // A product without queried details gives -30004 once the looper runs.
        helper.buyProduct("gems_10");
        idle();
        assertEquals("failed gems_10 -30004 the product is unavailable", unity.last("failed "));
        // An OK update with an empty list is reported as -30007.
        helper.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.emptyList());
        assertTrue(unity.last("failed ").endsWith(" -30007 return list is null"));
    }

    @Test
    public void consumeByIdsConsumesOnlyThoseIds() throws Exception {
        // Two acknowledged purchases. Consuming by id touches only remove_ads, so the last report
        // is that one consumption and gems_10 alone stays owned.
        BillingClient.addPurchase(activity, purchase("remove_ads", Purchase.PurchaseState.PURCHASED, true));
        BillingClient.addPurchase(activity, purchase("gems_10", Purchase.PurchaseState.PURCHASED, true));
        PurchaseHelper helper = setUp(new PurchaseHelper());

        helper.consumePurchaseByIds(Arrays.asList("remove_ads"));
        idle();
        assertEquals(Arrays.asList("consumed remove_ads success"), unity.calls.subList(unity.calls.size() - 1, unity.calls.size()));
        helper.queryPurchases();
        JSONArray owned = json(unity.last("purchases "), "purchases ");
        assertEquals(1, owned.length());
        assertEquals("gems_10", owned.getJSONObject(0).getString("productId"));
    }

    @Test
    public void afterDestoryBuyingFailsAndALaterInitConnectsAnew() {
        PurchaseHelper helper = setUp(PurchaseHelper.getInstance());
        helper.destory();
        helper.buyProduct("coins_100");
        assertEquals("failed coins_100 -30002 activity is null or service is unavailable", unity.last("failed "));

        // The same instance set up again connects once more, so setup 0 appears twice and hasSetup
        // is true.
        setUp(helper);
        assertEquals(2, Collections.frequency(unity.calls, "setup 0"));
        assertTrue(helper.hasSetup());
    }

    @Test
    public void securityUtilRefusesEmptyInputBadSignaturesAndUnreadableKeys() throws Exception {
        // A real public key whose private key nobody here has: the first CA certificate of the machine.
        Certificate ca;
        // Takes the first RSA certificate from the system bundle at this path; if the file is
        // absent the test ends with an IOException.
        try (FileInputStream in = new FileInputStream("/etc/ssl/certs/ca-certificates.crt")) {
            ca = CertificateFactory.getInstance("X.509").generateCertificates(in).stream()
                    .filter(c -> c.getPublicKey().getAlgorithm().equals("RSA")).findFirst().get();
        }
        // NO_WRAP keeps the Base64 key on one line.
        String key = Base64.encodeToString(ca.getPublicKey().getEncoded(), Base64.NO_WRAP);

        // Each empty-input case returns false before any key is read.
        assertFalse(SecurityUtil.verifyPurchase("", "{}", "c2lnbmF0dXJl"));
        assertFalse(SecurityUtil.verifyPurchase(key, "", "c2lnbmF0dXJl"));
        assertFalse(SecurityUtil.verifyPurchase(key, "{}", ""));
        // A readable key with a signature that doesn't verify gives false rather than an
        // exception.
        assertFalse(SecurityUtil.verifyPurchase(key, "{\"orderId\":\"GPA.1\"}", "c2lnbmF0dXJl"));
        // KEY can't be read as a key, so verifyPurchase throws IOException instead of returning.
        assertThrows(IOException.class, () -> SecurityUtil.verifyPurchase(KEY, "{}", "c2lnbmF0dXJl"));
    }
}
