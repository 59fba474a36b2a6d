/*
 * Reports one yes-or-no outcome.
 */
package com.lormebex.sdk.callback;

public interface ResultCallback {
    void onResult(boolean result);
}
