package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldaren.sdk.analytics.AppsFlyerAnalytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class AnalyticsTest extends SdkTestBase {

    private static String data(int type, int level, String extra) {
        return "{data_type:" + type + ",user_id:'u1',role_id:'r1',role_name:'Hero',role_level:" + level + extra + "}";
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static void assertLogged(String tag, String msg) {
        assertTrue(msg + " in " + logs(tag), logs(tag).contains(msg));
    }

    @Test
    public void gameDataReachesFacebookAppsFlyerAndUMeng() {
        startMain();
        assertLogged("UMeng", "onResume " + main);

        sdk().SubmitGameData(data(1, 7, ""));
        sdk().SubmitGameData(data(2, 7, ""));
        sdk().SubmitGameData(data(3, 8, ""));
        sdk().SubmitGameData(data(5, 8, ",real_price:4.5,item_name:'Gems',bill_number:'B1'"));

        assertLogged("UMeng", "onProfileSignIn u1");
        assertLogged("UMeng", "setPlayerLevel 7");
        assertLogged("UMeng", "setPlayerLevel 8");
        assertLogged("Facebook", "logEvent fb_create_role {fb_level=7, role_id=r1, role_name=Hero, user_id=u1}");
        assertLogged("Facebook", "logPurchase 4.5 USD {cp_order=B1, item_name=Gems}");
        assertLogged("AppsFlyer", "logEvent af_level_achieved {af_level=8, role_id=r1}");

        main.onPause();
        assertLogged("UMeng", "onPause " + main);
        sdk().ExitGame();
        assertLogged("UMeng", "onKillProcess " + main.getApplication());
    }

    @Test
    public void appsFlyerMapsDataTypesToEvents() {
        AppsFlyerAnalytics af = AppsFlyerAnalytics.GetInst();
        af.SubmitGameData(data(1, 7, ""));
        assertEquals(0, logs("AppsFlyer").stream().filter(m -> m.startsWith("logEvent")).count());

        af.SubmitGameData(data(2, 7, ""));
        af.SubmitGameData(data(3, 8, ""));
        af.SubmitGameData(data(5, 8, ",real_price:4.5,item_name:'Gems',bill_number:'B1'"));
        af.SubmitGameData("{data_type:101,account_type:'google'}");
        assertEquals(List.of(
                "logEvent af_create_role {af_level=7, role_id=r1, role_name=Hero}",
                "logEvent af_level_achieved {af_level=8, role_id=r1}",
                "logEvent af_purchase {af_content_id=Gems, af_currency=USD, af_revenue=4.5, cp_order=B1}",
                "logEvent af_complete_registration {af_registration_method=google}"),
                logs("AppsFlyer").stream().filter(m -> m.startsWith("logEvent")).collect(Collectors.toList()));
    }
}
