package com.android.vending.billing.util;

/** Stand-in for the in-app billing helper's Purchase (obfuscated member names kept). */
public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String i() {
        return originalJson;
    }

    public String j() {
        return signature;
    }

    @Override
    public String toString() {
        return originalJson;
    }
}
