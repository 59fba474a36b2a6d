package com.lormebex.sdk.passport;

/**
 * checkSession calls onError straight away, before it returns, when no session is saved.
 */
public interface PassportListener {
    // actionType: 1 login, 2 register, 3 logout
    void onActionSucced(int actionType, Object result);

    // code: the server's refusal code, or -1 when the server could not be reached
    void onError(int code, String message);
}
