// Stand-in for Firebase Auth's Facebook provider.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String token) {
        return new AuthCredential("facebook", token);
    }
}
