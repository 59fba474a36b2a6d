/*
 * Forwards session lifecycle calls and game data records to the UMeng game analytics agent.
 * onCreate stores the application context and then enables logging, sets the game scenario and
 * initializes UMeng. onResume and onPause report activity sessions. onExitGame uses the stored
 * context, so it needs onCreate to have run first. SubmitGameData parses the record string: type 1
 * signs the player's profile in, and types 2 and 3 set the player level.
 */
package com.soldaren.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lormebex.sdk.LormeBexSDKImpl;
import com.soldaren.sdk.MoleLog;
import com.soldaren.sdk.MoleSDKData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

public class UMengAnalytics
{
    private static UMengAnalytics _inst;

    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String APP_CHANNEL = "Umeng";

    /**
     * Stays null until onCreate runs, and onExitGame passes it to onKillProcess.
     */
    private Context _applicationContext;

    public static UMengAnalytics GetInst()
    {
        if (_inst == null)
            _inst = new UMengAnalytics();
        return _inst;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        // Keeps the application context, not the activity itself, for later calls.
        _applicationContext = activity.getApplicationContext();

        //启动日志
        UMConfigure.setLogEnabled(true);

        //设置游戏模式为单机/ 联网
        UMGameAgent.setScenarioType(_applicationContext, MobclickAgent.EScenarioType.E_UM_GAME);

        // Init runs last, after the log flag and scenario type are set, and passes null as the
        // push secret.
        UMConfigure.init(_applicationContext, APP_KEY,
                APP_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public void onResume(Activity activity)
    {
        MoleLog.i("Call Umeng onResume");
        UMGameAgent.onResume(activity);
    }

    public void onPause(Activity activity)
    {
        MoleLog.i("Call Umeng onPause");
        UMGameAgent.onPause(activity);
    }

    public void onExitGame()
    {
        MoleLog.i("Call Umeng onExitGame");
        UMGameAgent.onKillProcess(_applicationContext);
    }

    public void SubmitGameData(String game_data)
    {
        MoleLog.i("Call SubmitGameData:" + game_data);

        MoleSDKData.BaseData eventData = new MoleSDKData.BaseData();
        eventData.StringToData(game_data);

        // Types other than 1, 2 and 3 are ignored, and for types 2 and 3 role_level is read as an
        // int.
        int dataType = eventData.GetInt("data_type");
        switch (dataType)
        {
            case 1:
                logLoginGameEvent(eventData);
                break;

            case 2:
            case 3:
                UMGameAgent.setPlayerLevel(eventData.GetInt("role_level"));
                break;
        }
    }

    public void logLoginGameEvent(MoleSDKData.BaseData eventData)
    {
        MoleLog.i("Call UMeng logLoginGameEvent");

        String user_id = eventData.GetData("user_id");
        eventData.GetData("role_id");
        eventData.GetData("role_name");
        eventData.GetData("role_level");

        // The account system name comes from the LormeBexSDKImpl singleton rather than from the
        // record.
        String accountType = LormeBexSDKImpl.GetInst().accountTypeName;
        // When no account type is set, the one-argument sign-in registers user_id under UMeng's
        // default account provider.
        if (accountType != null)
        {
            //用于标明玩家的账号体系和账号ID
            UMGameAgent.onProfileSignIn(accountType, user_id);
        }
        else
            UMGameAgent.onProfileSignIn(user_id);
   }
}
