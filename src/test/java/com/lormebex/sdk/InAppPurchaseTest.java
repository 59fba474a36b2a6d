package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.android.vending.billing.util.IabHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class InAppPurchaseTest extends SdkTestBase {
    private static final String PAY = "{\"pay_type\":1,\"item_id\":\"gem 60\",\"real_price\":0.99,"
            + "\"bill_number\":\"B-7\",\"server_id\":\"s1\",\"role_id\":\"r1\"}";

    /** Unity asks to pay; returns the PaymentActivity that MainActivity starts */
    private PaymentActivity payItem() {
        sdk().PayItem(PAY);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, PaymentActivity.class).get();
    }

    /** the only order the server issued, checked against the game's pay info */
    private String issuedOrder() {
        assertEquals(1, server.orders.size());
        Map.Entry<String, Map<String, String>> order = server.orders.entrySet().iterator().next();
        assertEquals("gem 60", order.getValue().get("product"));
        assertEquals("B-7", order.getValue().get("extraInfo"));
        assertEquals("r1", order.getValue().get("roleId"));
        return order.getKey();
    }

    /** an installed app whose activity handles the billing intent of the server's package */
    private void installBillingApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = server.billingPackage;
        info.activityInfo.name = server.billingPackage + ".BillingActivity";
        Intent intent = new Intent("gpt.game.tool.BILLING").setPackage(server.billingPackage);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void onlineUnpaidPurchaseSends502() throws Exception {
        initSdk();
        PaymentActivity payment = payItem();
        assertEquals(502, await("NotifyPayResult").getInt("result_code"));
        assertTrue(payment.isFinishing());
        issuedOrder();
        assertTrue(server.gpPayments.isEmpty());
    }

    @Test
    public void onlinePaidPurchaseUploadsAndSends100() throws Exception {
        initSdk();
        IabHelper.setPaying(true);
        PaymentActivity payment = payItem();
        assertEquals(100, await("NotifyPayResult").getInt("result_code"));
        idleUntil(payment::isFinishing);
        assertEquals(1, server.gpPayments.size());
        JSONObject purchase = new JSONObject(server.gpPayments.get(0).get("purchase"));
        assertEquals(issuedOrder(), purchase.getString("developerPayload"));
        assertEquals("gem 60", purchase.getString("productId"));
        assertFalse(server.gpPayments.get(0).get("sig").isEmpty());
    }

    @Test
    public void googleInitFailureOrRefusalSends501AndCloses() throws Exception {
        initSdk();
        server.unavailable.add("/v1/init_google.do");
        PaymentActivity payment = payItem();
        assertEquals(501, await("NotifyPayResult").getInt("result_code"));
        assertTrue(payment.isFinishing());

        server.unavailable.clear();
        server.googlePublicKey = null;
        payment = payItem();
        assertEquals(501, await("NotifyPayResult").getInt("result_code"));
        assertTrue(payment.isFinishing());
    }

    /** offline, billing app installed: pays through it, answers with resultCode, returns Unity's result_code */
    private int payWithBillingApp(int resultCode) throws Exception {
        server.packageOnline = false;
        installBillingApp();
        initSdk();
        PaymentActivity payment = payItem();
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(payment).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return started[0] != null && "gpt.game.tool.BILLING".equals(started[0].getAction());
        });
        Intent billing = started[0];
        assertEquals(server.billingPackage, billing.getPackage());
        assertEquals("10001", billing.getStringExtra("appId"));
        assertEquals("1000", billing.getStringExtra("channelId"));
        assertEquals("gem 60", billing.getStringExtra("skuId"));
        assertEquals(issuedOrder(), billing.getStringExtra("orderId"));

        shadowOf(payment).receiveResult(billing, resultCode, new Intent());
        int result = await("NotifyPayResult").getInt("result_code");
        assertTrue(payment.isFinishing());
        return result;
    }

    @Test
    public void offlineBillingAppOkSends100() throws Exception {
        assertEquals(100, payWithBillingApp(Activity.RESULT_OK));
    }

    @Test
    public void offlineBillingAppCancelSends502() throws Exception {
        assertEquals(502, payWithBillingApp(Activity.RESULT_CANCELED));
    }

    @Test
    public void offlineWithoutBillingAppShowsMarketDialogAndSends502() throws Exception {
        server.packageOnline = false;
        initSdk();
        sdk().PayItem(PAY);
        assertEquals(502, await("NotifyPayResult").getInt("result_code"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull("no PaymentActivity", shadowOf(main).getNextStartedActivity());
        assertTrue(server.orders.isEmpty());

        dialog.findViewById(R.id.launch).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + server.billingPackage, market.getDataString());
        assertFalse(dialog.isShowing());
    }
}
