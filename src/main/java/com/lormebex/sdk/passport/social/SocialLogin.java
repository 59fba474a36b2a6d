/*
 * Runs Google Sign-In for the login screen. signIn starts Google's activity with request code
 * 9001. handleSignInResult reads the returned account and hands its ID token to
 * PassportManager.googleLogin, which finishes the login at the platform server.
 */
package com.lormebex.sdk.passport.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.lormebex.sdk.passport.PassportListener;
import com.lormebex.sdk.passport.PassportManager;

/**
 * Google login (login type 8): the ID token from Google Sign-In logs in at the platform server.
 */
public class SocialLogin {
    public static final int RC_GOOGLE_SIGN_IN = 9001;
    private static final String SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID";

    /**
     * A new client is built on each call, asking for an ID token for the server client id and for
     * the email.
     */
    private static GoogleSignInClient client(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SERVER_CLIENT_ID)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(activity, options);
    }

    public static void signIn(Activity activity) {
        activity.startActivityForResult(client(activity).getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    public static void handleSignInResult(Activity activity, Intent data, PassportListener listener) {
        // A failed task is reported as -1 with a fixed message, the same code PassportManager uses
        // for a failed request.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            PassportManager.getInstance(activity).googleLogin(task.getResult().getIdToken(), listener);
        } else {
            listener.onError(-1, "Google sign-in failed");
        }
    }

    public static void logout(Activity activity) {
        // The sign-out task is started but not awaited.
        client(activity).signOut();
    }
}
