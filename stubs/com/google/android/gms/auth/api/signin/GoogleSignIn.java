// Stand-in for Google sign-in (Google Play services), which can't be had here. Nobody is signed in
// until a sign-in result names an account: the result Intent carries the chosen account's name in
// the extra EXTRA_ACCOUNT. The signed-in account is kept in the app's preferences "google_sign_in".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "account";
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;
    private static Context appContext;

    static SharedPreferences accounts(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    /**
     * The options are ignored here; the real client signs in with what they ask for.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = accounts(context).getString(EXTRA_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (name == null || appContext == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        accounts(appContext).edit().putString(EXTRA_ACCOUNT, name).apply();
        return new Task<>(new GoogleSignInAccount(name), null);
    }
}
