// Stand-in for Google Sign-In's account, with an ID token that the stand-in issues for it.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle account;
    private final String idToken;

    GoogleSignInAccount(Bundle account, String webClientId) {
        this.account = account;
        // This ID token is plain text, not a token signed by Google.
        idToken = "id-token." + webClientId + "." + account.getString("id");
    }

    public String getId() {
        return account.getString("id");
    }

    public String getEmail() {
        return account.getString("email");
    }

    public String getDisplayName() {
        return account.getString("name");
    }

    public Uri getPhotoUrl() {
        String photo = account.getString("photo");
        return photo == null ? null : Uri.parse(photo);
    }

    public String getIdToken() {
        return idToken;
    }
}
