// Stand-in for Google sign-in's GoogleSignInAccount: the signed-in player's account name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }
}
