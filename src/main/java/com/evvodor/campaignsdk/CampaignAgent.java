package com.evvodor.campaignsdk;

import android.app.Activity;
import android.content.Intent;

import java.net.URLEncoder;

/**
 * Entry point that opens the campaign page inside CampaignActivity for the given game user and
 * role.
 */
public class CampaignAgent {
    private static final String API_HOST = "https://api.sdkhost.example";
    private static final String DEV_HOST = "https://dev.sdkhost.example";
    private static boolean isDev = false;
    // 是否使用开发环境服务器地址
    public static void enableDev(boolean enable) {
        // Read each time kickingOff runs, so it only affects pages opened after this call.
        isDev = enable;
    }

    /**
     * cu: 	活动页面地址
     * appId,appKey:	用户的appId、appKey
     * userId: 游戏内用户id
     * serverId:	游戏内服务器id
     * serverName:	游戏内服务器name
     * roleId:	游戏内角色id
     * roleName:	游戏内角色name
     * diamond:	游戏内消费点：钻石
     * campaignType:	campaign类型
     */
    public static void kickingOff(Activity activity, String appId, String appKey, String userId,
                                  String serverId, String serverName,
                                  String roleId, String roleName,
                                  int diamond, String campaignType) {

        Intent intent = new Intent(activity, CampaignActivity.class);
        // The host is chosen here at call time, so enableDev must be called before kickingOff to
        // take effect. Parameters are appended in a fixed order, the game's values URL-encoded.
        final StringBuilder gumpUrl = new StringBuilder(isDev ? DEV_HOST : API_HOST)
                .append("/activity/show.do?")
                .append("appId=").append(appId)
                .append("&appKey=").append(appKey)
                .append("&userId=").append(URLEncoder.encode(userId))
                .append("&serverId=").append(URLEncoder.encode(serverId))
                .append("&serverName=").append(URLEncoder.encode(serverName))
                .append("&roleId=").append(URLEncoder.encode(roleId))
                .append("&roleName=").append(URLEncoder.encode(roleName))
                .append("&diamond=").append(diamond)
                .append("&campaignType=").append(campaignType);

        // The finished URL travels under the key "cu", the same name the doc comment above uses
        // for the campaign page address.
        intent.putExtra("cu", gumpUrl.toString());

        activity.startActivity(intent);

    }
}
