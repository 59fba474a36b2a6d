package com.facebook.login;

import android.util.Log;

/** Stand-in for the Facebook SDK's LoginManager: logs calls only. */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        Log.i("Facebook", "logOut");
    }
}
