/*
 * Stand-in for Google sign-in's GoogleSignIn (not served here). No Google account service answers here,
 * so the account read from a sign-in result is always missing (a failed task).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Ignores data, unlike Google's, which reads the account from it.
        return new Task<GoogleSignInAccount>(null, new Exception("12501: Google sign-in is not available"));
    }
}
