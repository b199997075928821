/*
 * Opens the forum index when created. Two buttons reload it: one with the client parameter and a
 * token, one with an empty token.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dy.sdk.R;
import com.dy.sdk.utils.CConfigUtil;

/**
 * Test screen that loads a forum page, on the forum server the "bbs" setting names, in a WebView with JavaScript
 * enabled.
 */
public class TestBBsActivity extends Activity {
    private WebView webView;
    /**
     * Built when the instance is created, from the address the "bbs" setting returns.
     */
    String url = CConfigUtil.getAddress(CConfigUtil.NAME_BBS) + "phpbb66/index.php?client=android&ctoken=YOUR_CTOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bbs);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Loads every link in this same WebView; returning true tells WebView the app has
            // handled the navigation itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);//在手机本地显示
                return true;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Any other view id keeps the current url and just reloads it.
     */
    public void doClick(View view) {
        int id = view.getId();
        if (id == R.id.bt1) {
            url = CConfigUtil.getAddress(CConfigUtil.NAME_BBS) + "phpbb66/index.php?client=android&ctoken=YOUR_CTOKEN";
        } else if (id == R.id.bt2) {
            url = CConfigUtil.getAddress(CConfigUtil.NAME_BBS) + "phpbb66/index.php?ctoken=";
        }
        webView.loadUrl(url);
    }
}
