// Stand-in for Firebase Auth: it signs in the user of a token that the provider accepts, under an
// id that follows from the provider and the token.
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        AccessToken facebookToken = AccessToken.getCurrentAccessToken();
        // Any non-empty Google token passes, and a Facebook token only if it is the active current
        // one; Firebase Auth checks tokens with its servers.
        boolean accepted = credential.token != null && !credential.token.isEmpty()
                && (credential.provider.equals("google") || AccessToken.isCurrentAccessTokenActive()
                        && facebookToken.getToken().equals(credential.token));
        if (!accepted) {
            return new Task<>(null, new Exception("The " + credential.provider + " token was not accepted"));
        }
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + credential.token)
                .getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(uid);
        return new Task<>(new AuthResult() { }, null);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
