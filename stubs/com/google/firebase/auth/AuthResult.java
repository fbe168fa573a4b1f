// Stand-in for com.google.firebase.auth.AuthResult: the result of a FirebaseAuth stand-in sign-in.
package com.google.firebase.auth;

public final class AuthResult {
    AuthResult() {
    }
}
