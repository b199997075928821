/*
 * Displays a notice page in a WebView, using the URL passed in the fragment arguments under "url".
 * init reads the argument and calls initView only if that succeeds. initView enables JavaScript
 * and zoom, starts the load, and installs a client that keeps navigation inside the same view and
 * switches between loading, content and error states. The WebView is paused and resumed with the
 * fragment and torn down in onDestroyView, which nulls the field so that the lifecycle null checks
 * skip it afterwards.
 */
package com.dy.aikexue.src.module.user.notice.fragment;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.src.R;

public class NoticeDetailFragment extends BaseFragment {
    private static final String URL_KEY = "url";
    String url = "";
    WebView webViewDetail;

    @Override
    protected void init() {
        try {
            // If getArguments returns null this call throws, and the catch resets url and returns
            // before initView, so webViewDetail stays null for the rest of the fragment's life.
            url = getArguments().getString(URL_KEY);
        } catch (Exception ex) {
            Log.e("url:", url);
            url = "";
            return;
        }
        initView();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fram_notice_detail;
    }

    void initView() {
        webViewDetail = (WebView) findViewById(R.id.rcp_note_detail_webv);
        WebSettings webSettings = webViewDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        try {
            webViewDetail.loadUrl(url);
        } catch (Exception ex) {

        }
        webViewDetail.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each requested URL in this same view and returning true keeps link
                // navigation inside the fragment instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The WebView is hidden while a page loads and shown again in onPageFinished, so
                // the user sees the loading indicator rather than a half-rendered page.
                webViewDetail.setVisibility(View.GONE);
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewDetail.setVisibility(View.VISIBLE);
                hideLoadingDialog();
                showContent();
            }

            // This overload is only called on API 23 and above. When the main document fails, it
            // clears the loading dialog and switches to the error state.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    hideLoadingDialog();
                    showError();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webViewDetail != null) {
                webViewDetail.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (webViewDetail != null) {
                webViewDetail.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            if (webViewDetail != null) {
                // Teardown runs before super.onDestroyView, and destroy() comes last because a
                // WebView must not be used after it is destroyed.
                webViewDetail.clearCache(true);
                webViewDetail.clearHistory();
                webViewDetail.removeAllViews();
                webViewDetail.setVisibility(View.GONE);
                webViewDetail.removeAllViews();
                webViewDetail.destroy();
                webViewDetail = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
}
