package com.lormebex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.lormebex.sdk.web.JSPay;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WebPaymentTest extends SdkTestBase {
    private String session;

    private ActivityController<PaymentActivity> payOnWeb() throws Exception {
        initSdk();
        sdk().Login();
        ContainerActivity c = follow(main, ContainerActivity.class).get();
        c.findViewById(c.getResources().getIdentifier("gump_quick", "id", c.getPackageName())).performClick();
        session = await("NotifyLogin").getString("session_id");
        sdk().PayItem("{\"pay_type\":2,\"role_name\":\"Hero\",\"item_id\":\"gem_60\",\"real_price\":4.99,"
                + "\"bill_number\":\"B-1\",\"server_id\":\"s1\",\"role_id\":\"r7\"}");
        return follow(main, PaymentActivity.class);
    }

    private static WebView web(PaymentActivity a) {
        return a.findViewById(a.getResources().getIdentifier("payment_web", "id", a.getPackageName()));
    }

    @Test
    public void pageCarriesOrderAndClosesWithOk() throws Exception {
        PaymentActivity pay = payOnWeb().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pay.getRequestedOrientation());
        String url = shadowOf(web(pay)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://release-server.example/v4/wide/p/index.do?appId=10001&appKey=demo-app-key&userId="));
        assertTrue(url, url.contains("&channelId=1000&from=android&serverId=s1&roleId=r7&product=gem_60&extraInfo=B-1&sdk_ver=4.6.5&operator="));
        assertTrue(url, url.contains("&amount=4.99&isgp="));
        assertTrue(url, url.contains("&sessionKey=" + session + "&locale="));

        ((JSPay) shadowOf(web(pay)).getJavascriptInterface("sdk")).closeWin("ok", "", "");
        assertEquals(100, await("NotifyPayResult").getInt("result_code"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void resultLinkLoadsResultPageAndBackCancels() throws Exception {
        ActivityController<PaymentActivity> controller = payOnWeb();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lormebex://com.evvodor.sdk/ORD9")));
        assertEquals("https://release-server.example/v4/p/result.do?oid=ORD9",
                shadowOf(web(controller.get())).getLastLoadedUrl());

        controller.get().onBackPressed();
        assertEquals(502, await("NotifyPayResult").getInt("result_code"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void onlyServerPagesLoadBesideTheBridge() throws Exception {
        PaymentActivity pay = payOnWeb().get();
        WebView web = web(pay);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://release-server.example/v4/p/next.do");
        assertEquals("https://release-server.example/v4/p/next.do", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/pay");
        assertEquals("https://release-server.example/v4/p/next.do", shadowOf(web).getLastLoadedUrl());
        Intent outside = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/pay", outside.getDataString());
    }

    @Test
    public void unpaidGooglePlayFromThePageAndCloseWithoutResultCancel() throws Exception {
        PaymentActivity pay = payOnWeb().get();
        JSPay bridge = (JSPay) shadowOf(web(pay)).getJavascriptInterface("sdk");
        bridge.payWithGP("key", "gem_60", "4.99", "Gems");
        assertEquals(502, await("NotifyPayResult").getInt("result_code"));
        assertFalse("the page stays", pay.isFinishing());

        bridge.closeWin("", "", "");
        assertEquals(502, await("NotifyPayResult").getInt("result_code"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unknownPayTypeAnswers501() throws Exception {
        initSdk();
        sdk().PayItem("{\"pay_type\":9,\"item_id\":\"gem_60\",\"real_price\":4.99}");
        assertEquals(501, await("NotifyPayResult").getInt("result_code"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
