// Stand-in for Firebase Auth's result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
