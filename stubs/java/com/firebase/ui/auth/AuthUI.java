// Stand-in for FirebaseUI Auth (a sign-in service, not served): the sign-in intent opens SignInActivity, a plain
// screen with a name field; signOut clears the user through a real play-services Task.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static class SignInIntentBuilder {
        public Intent build() {
            return new Intent().setClassName("jalledor.com.winrah", SignInActivity.class.getName());
        }
    }
}
