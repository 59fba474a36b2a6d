package com.android.vending.billing.util;

/** Stand-in for the in-app billing helper's IabResult (obfuscated member names kept). */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int a() {
        return response;
    }

    public boolean c() {
        return response == 0;
    }

    public boolean d() {
        return !c();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
