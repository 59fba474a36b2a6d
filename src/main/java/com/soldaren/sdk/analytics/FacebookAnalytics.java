/*
 * Forwards game data records to the Facebook app events logger after parsing each record's string
 * into a MoleSDKData.BaseData. The singleton's onCreate must run before any other call, because it
 * creates the logger that every logging path uses. SubmitGameData reads data_type and routes types
 * 1 to 3 to logGameEvent, type 5 to logPurchase and type 101 to a completed-registration event.
 * Any other type logs nothing.
 */
package com.soldaren.sdk.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.soldaren.sdk.MoleLog;
import com.soldaren.sdk.MoleSDKData;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookAnalytics
{
    /**
     * Created on the first GetInst call and reused after that.
     */
    private static FacebookAnalytics _inst;
    /**
     * Stays null until onCreate runs.
     */
    private AppEventsLogger _logger;

    public static FacebookAnalytics GetInst()
    {
        if (_inst == null)
            _inst = new FacebookAnalytics();
        return _inst;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        _logger = AppEventsLogger.newLogger(activity);
    }

    public void SubmitGameData(String game_data)
    {
        MoleLog.i("Call SubmitGameData:" + game_data);

        MoleSDKData.BaseData eventData = new MoleSDKData.BaseData();
        eventData.StringToData(game_data);

        int dataType = eventData.GetInt("data_type");
        // The switch has no default, so a type such as 4 or 100 is parsed and then dropped.
        switch (dataType)
        {
            case 1:
            case 2:
            case 3:
                logGameEvent(eventData, dataType);
                break;

            case 5:
                logPurchase(eventData);
                break;

            case 101:
                Bundle params = new Bundle();
                // The record's account_type value is sent as the registration method.
                params.putString("fb_registration_method", eventData.GetData("account_type"));
                _logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
                break;
        }
    }

    public void logPurchase(MoleSDKData.BaseData eventData)
    {
        // The float goes through String.valueOf before BigDecimal, so 0.99f becomes 0.99 and not
        // the long binary expansion of the float.
        float price = eventData.GetFloat("real_price");
        String itemName = eventData.GetData("item_name");
        String billNum = eventData.GetData("bill_number");

        Bundle params = new Bundle();
        params.putString("item_name", itemName);
        params.putString("cp_order", billNum);
        // Price is always reported in USD whatever currency the player paid in.
        _logger.logPurchase(new BigDecimal(String.valueOf(price)), Currency.getInstance("USD"), params);
    }

    public void logGameEvent(MoleSDKData.BaseData eventData, int dataType)
    {
        MoleLog.i("Call Facebook logGameEvent");

        String user_id = eventData.GetData("user_id");
        String role_id = eventData.GetData("role_id");
        String role_name = eventData.GetData("role_name");
        String role_level = eventData.GetData("role_level");

        Bundle params = new Bundle();
        params.putString("user_id", user_id);
        params.putString("role_id", role_id); //Facebook没有预定义这个名称
        params.putString("role_name", role_name);
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, role_level);

        // Type 1 builds the params but sends no event.
        switch (dataType)
        {
            case 1:
                //Facebook没有统计角色登录事件的接口
                break;

            case 2:
                // Role creation uses a custom event name because no predefined constant is used
                // here.
                _logger.logEvent("fb_create_role", params);
                break;

            case 3:
                _logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
                break;
        }
    }
}
