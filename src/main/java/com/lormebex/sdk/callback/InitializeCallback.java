package com.lormebex.sdk.callback;

/**
 * Reports the outcome of the SDK's start-up as a status code.
 */
public interface InitializeCallback {
    // status: GumpSDK.CODE.OK on success
    void initComplete(int status);
}
