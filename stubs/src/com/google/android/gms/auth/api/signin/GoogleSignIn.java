package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/** Stand-in for Google Sign-In's GoogleSignIn: reads the ID token from the result Intent. */
public final class GoogleSignIn {
    public static final String EXTRA_ID_TOKEN = "idToken";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        Log.i("GoogleSignIn", "getClient " + options);
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Log.i("GoogleSignIn", "getSignedInAccountFromIntent " + data);
        String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        // No Intent or token gives a failed Task whose result is null, where the real Task throws.
        if (token == null) {
            return new Task<>(false, null);
        }
        return new Task<>(true, new GoogleSignInAccount(token));
    }
}
