package com.lormebex.sdk.bean;

/**
 * Result of a purchase; the payment flows report none yet and pass null.
 */
public class PurchaseResult {
}
