/*
 * Shows one web page under a plain title line. getStartIntent only packs the URL and title as
 * extras, and the caller starts the intent. onCreate builds a vertical layout with a TextView
 * title over a WebView that fills the rest, then loads the URL.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.utils.StatusBarTool;

/**
 * A page of the web (a rendered text file, a media file) under a title bar.
 */
public class WebViewActivity extends CollectActionActivity {
    private static final String URL = "Url";
    private static final String TITLE = "Title";

    public static Intent getStartIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(TITLE));
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        layout.addView(title);
        // With JavaScript on and a default WebViewClient set, links the page follows load inside
        // this WebView rather than being handed to another app.
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        StatusBarTool.setTitleColor(title, this);
        // Loads last, once the WebView is in the layout and the content view is set.
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
