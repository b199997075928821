/*
 * Shows one web page in a WebView built in code. newFragment stores the url in the arguments, and
 * onCreateView reads it back and loads it. When a host passes key events to dispatchKeyEvent, Back
 * steps through the page history before the host handles it.
 */
package com.dy.aikexue.src.module.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：显示url，返回键先后退网页
 */
public class WebFragment extends Fragment {

    private static final String VALUE_URL = "url";
    private WebView mWebView;

    /**
     * Keeping the url in the arguments Bundle means it is restored when the system recreates the
     * fragment.
     */
    public static WebFragment newFragment(String url) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(VALUE_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = new WebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        // With no arguments or no url, an empty string is loaded rather than null being passed to
        // loadUrl.
        String url = getArguments() == null ? null : getArguments().getString(VALUE_URL);
        mWebView.loadUrl(url == null ? "" : url);
        return mWebView;
    }

    /**
     * 返回键：网页能后退时后退并返回true
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mWebView != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mWebView.goBack();
            }
            // Both the down and the up event are consumed, but only the up event goes back, so one
            // press steps back once.
            return true;
        }
        // False before the view exists or when there is no page to go back to, so the host handles
        // Back itself.
        return false;
    }
}
