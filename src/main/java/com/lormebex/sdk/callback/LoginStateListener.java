/*
 * Receives login outcomes (success, failure with a code, or cancel), plus logout and denied
 * permissions.
 */
package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.GumpUser;

public interface LoginStateListener {
    void onLoginSuccess(GumpUser user);

    void onLoginFailed(int code, String message);

    void onLoginCanceled();

    void onLogout();

    void onPermissionDenied(String[] permission);
}
