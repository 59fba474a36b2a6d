/*
 * Acts as a launch step: on Android 6.0 and later it asks for location, accounts and external
 * storage permissions, then opens MainActivity and finishes. On older versions it opens
 * MainActivity straight away. The rationale text is chosen by locale, with a separate string for
 * zh-TW and zh-HK. MainActivity opens whether the permissions are granted or denied, and isRunMain
 * keeps it from being started twice when several callbacks arrive.
 */
package com.lormebex.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.vending.expansion.downloader.Helpers;
import com.soldaren.sdk.MoleLog;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PreLoadActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "Unity";
    private static final int RC_PERMISSION_KEY = 123;
    private LinearLayout layout;
    /**
     * Once set, further StartMainActivity calls do nothing.
     */
    private boolean isRunMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoleLog.i("[" + TAG + "]PreLoadActivity onCreate");

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // Runtime permission requests exist only from API 23 (M) onward; below that, permissions
        // are granted at install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireSomePermission();
        } else{
            StartMainActivity();
        }
    }

    /**
     * EasyPermissions calls this method again once every permission in request 123 is granted.
     * That second pass finds them granted and calls StartMainActivity, which the isRunMain flag
     * then ignores.
     */
    @AfterPermissionGranted(RC_PERMISSION_KEY)
    private void requireSomePermission() {
        MoleLog.i("[" + TAG + "]requireSomePermission");
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            MoleLog.i("[" + TAG + "]PreLoadActivity Already have permission");
            StartMainActivity();
        } else {
            Configuration conf = getResources().getConfiguration();
            String language = conf.locale.getLanguage();
            String country = conf.locale.getCountry();
            // For example, Chinese in Taiwan gives "zh-TW", which selects the tw_ rationale
            // string.
            String lang = language +"-" + country;
            Log.d("MyDebug", "lang:" + lang);
            String sRationale = "rationale_something";
            if(lang.equals("zh-TW") || lang.equals("zh-HK")) {
                sRationale = "tw_rationale_something";
            }
            EasyPermissions.requestPermissions(this, getString(Helpers.getStringResource(this, sRationale)), RC_PERMISSION_KEY, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MoleLog.i("[" + TAG + "]PreLoadActivity onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Runs after EasyPermissions has dispatched the result, for granted and denied alike, so
        // the app proceeds either way.
        StartMainActivity();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        MoleLog.i("[" + TAG + "]PreLoadActivity onPermissionsGranted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        MoleLog.i("[" + TAG + "]PreLoadActivity onPermissionsDenied");
    }

    private void StartMainActivity(){
        MoleLog.i("[" + TAG + "]PreLoadActivity StartMainActivity:" + isRunMain);
        if(!isRunMain) {
            isRunMain = true;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
