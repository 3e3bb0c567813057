// Stand-in for Google sign-in's GoogleSignInClient: the sign-in screen's intent, a silent sign-in
// with the kept account, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * This stub's intent names only an action, and its result must carry the account name in
     * GoogleSignIn.EXTRA_ACCOUNT.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account != null ? new Task<>(account, null) : new Task<>(null, new ApiException(GoogleSignIn.SIGN_IN_REQUIRED));
    }

    public Task<Void> signOut() {
        GoogleSignIn.accounts(context).edit().remove(GoogleSignIn.EXTRA_ACCOUNT).apply();
        return new Task<>(null, null);
    }
}
