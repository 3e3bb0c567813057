// Stand-in for the Play Install Referrer library, in place of the Play Store's referrer service:
// it answers OK with the referrer recorded for this install (set by setInstallReferrer, as the store
// records the install link, in the app's preferences "install_referrer"), and SERVICE_UNAVAILABLE
// when none was recorded. The answer comes later on the main looper.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    private final SharedPreferences record;
    private boolean connected;

    private InstallReferrerClient(Context context) {
        record = records(context);
    }

    private static SharedPreferences records(Context context) {
        return context.getApplicationContext().getSharedPreferences("install_referrer", Context.MODE_PRIVATE);
    }

    public static void setInstallReferrer(Context context, String referrer) {
        records(context).edit().putString("referrer", referrer).commit();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * This stub never calls onInstallReferrerServiceDisconnected; the real client calls it when
     * the referrer service drops.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = record.contains("referrer");
            listener.onInstallReferrerSetupFinished(connected ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE);
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new RemoteException("Service not connected");
        }
        return new ReferrerDetails(record.getString("referrer", ""));
    }

    public void endConnection() {
        connected = false;
    }
}
