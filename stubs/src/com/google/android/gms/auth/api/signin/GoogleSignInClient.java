package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

/** Stand-in for Google Sign-In's GoogleSignInClient. */
public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Only logs; nothing is signed out.
     */
    public void signOut() {
        Log.i("GoogleSignIn", "signOut");
    }
}
