// Stand-in for Google Sign-In's client: it opens the account chooser and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final String webClientId;

    GoogleSignInClient(String webClientId) {
        this.webClientId = webClientId;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.chooserClientId = webClientId;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
