package com.android.vending.billing.util;

/** Stand-in for the in-app billing helper's Purchase. */
public class Purchase {
    private final String originalJson;
    private final String signature;

    /**
     * Keeps the JSON unparsed; the real class parses it.
     */
    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return originalJson;
    }
}
