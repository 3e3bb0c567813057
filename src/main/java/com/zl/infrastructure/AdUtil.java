/*
 * Fetches the Google Play advertising ID on a background task each time initial is called and
 * keeps it in a lazily created singleton. The Google Play services client is reached through
 * reflection, so its absence only ends in the catch. getAdvertisingId returns "" until the task
 * has finished, then the ID, or "0" when it could not be read or ad tracking is limited.
 */
package com.zl.infrastructure;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.reflect.Method;

/**
 * 广告标识的获取
 */

public class AdUtil {
    private static AdUtil instance;

    private String advertisingId="";

    private String _LogTag="AdUtil";

    protected AdUtil() {

    }

    /**
     * The instance is created on first call, with a second null check under the class lock so two
     * threads arriving together do not both construct it.
     */
    public static AdUtil getInstance() {
        if(instance==null) {
            synchronized(AdUtil.class) {
                if(instance == null) {
                    try {
                        instance = new AdUtil();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    public String getAdvertisingId(){
        return advertisingId;
    }

    //通用的初始化
    public void initial(Context context) {
        getAdvertisingIdInfo(context);
    }
    //从GooglePlay获取广告标识
    private void getAdvertisingIdInfo(final Context context){

        try{
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        // getAdvertisingIdInfo is static, so the receiver argument is ignored; the
                        // call blocks, which is why it runs in doInBackground rather than on the
                        // main thread.
                        Object adInfo = clientClass.getMethod("getAdvertisingIdInfo", Context.class).invoke(clientClass, context);
                        Method getAdvertisingId = adInfo.getClass().getMethod("getId");
                        Method getLatEnabled = adInfo.getClass().getMethod("isLimitAdTrackingEnabled");
                        String strAdId = getAdvertisingId.invoke(adInfo).toString();
                        boolean isLatEnabled = (Boolean)getLatEnabled.invoke(adInfo);

                        // With limited ad tracking the ID is discarded and "" is returned, which
                        // onPostExecute turns into "0".
                        if(isLatEnabled){
                            Log.error(_LogTag, "Disable get advertising ID");
                            return "";
                        }

                        return strAdId;
                    } catch(Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }

                @Override
                protected void onPostExecute(String advertisingId){
                    // onPostExecute runs on the main thread; after it the field is never empty,
                    // holding the ID or "0", so "" means the task has not finished yet.
                    AdUtil.this.advertisingId=advertisingId;
                    if(advertisingId==null||advertisingId.isEmpty())
                        AdUtil.this.advertisingId="0";
                    Log.info(_LogTag, "Advertising ID:"+AdUtil.this.advertisingId);
                }
            };

            task.execute();

        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
