// Stand-in for Firebase Auth (a sign-in service, not served): holds the user that the stand-in sign-in screen
// (com.firebase.ui.auth.SignInActivity) signed in, or null.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs a name in; the same name always gets the same uid. */
    public void signIn(String displayName) {
        String uid = UUID.nameUUIDFromBytes(displayName.getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(uid, displayName);
    }

    public void signOut() {
        currentUser = null;
    }
}
