// Stand-in for Google Play services' advertising-ID service: the ID is a random one made on first
// use and kept in the app's preferences "advertising_id" (key "id"); limit-ad-tracking is off
// unless those preferences say otherwise (key "limit_ad_tracking").
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /**
     * Works on any thread, unlike the real call, which throws on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        if (!prefs.contains("id")) {
            prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        return new Info(prefs.getString("id", ""), prefs.getBoolean("limit_ad_tracking", false));
    }
}
