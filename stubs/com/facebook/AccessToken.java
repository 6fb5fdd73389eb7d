// Stand-in for Facebook's access token: the stand-in issues one for the user that logs in.
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    private static final long DEFAULT_EXPIRES_IN_SECONDS = 60L * 24 * 60 * 60;
    private static AccessToken current;

    /** The user's profile, for the Graph "me" stand-in. */
    final Bundle user;
    private final long expiresAt;

    public AccessToken(Bundle user) {
        this.user = user;
        expiresAt = System.currentTimeMillis()
                + 1000 * Long.parseLong(user.getString("expires_in", "" + DEFAULT_EXPIRES_IN_SECONDS));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public static boolean isCurrentAccessTokenActive() {
        return current != null && System.currentTimeMillis() < current.expiresAt;
    }

    public String getToken() {
        return "fb-token." + getUserId();
    }

    public String getUserId() {
        return user.getString("id");
    }
}
