package com.dy.sdk.crosswalk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * The system WebView used when the Crosswalk engine is not there: scripts on, a JS object bound, page loads
 * reported to an {@link XWebLayout.XWebLayoutClient}; with links off, the page stays on its first URL.
 */
public class CWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public CWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    @SuppressLint("JavascriptInterface")
    public void bindJavaScript(Object obj, String name) {
        addJavascriptInterface(obj, name);
    }

    public void load(String url) {
        loadUrl(url);
    }

    public void setChromeClient(WebChromeClient client) {
        setWebChromeClient(client);
    }

    /** Page loads go to client (may be null), then to next (may be null); canClickLink off keeps the first URL. */
    public void setViewClient(final XWebLayout.XWebLayoutClient client, final WebViewClient next,
                              final boolean canClickLink) {
        setWebViewClient(new WebViewClient() {
            private String first;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (first == null) {
                    first = url;
                }
                if (client != null) {
                    client.onLoadStarted(view, url);
                }
                if (next != null) {
                    next.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (client != null) {
                    client.onLoadFinished(view, url);
                }
                if (next != null) {
                    next.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!canClickLink && first != null && !first.equals(url)) {
                    return true;
                }
                if (client != null) {
                    client.shouldOverrideUrlLoading(view, url);
                }
                return next != null && next.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /** Shows the load progress on a bar (may be null), hidden once the page is loaded. */
    public static class CWebChromeClient extends WebChromeClient {
        private final ProgressBar bar;

        public CWebChromeClient(Activity activity, ProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (bar != null) {
                bar.setProgress(progress);
                bar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
