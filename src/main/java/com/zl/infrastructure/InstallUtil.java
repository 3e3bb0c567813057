/*
 * Reads the Play install referrer once per process through the Install Referrer library and keeps
 * it in a lazily created singleton. initial starts an asynchronous connection; getInstallReferrer
 * returns "" until the OK response has been handled, and stays "" when the service reports an
 * error or the read throws.
 */
package com.zl.infrastructure;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * 获取用户来源的类
 */

public class InstallUtil {
    private static InstallUtil instance;

    private String installReferrer ="";

    private String _LogTag="InstallUtil";

    private boolean isInitialized=false;

    protected InstallUtil() {

    }

    public static InstallUtil getInstance() {
        if(instance==null) {
            synchronized(InstallUtil.class) {
                if(instance == null) {
                    try {
                        instance = new InstallUtil();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    public String getInstallReferrer(){
        return installReferrer;
    }

    //通用的初始化,获取用户来源信息
    public void initial(Context context) {
        if(isInitialized){
            return;
        }
        // The flag is set before connecting, so a failed or unsupported lookup is not retried by
        // later calls.
        isInitialized=true;
        Log.info(_LogTag, "Get install referrer ...");

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                Log.info(_LogTag, "response code:" + responseCode);
                // Response codes other than these three are only logged above before the
                // connection is closed.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // Reading the details can throw RemoteException; it is printed and the
                            // referrer stays "".
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            installReferrer = response.getInstallReferrer();
                            Log.info(_LogTag, "Install referrer:" + installReferrer);
                        }catch(RemoteException e){
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.warn(_LogTag,"API not available on the current Play Store app.");
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.warn(_LogTag,"Connection couldn't be established.");
                        // Connection couldn't be established.
                        break;
                }
                // The connection is closed after every setup response, so the referrer is read at
                // most once per connection.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect is only logged; no reconnection is attempted.
                Log.info(_LogTag,"install referrer service disconnected");
            }
        });

    }
}
