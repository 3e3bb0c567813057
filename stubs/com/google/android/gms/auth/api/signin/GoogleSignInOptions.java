// Stand-in for Google sign-in's GoogleSignInOptions: the games sign-in is the only one asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        private final GoogleSignInOptions options;

        public Builder(GoogleSignInOptions options) {
            this.options = options;
        }

        /**
         * Returns the given options, not a new copy as the real builder does.
         */
        public GoogleSignInOptions build() {
            return options;
        }
    }
}
