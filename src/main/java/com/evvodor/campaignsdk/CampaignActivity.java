/*
 * Opens a full-screen WebView with JavaScript on and loads the address from the intent's "cu"
 * extra. The plain WebViewClient keeps link navigation inside this view rather than handing it to
 * a browser.
 */
package com.evvodor.campaignsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the campaign page whose address CampaignAgent passes as "cu".
 */
public class CampaignActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("cu"));
    }
}
