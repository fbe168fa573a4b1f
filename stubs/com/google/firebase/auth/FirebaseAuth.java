// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served here): anonymous
// sign-in is done on this device alone; the signed-in user lasts as long as the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null before any sign-in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in a new anonymous user, who becomes the current user. */
    public Task<AuthResult> signInAnonymously() {
        // Each call makes a new user; Firebase keeps one already signed in anonymously.
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult());
    }
}
