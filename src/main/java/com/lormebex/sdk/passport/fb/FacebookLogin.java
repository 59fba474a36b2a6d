/*
 * Signs the user out through the Facebook SDK's LoginManager.
 */
package com.lormebex.sdk.passport.fb;

import android.app.Activity;

import com.facebook.login.LoginManager;

public class FacebookLogin {
    public static void logout(Activity activity) {
        LoginManager.getInstance().logOut();
    }
}
