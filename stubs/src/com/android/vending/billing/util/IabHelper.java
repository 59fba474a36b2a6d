package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the in-app billing helper's IabHelper: answers at once without Google Play.
 * Purchases are cancelled unless a test called setPaying(true).
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static volatile boolean paying;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        Log.i(TAG, "IabHelper " + base64PublicKey);
    }

    public static void setPaying(boolean paying) {
        Log.i(TAG, "setPaying " + paying);
        IabHelper.paying = paying;
    }

    /**
     * Answers success at once on the caller's thread; the real helper binds to Play's billing
     * service first.
     */
    public void startSetup(OnIabSetupFinishedListener l) {
        Log.i(TAG, "startSetup");
        l.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener l)
            throws IabAsyncInProgressException {
        Log.i(TAG, "queryInventoryAsync");
        l.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
                new Inventory());
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener l, String extraData) throws IabAsyncInProgressException {
        Log.i(TAG, "launchPurchaseFlow " + sku + " " + requestCode + " " + extraData);
        // Without setPaying(true) purchases fail as cancelled; no Play screen appears and setup is
        // not checked.
        if (!paying) {
            l.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
            return;
        }
        String json;
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", "GPA." + UUID.randomUUID());
            o.put("packageName", act.getPackageName());
            o.put("productId", sku);
            o.put("developerPayload", extraData);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            json = o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The signature is a Base64 SHA-256 digest of the JSON, not a signature Google Play made.
        Purchase purchase = new Purchase(json, sign(json));
        l.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
    }

    public void consumeAsync(Purchase p, OnConsumeFinishedListener l)
            throws IabAsyncInProgressException {
        Log.i(TAG, "consumeAsync " + p);
        l.onConsumeFinished(p, new IabResult(0, "Successful consume of sku"));
    }

    public void consumeAsync(List<Purchase> ps, OnConsumeMultiFinishedListener l)
            throws IabAsyncInProgressException {
        Log.i(TAG, "consumeAsync " + ps);
        // Reports every purchase consumed without contacting Play.
        List<IabResult> results = new ArrayList<>();
        for (int i = 0; i < ps.size(); i++) {
            results.add(new IabResult(0, "Successful consume of sku"));
        }
        l.onConsumeMultiFinished(ps, results);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleActivityResult " + requestCode + " " + resultCode + " " + data);
        // Always false; the real helper returns true for its own purchase request code.
        return false;
    }

    public void dispose() {
        Log.i(TAG, "dispose");
    }

    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
