// Stand-in for Firebase Analytics, in place of the Firebase servers: with no server here, each
// event, its name and its params, is written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private final String packageName;

    private FirebaseAnalytics(Context context) {
        packageName = context.getPackageName();
    }

    public static FirebaseAnalytics getInstance(Context context) {
        // A new instance each call; the real one is a singleton.
        return new FirebaseAnalytics(context);
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(packageName + " event " + name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(", ").append(key).append("=").append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", text.toString());
    }
}
