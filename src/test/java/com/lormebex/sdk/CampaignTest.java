package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvodor.campaignsdk.CampaignActivity;

import org.junit.Test;

public class CampaignTest extends SdkTestBase {

    private String pageUrl(int payType) {
        sdk().PayItem("{\"pay_type\":" + payType + ",\"user_id\":\"u5\",\"server_id\":\"s1\",\"server_name\":\"Alpha One\","
                + "\"role_id\":\"r7\",\"role_name\":\"Hero & Co\",\"saved_balance\":300}");
        CampaignActivity campaign = follow(main, CampaignActivity.class).get();
        WebView web = (WebView) ((ViewGroup) campaign.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void campaignPayOpensThePage() throws Exception {
        initSdk();
        String expected = "https://api.sdkhost.example/activity/show.do?appId=10001&appKey=demo-app-key&userId=u5"
                + "&serverId=s1&serverName=Alpha+One&roleId=r7&roleName=Hero+%26+Co&diamond=300&campaignType=";
        assertEquals(expected + "1", pageUrl(3));
        assertEquals(expected + "10", pageUrl(4));
    }
}
