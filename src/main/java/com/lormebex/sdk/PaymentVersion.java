package com.lormebex.sdk;

/**
 * Version of the payment pages; toString() is its URL segment.
 */
public enum PaymentVersion {
    /**
     * Prints as "/v4", leading slash included.
     */
    V4("/v4");

    private final String path;

    PaymentVersion(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
