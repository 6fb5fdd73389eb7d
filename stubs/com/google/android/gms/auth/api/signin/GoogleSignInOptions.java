// Stand-in for Google Sign-In's options: only the web client id that an ID token is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String webClientId;

    private GoogleSignInOptions(String webClientId) {
        this.webClientId = webClientId;
    }

    public static class Builder {
        private String webClientId;

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String webClientId) {
            this.webClientId = webClientId;
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(webClientId);
        }
    }
}
