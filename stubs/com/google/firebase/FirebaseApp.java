// Stand-in for Firebase's FirebaseApp, in place of the Firebase servers: it keeps the one app
// instance for the application.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseApp(context.getApplicationContext());
            Log.i("FirebaseApp", "FirebaseApp initialized for " + context.getPackageName());
        }
        return instance;
    }
}
