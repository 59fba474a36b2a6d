/*
 * Starts AppsFlyer with the application context and maps game-data JSON to AppsFlyer events.
 * SubmitGameData parses the text into a MoleSDKData.BaseData, picks the event by data_type and
 * fills its values from named keys. Because the data is kept as text, a missing key still sends an
 * empty string.
 */
package com.soldaren.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.soldaren.sdk.MoleLog;
import com.soldaren.sdk.MoleSDKData;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards game-data events to AppsFlyer; onCreate must run before any SubmitGameData call.
 */
public class AppsFlyerAnalytics
{
    private static AppsFlyerAnalytics _inst;

    private static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private Context _context;

    public static AppsFlyerAnalytics GetInst()
    {
        if (_inst == null)
            _inst = new AppsFlyerAnalytics();
        return _inst;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        // The application context is kept rather than the activity, and every later event is
        // logged with it.
        _context = activity.getApplicationContext();
        AppsFlyerLib.getInstance().init(DEV_KEY, null, _context);
        AppsFlyerLib.getInstance().start(_context);
    }

    public void SubmitGameData(String game_data)
    {
        MoleLog.i("Call AppsFlyer SubmitGameData:" + game_data);

        MoleSDKData.BaseData eventData = new MoleSDKData.BaseData();
        eventData.StringToData(game_data);

        Map<String, Object> values = new HashMap<>();
        // Only types 2, 3, 5 and 101 send an event. A missing or non-numeric data_type reads as 0
        // and sends nothing.
        switch (eventData.GetInt("data_type"))
        {
            case 2:
                values.put("role_id", eventData.GetData("role_id"));
                values.put("role_name", eventData.GetData("role_name"));
                values.put(AFInAppEventParameterName.LEVEL, eventData.GetData("role_level"));
                AppsFlyerLib.getInstance().logEvent(_context, "af_create_role", values);
                break;

            case 3:
                values.put("role_id", eventData.GetData("role_id"));
                values.put(AFInAppEventParameterName.LEVEL, eventData.GetData("role_level"));
                AppsFlyerLib.getInstance().logEvent(_context, AFInAppEventType.LEVEL_ACHIEVED, values);
                break;

            case 5:
                // Revenue is the one float value: a real_price of "4.99" becomes 4.99f and a
                // missing price 0.0f, always in USD.
                values.put(AFInAppEventParameterName.REVENUE, eventData.GetFloat("real_price"));
                values.put(AFInAppEventParameterName.CURRENCY, "USD");
                values.put(AFInAppEventParameterName.CONTENT_ID, eventData.GetData("item_name"));
                values.put("cp_order", eventData.GetData("bill_number"));
                AppsFlyerLib.getInstance().logEvent(_context, AFInAppEventType.PURCHASE, values);
                break;

            case 101:
                // The registration method is the account_type text as given.
                values.put(AFInAppEventParameterName.REGISTRATION_METHOD, eventData.GetData("account_type"));
                AppsFlyerLib.getInstance().logEvent(_context, AFInAppEventType.COMPLETE_REGISTRATION, values);
                break;
        }
    }
}
