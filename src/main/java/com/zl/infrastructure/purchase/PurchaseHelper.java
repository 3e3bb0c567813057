/*
 * Wraps the billing library's client as a process-wide singleton that connects, lists product
 * prices, launches purchases and then consumes or acknowledges them, reporting each outcome
 * through one registered callback. init must run first: it builds the client with this object as
 * its purchase listener, makes a main-looper handler and starts the connection. When the
 * connection succeeds, it triggers a price query and a scan of owned purchases. Two
 * comma-separated id lists, consumable and unconsumable, decide which purchases are consumed,
 * which are acknowledged and which prices are reported. buyProduct queries one product's details
 * and launches the purchase screen; the result comes back through onPurchasesUpdated and
 * onPurchaseCompleted into consumePurchases, while a lock-guarded flag refuses a second buy while
 * a detail query is still pending.
 */
package com.zl.infrastructure.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.zl.infrastructure.CommonUtil;
import com.zl.infrastructure.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseHelper implements PurchasesUpdatedListener{
    /**
     * Public error code sent to the callback when buyProduct is refused because flagStartAsync
     * reports another operation in progress.
     */
    public final static String  UNKNOWN_ERROR = "-1008";
    private final static String _LogTag = "PurchaseHelper";
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static PurchaseHelper singleton;
    /**
     * Handler on the main looper, made in init; only querySku uses it, to schedule delayed retries
     * of the price query.
     */
    private Handler delayHandler;
    private BillingClient billingClient;
    /**
     * Held weakly so this long-lived singleton doesn't keep the context alive; buyProduct also
     * needs it to still be an Activity.
     */
    private WeakReference<Context> weakReference;
    /**
     * Ids whose purchases are consumed so they can be bought again; setConsumableSkus replaces the
     * whole list.
     */
    private ArrayList<String> consumableSkus = new ArrayList<>();
    /**
     * Ids that are acknowledged once rather than consumed; queryPurchases leaves alone any owned
     * purchase whose ids are in neither list.
     */
    private ArrayList<String> unconsumableSkus = new ArrayList<>();
    /**
     * True only between a successful setup and a disconnect or destory; buyProduct and the retry
     * runnable both check it.
     */
    private boolean hasStart = false;
    /**
     * Key passed to SecurityUtil.verifyPurchase for each completed purchase before it is consumed
     * or acknowledged.
     */
    private String  publicKey = "";
    /**
     * Counts price-query retries and is never reset in this class, so at most three retries happen
     * over the instance's lifetime.
     */
    private int queryCount = 0;
    /**
     * Receiver of all outcomes; each notify helper skips it when null, so events before
     * setUnityCallback are only logged.
     */
    private UnityPurchaseCallback mCallback;
    /**
     * Lock shared by flagStartAsync and flagEndAsync for the in-progress flag and the operation
     * name below.
     */
    private final Object mAsyncInProgressLock = new Object();
    private boolean mAsyncInProgress = false;
    /**
     * Name of the pending operation, kept only for the log line written when a second start is
     * refused.
     */
    private String mAsyncOperation = "";
    /**
     * Product being bought; the detail-query callback and onPurchasesUpdated use it to label
     * results, and onPurchaseCompleted sets it to null.
     */
    private String curProductId = "";

    public PurchaseHelper() {
    }
    /**
     * Creates the shared instance on first use, checking again inside the class lock so two racing
     * callers don't each create one.
     */
    public static PurchaseHelper getInstance() {
        if (singleton == null) {
            synchronized (PurchaseHelper.class) {
                if (singleton == null) {
                    singleton = new PurchaseHelper();
                }
            }
        }
        return singleton;
    }

    /**
     * Returns the stored context, or null when init hasn't run or the context has been collected.
     */
    private Context getContext(){
        if(weakReference!=null && weakReference.get()!=null)
            return weakReference.get();
        return null;
    }
    /**
     * Reports whether the billing connection is currently up, not merely whether init was called.
     */
    public boolean hasSetup(){
        return  hasStart;
    }
    /**
     * Must run before any other billing call, because the client and handler are created here.
     * Repeat calls replace the key and context but keep the existing client and handler, and
     * connect again only when not connected.
     */
    public void init(Context context, String key){
        publicKey = key;
        weakReference = new WeakReference<>(context);
        if(billingClient==null)
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        if(delayHandler==null)
            delayHandler = new Handler(context.getMainLooper());
        // The connection completes asynchronously; hasStart becomes true only in the setup
        // callback.
        if(!hasStart)
            Start();
    }
    public void setUnityCallback(UnityPurchaseCallback callback){
        mCallback = callback;
    }
    /**
     * Splits a comma-separated list, e.g. "gem_10,gem_50" becomes [gem_10, gem_50]. Null or empty
     * input keeps the previous list, and so does ",", which splits to zero elements. Ids are not
     * trimmed, so "a, b" yields " b".
     */
    public void setConsumableSkus(String consumable){
        try {
            if (!TextUtils.isEmpty(consumable)) {
                String[] skus = consumable.split(",");
                if (skus.length > 0) {
                    consumableSkus = new ArrayList<>();
                    consumableSkus.addAll(Arrays.asList(skus));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Parses the same way as setConsumableSkus, for ids that are acknowledged instead of consumed.
     */
    public void setUnconsumableSkus(String unconsumable){
        try {
            if (!TextUtils.isEmpty(unconsumable)) {
                String[] skus = unconsumable.split(",");
                if (skus.length > 0) {
                    unconsumableSkus = new ArrayList<>();
                    unconsumableSkus.addAll(Arrays.asList(skus));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Maps a billing response code to a short English message for the failure callback; codes not
     * listed here, ERROR among them, give "unknown error".
     */
    private String getErrorMessageByCode(int code){
        String msg = "unknown error";
        if(code == BillingClient.BillingResponseCode.OK)
            msg = "success";
        else if(code == BillingClient.BillingResponseCode.USER_CANCELED)
            msg= "user canceled";
        else if(code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            msg="service disconnected";
        else if(code == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
            msg="service unavailable";
        else if(code == BillingClient.BillingResponseCode.SERVICE_TIMEOUT)
            msg="service timeout";
        else if(code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
            msg="billing unavailable";
        else if(code == BillingClient.BillingResponseCode.DEVELOPER_ERROR)
            msg="developer error";
        else if(code == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
            msg="feature not supported";
        else if(code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
            msg="item already owned";
        else if(code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
            msg="item not owned";
        else if(code == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            msg="item unavailable";
        return  msg;
    }
    /**
     * Opens the connection. On success it reports code "0", then requests prices and scans owned
     * purchases; on failure it reports the library's response code as text.
     */
    private void Start() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    hasStart = true;
                    Log.info(_LogTag,"Billing setup success");
                    setupCompleted("0");
                    querySku();
                    // The price request has only been sent at this point, so owned purchases may
                    // be reported before prices arrive.
                    queryPurchases();
                }else {
                    hasStart = false;
                    String code = Integer.toString(billingResult.getResponseCode());
                    Log.info(_LogTag,"Billing setup failed,Code:" + code+",Msg:" + billingResult.getDebugMessage());
                    setupCompleted(code);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                hasStart = false;
                Log.error(_LogTag,"Billing service disconnect.");
            }
        });
    }
    /**
     * Ends the connection and drops the client, so init must run again before further billing
     * calls; the context, key and id lists are kept.
     */
    public void destory(){
        hasStart = false;
        try {
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        }catch (Throwable ex){
            Log.error(_LogTag,"destory: "+ex.getCause());
            ex.printStackTrace();
        }
    }
    /**
     * The notify helpers log, then forward to the callback if one is set. Codes are strings, so
     * library codes and this class's own negative codes such as "-30001" share one parameter.
     */
    private void afterPurchaseFailed(String id,String code, String msg){
        Log.error(_LogTag,String.format("Purchase failed,product Id:%s,response code:%s,message:%s",id,code,msg));
        if(mCallback!=null)mCallback.OnPurchaseFailed(id,code,msg);
    }
    private void afterPurchaseSucceed(String id,String token, String orderId){
        Log.info(_LogTag,String.format("Purchase [%s] success,orderId:%s,token:%s",id,orderId,token));
        if(mCallback!=null)mCallback.OnPurchaseSucceed(id,token,orderId);
    }
    private void setupCompleted(String code){
        Log.info(_LogTag,String.format("Billing setup completed,response code:%s",code));
        if(mCallback!=null)mCallback.OnIabSetupFinish(code);
    }
    /**
     * json is a JSON array holding each owned purchase's original JSON object.
     */
    private void queryPurchasesCompleted(String json){
        Log.info(_LogTag,"Query purchases info completed,"+json);
        if(mCallback!=null)mCallback.OnPurchasedRetrieved(json);
    }
    /**
     * json is a JSON array of objects with productId, price_amount_micros, price and
     * price_currency_code, or "" if building it failed.
     */
    private void queryProductInfoCompleted(String json){
        Log.info(_LogTag,"Query products info completed,"+json);
        if(mCallback!=null)mCallback.OnProductsRetrieved(json);
    }
    private void consumeCompleted(String id, String msg){
        if(mCallback!=null)mCallback.OnProductConsumeFinished(id,msg);
    }
    /**
     * Joins with commas, e.g. [a, b, c] gives "a,b,c"; element 0 is read first, so the list must
     * hold at least one element.
     */
    private String join(List<String > list){
        String joinedIds = list.get(0);
        for(int i=1;i<list.size();i++){
            joinedIds += ("," +list.get(i));
        }
        return  joinedIds;
    }
    /**
     * Returns false rather than throwing when verification raises IOException, so such an error
     * counts as a failed signature.
     */
    private boolean verifySignature(String origin, String signature) {
        try {
            return SecurityUtil.verifyPurchase(publicKey, origin, signature);
        }
        catch (IOException e) {
            Log.error(_LogTag,"Got an exception trying to validate a purchase: " + e);
        }
        return false;
    }
    /**
     * Scans owned in-app purchases, queues those that need work and reports all of them. A
     * purchase is queued if any of its ids is consumable, or is unconsumable and not yet
     * acknowledged; other purchases are reported but left alone. When the list is empty or null,
     * no report is sent.
     */
    public void queryPurchases(){
        Log.debug(_LogTag,"Query purchases ...");
        try {
            // Synchronous call, so the list is ready on the next line; an exception is logged and
            // no report is sent.
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchaseList = result.getPurchasesList();
            List<Purchase> consumable = new ArrayList<>();
            if((purchaseList!=null) && (purchaseList.size()>0))
            {
                Log.info(_LogTag,"Query purchases completed,the list element count:"+purchaseList.size());
                JSONArray jsonArray = new JSONArray();
                for(Purchase purchase: purchaseList){
                    // break stops at the first matching id, so a purchase with several ids is
                    // queued only once.
                    for (String sku : purchase.getSkus()) {
                        if (consumableSkus.contains(sku)) {
                            consumable.add(purchase);
                            break;
                        }else if(unconsumableSkus.contains(sku)){
                            if(!purchase.isAcknowledged()) {
                                consumable.add(purchase);
                                break;
                            }
                        }
                    }
                    // Every owned purchase is reported, queued or not; one whose JSON can't be
                    // parsed is only left out of the report.
                    try {
                        JSONObject o = new JSONObject(purchase.getOriginalJson());
                        jsonArray.put(o);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Log.info(_LogTag,"Need consume products number:"+consumable.size());
                if(consumable.size()>0){
                    // Consuming and acknowledging complete asynchronously, so the report below is
                    // sent without waiting for them.
                    consumePurchases(consumable);
                }
                queryPurchasesCompleted(jsonArray.toString());
            }else {
                Log.info(_LogTag,"Query purchases completed,the list is empty or null");
            }
        }catch (Exception ex){
            Log.error(_LogTag,"Query purchases failed,"+ex.getMessage());
            ex.printStackTrace();
        }
    }
    /**
     * Consumes owned purchases whose ids appear in ids, whether or not they are in the consumable
     * list, and reports each success through consumeCompleted; failures are only logged. An empty
     * ids list throws from join before the try block.
     */
    public void consumePurchaseByIds(List<String> ids){
        Log.debug(_LogTag,"consume purchases,id:"+join(ids));
        try{
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchaseList = result.getPurchasesList();
            List<Purchase> consumable = new ArrayList<>();
            if((purchaseList!=null) && (purchaseList.size()>0))
            {
                Log.info(_LogTag,"Query purchases completed,the list element count:"+purchaseList.size());
                for(Purchase purchase: purchaseList){
                    for(String sku: purchase.getSkus()){
                        if(ids.contains(sku)){
                            consumable.add(purchase);
                            break;
                        }
                    }
                }
                Log.info(_LogTag,"Need consume products number:"+consumable.size());
                if(consumable.size()>0){
                    for(Purchase purchase: consumable){
                        // Pending purchases are skipped; only completed payments are consumed.
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            // Each id of the purchase sends its own consume request with the
                            // purchase's single token, and each gets its own callback.
                            for(String sku: purchase.getSkus()){
                                Log.info(_LogTag,"consume ["+sku + "] ...");
                                ConsumeParams consumeParams =  ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                billingClient.consumeAsync(consumeParams, (billingResult, displayMsg) -> {
                                    int resultCode = billingResult.getResponseCode();
                                    if(resultCode == BillingClient.BillingResponseCode.OK){
                                        Log.info(_LogTag,String.format("consume [%s] success, code:%d,message:%s",sku,resultCode,displayMsg));
                                        consumeCompleted(sku,"success");
                                    }else{
                                        Log.info(_LogTag,String.format("consume [%s] failed, code:%d,message:%s",sku,resultCode,displayMsg));
                                    }
                                });
                            }
                        }
                    }
                }
            }else {
                Log.info(_LogTag,"Query purchases completed,the list is empty or null");
            }
        }catch (Exception ex){
            Log.error(_LogTag,"Query purchases failed,"+ex.getMessage());
            ex.printStackTrace();
        }

    }
    /**
     * Builds the price report, skipping details whose id is in neither list. price_amount_micros
     * is in millionths of the currency unit, e.g. 990000 for 0.99. Any exception sends "" instead
     * of a partial array.
     */
    private void querySkuFinished(List<SkuDetails> skuDetails){
        try {
            JSONArray jsonArray = new JSONArray();
            for (SkuDetails item : skuDetails) {
                String sku = item.getSku();
                if (!consumableSkus.contains(sku) && !unconsumableSkus.contains(sku)) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", sku);
                jsonObject.put("price_amount_micros", item.getOriginalPriceAmountMicros());
                jsonObject.put("price", item.getPrice());
                jsonObject.put("price_currency_code", item.getPriceCurrencyCode());
                jsonArray.put(jsonObject);
            }
            queryProductInfoCompleted(jsonArray.toString());
        }catch (Exception ex){
            ex.printStackTrace();
            queryProductInfoCompleted("");
        }
    }
    /**
     * Retry body posted by querySku, and the only place queryCount grows. A retry is skipped, and
     * not posted again, while disconnected or when no consumable ids are set, even if unconsumable
     * ids exist.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (queryCount < 3 && hasSetup()) {
                    if (consumableSkus != null && consumableSkus.size() > 0) {
                        queryCount++;
                        querySku();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };
    /**
     * Requests details for all consumable and unconsumable ids in one async call; the answer goes
     * to querySkuFinished. A failed or null result posts delayRunnable: the first failure, with
     * queryCount 0, posts a retry that raises it to 1; once the third retry has run, queryCount is
     * 3 and no more are posted.
     */
    private void querySku(){
        Log.debug(_LogTag,"Query sku...");
        try {
            List<String> ids = new ArrayList<>();
            if(consumableSkus!=null)ids.addAll(consumableSkus);
            if(unconsumableSkus!=null)ids.addAll(unconsumableSkus);
            if (ids.size() <1) {
                Log.info(_LogTag,"Don't need query sku,because ths id list is empty");
                return;
            }
            SkuDetailsParams.Builder detailParams = SkuDetailsParams.newBuilder();
            detailParams.setSkusList(ids).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(detailParams.build(), (billingResult, skuDetailsList) -> {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    Log.info(_LogTag,"Query sku success");
                    querySkuFinished(skuDetailsList);
                } else {
                    if(responseCode != BillingClient.BillingResponseCode.OK) {
                        Log.error(_LogTag, "Query sku failed,Code:" + responseCode + ",Msg:" + billingResult.getDebugMessage());
                    }else{
                        Log.error(_LogTag,"Query sku success but return list is null,Code:" + responseCode + ",Msg:" + billingResult.getDebugMessage());
                    }
                    // A failed query is retried after 60000 ms, that is one minute, on the handler
                    // that init sets.
                    if (queryCount < 3 && delayHandler != null) {
                        Log.error(_LogTag, "Query sku failed, retry...");
                        delayHandler.postDelayed(delayRunnable, 60000);
                    } else {
                        Log.error(_LogTag,"Query sku failed, no retry,already retry times:" + queryCount);
                    }
                }
            });
        }catch (Throwable ex){
            Log.error(_LogTag,"Query sku error");
            ex.printStackTrace();
        }
    }
    /**
     * Starts a purchase. It checks the input and the connection, needs the stored context to be an
     * Activity, then queries the product's details and opens the purchase screen from the
     * callback. Failures report codes -30001 to -30006, or UNKNOWN_ERROR when another buy is
     * pending; the final result arrives later through onPurchasesUpdated.
     */
    public void buyProduct(String productId){
        try {
            if (TextUtils.isEmpty(productId)) {
                afterPurchaseFailed(productId,"-30001", "productid can not be null");
                return;
            }
            if(!hasStart){
                afterPurchaseFailed(productId,"-30002", "activity is null or service is unavailable");
                return;
            }
            if (!(getContext() instanceof Activity)) {
                afterPurchaseFailed(productId,"-30003", "activity is null or service is unavailable");
                return;
            }
            // Refuses a second buy while an earlier detail query is pending; the flag is cleared
            // at the start of that query's callback, or in the catch if sending it throws.
            if(!flagStartAsync("launchPurchaseFlow")) {
                afterPurchaseFailed(productId,UNKNOWN_ERROR, "Unable to buy item");
                return;
            }
            Activity activity = (Activity)getContext();
            // Stored in a field because onPurchasesUpdated has no product id parameter and labels
            // its results with this value.
            curProductId = productId;
            SkuDetailsParams.Builder detailParams = SkuDetailsParams.newBuilder();
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(productId);
            detailParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(detailParams.build(), (billingResult, skuDetailsList) -> {

                // Cleared before the purchase screen opens, so another buyProduct can start while
                // this payment is still in progress.
                flagEndAsync();
                int responseCode = billingResult.getResponseCode();
                Log.debug(_LogTag,"Buy product ["+curProductId+"] response code:" + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    Log.debug(_LogTag, "Query sku success,return results count:"+skuDetailsList.size());
                    for(SkuDetails skuDetails:skuDetailsList){
                        // Only a detail whose id matches exactly is used; a response without it
                        // reports -30004.
                        if(skuDetails.getSku().equals(curProductId)){
                            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                            BillingResult result = billingClient.launchBillingFlow(activity,params);
                            responseCode = result.getResponseCode();
                            Log.info(_LogTag,"purchase completed,Code:" + responseCode+",Msg:" + result.getDebugMessage());
                            // OK only means the screen opened, and success is handled later in
                            // onPurchasesUpdated; any other code is reported now with no purchase
                            // list.
                            if(responseCode == BillingClient.BillingResponseCode.OK)
                                Log.info(_LogTag, "Purchase [" + productId + "] ok");
                            else
                                onPurchaseCompleted(responseCode,null,curProductId);
                            return;
                        }
                    }
                    afterPurchaseFailed(curProductId,"-30004", "the product is unavailable");
                } else {
                    if(responseCode != BillingClient.BillingResponseCode.OK)
                        afterPurchaseFailed(curProductId,Integer.toString(responseCode), "Query sku failed," + getErrorMessageByCode(responseCode));
                    else
                        afterPurchaseFailed(curProductId,"-30005", "the product is unavailable");
                }
            });
        } catch (Throwable ex){
            // Throwable is caught so errors also reach the callback, and the flag is released so
            // later purchases aren't blocked.
            afterPurchaseFailed(productId,"-30006", ex.getLocalizedMessage()!=null?ex.getLocalizedMessage():" unknow");
            ex.printStackTrace();
            flagEndAsync();
        }
    }

    /* 确认/消耗缓存商品*/
    public void consumePurchases(List<Purchase> purchaseList){
        // For each completed purchase, verifies the signature per id, then consumes it if the id
        // is consumable, or acknowledges it if not yet acknowledged. Both report success with the
        // token and order id, and failure with the library code; purchases not in the completed
        // state are only logged.
        try {
            //确认/消耗商品
            for (Purchase purchase : purchaseList) {
                final ArrayList<String> skus = purchase.getSkus();
                int state = purchase.getPurchaseState();
                if (state == Purchase.PurchaseState.PURCHASED) {
                    for (String sku : skus) {
                        // Checked per id although the data belongs to the whole purchase, so a bad
                        // signature reports "Fake Order" with the ERROR code once for each id.
                        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            Log.info(_LogTag,"signature error");
                            afterPurchaseFailed(sku,Integer.toString(BillingClient.BillingResponseCode.ERROR),"Fake Order");
                            continue;
                        }
                        Log.info(_LogTag,"check signature success");
                        /*如果商品是消耗型，调用consume方法，否则调用确认方法*/
                        if (consumableSkus.contains(sku)) {
                            Log.info(_LogTag, "Purchase [" + sku + "] success, need consume");
                            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            // Success is reported only after the library confirms it, so a failed
                            // consume leaves the item owned and the next queryPurchases queues it
                            // again.
                            billingClient.consumeAsync(params, (billingResult, message) -> {
                                int resultCode = billingResult.getResponseCode();
                                if(resultCode == BillingClient.BillingResponseCode.OK){
                                    Log.info(_LogTag,String.format("consume [%s] success, code:%d,message:%s",sku,resultCode,message));
                                    afterPurchaseSucceed(sku,purchase.getPurchaseToken(),purchase.getOrderId());
                                }else{
                                    Log.info(_LogTag,String.format("consume [%s] failed, code:%d,message:%s",sku,resultCode,message));
                                    afterPurchaseFailed(sku,Integer.toString(resultCode),message);
                                }
                            });
                            continue;
                        } else if(!purchase.isAcknowledged()){
                            Log.info(_LogTag, "Purchase [" + sku + "] success, do not need consume");
                            Log.info(_LogTag, String.format("Confirm [%s] ...", sku));
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> {
                                int resultCode = result.getResponseCode();
                                String message = result.getDebugMessage();
                                if(resultCode == BillingClient.BillingResponseCode.OK){
                                    Log.info(_LogTag,String.format("Confirm [%s] success, code:%d,message:%s",sku,resultCode,message));
                                    afterPurchaseSucceed(sku,purchase.getPurchaseToken(),purchase.getOrderId());
                                }else{
                                    Log.info(_LogTag,String.format("Confirm [%s] failed, code:%d,message:%s",sku,resultCode,message));
                                    afterPurchaseFailed(sku,Integer.toString(resultCode),message);
                                }
                            });
                            continue;

                        }
                        // Already-acknowledged purchases of non-consumable ids send no callback at
                        // all.
                        Log.info(_LogTag,String.format("%s has already confirmed",sku));
                    }
                }else{
                    // Purchases in other states get no callback here; a later queryPurchases can
                    // handle them once they are completed.
                    Log.info(_LogTag,String.format("%s purchase status:%d", CommonUtil.toStr(skus) ,state));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     *  支付返回，无论是成功还是失败都会调用该方法<br>
     *  如果成功，处理交易<br>
     *  此方法是接口 PurchasesUpdatedListener 定义的回调
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        // purchaseList may be null on failure; onPurchaseCompleted checks for that.
        int responseCode = billingResult.getResponseCode();
        Log.info(_LogTag,"purchase completed,Code:" + responseCode+",Msg:" + billingResult.getDebugMessage());
        onPurchaseCompleted(responseCode,purchaseList,curProductId);
    }
    /**
     * Maps a purchase result to callbacks. OK with purchases goes to consumePurchases and OK
     * without purchases reports -30007; user cancel reports -1005, and other codes report their
     * own number and message. curProductId is cleared afterwards in every case.
     */
    public void onPurchaseCompleted(int responseCode,List<Purchase> purchaseList,String purchaseId){
        /*返回码为 OK，支付成功*/
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if((purchaseList!=null) && (purchaseList.size()>0))
                consumePurchases(purchaseList);
            else
                afterPurchaseFailed(purchaseId,"-30007", "return list is null");
        }
        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            afterPurchaseFailed(purchaseId,"-1005", "User canceled");
        }
        else
            afterPurchaseFailed(purchaseId,Integer.toString(responseCode), getErrorMessageByCode(responseCode));

        // After this, an update that arrives without a new buyProduct call is labelled with null.
        curProductId = null;
    }
    /*
     *标记开始异步操作，如果有异步操作则不能开启新的异步操作
     */
    boolean flagStartAsync(String operation){
        // Tests and sets the flag under one lock, so two callers can't both get true; when busy it
        // returns false and changes nothing.
        synchronized(mAsyncInProgressLock){
            if(mAsyncInProgress) {
                Log.debug(_LogTag,"Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
                return false;
            }
            mAsyncOperation = operation;
            mAsyncInProgress = true;
            Log.debug(_LogTag,"Starting async operation: "+operation);
            return true;
        }
    }
    /*标记异步操作结束*/
    void flagEndAsync(){
        // Clears the flag unconditionally, whichever operation set it.
        synchronized(mAsyncInProgressLock){
            Log.debug(_LogTag,"Ending async operation: "+mAsyncOperation);
            mAsyncOperation = "";
            mAsyncInProgress = false;
        }
    }
}
