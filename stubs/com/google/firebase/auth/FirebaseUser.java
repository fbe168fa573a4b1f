// Stand-in for com.google.firebase.auth.FirebaseUser: a signed-in user of the FirebaseAuth
// stand-in. Callers only test whether there is one.
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}
