/*
 * Maps Crosswalk's view calls onto android.webkit.WebView ones, with JavaScript turned on when the
 * view is built.
 */
package org.xwalk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * STAND-IN for the Crosswalk web engine (org.xwalk.core, not served by any registry): a plain stand-in that hands
 * on to android.webkit.WebView; no Crosswalk engine behind it. A web view.
 */
public class XWalkView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public XWalkView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public String getXWalkVersion() {
        // A fixed text in this stub, unlike Crosswalk, which reports its engine's version.
        return "webkit";
    }

    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(this);
    }

    /** Loads url, or shows content under url when content is given. */
    public void load(String url, String content) {
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void setResourceClient(final XWalkResourceClient client) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onLoadFinished(XWalkView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(XWalkView.this, url);
            }
        });
    }

    public void onShow() {
        onResume();
    }

    public void onHide() {
        onPause();
    }

    public void onDestroy() {
        destroy();
    }

    /**
     * Ignores the intent here, and the activity result below; Crosswalk's view acts on both.
     */
    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
