/*
 * Hosts one web engine inside a FrameLayout: either a Crosswalk XWalkView backed by a downloaded
 * native library, or the built-in CWebView fallback. The choice depends on the static
 * isMustDownCrossWalk flag and on whether the library is already on disk. The Crosswalk path
 * downloads a zip through CDownLoad, unzips it into the app's private libs/<ABI> folder and loads
 * the .so. It then waits for XWalkActivityDelegate to report completion before setting
 * isCompleteEnv. Download and unzip failures fall back to CWebView, while a failed library load
 * starts the download again when the flag is set. Callers forward lifecycle events and use load,
 * addJSInterface and navigation, which route to whichever view exists.
 */
package com.dy.sdk.crosswalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.view.dialog.LoadingDialog;

import java.io.File;

import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;
import org.xwalk.core.XWalkActivityDelegate;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * 通用 网页 布局封装
 */
public class XWebLayout extends FrameLayout {
    /**
     * Read in the constructor and in load_Init, so it must be set before the layout is
     * constructed; when false the constructor uses CWebView even if Crosswalk is already on disk.
     */
    public static boolean isMustDownCrossWalk = false;

    /**
     * Last URL passed to load; the Crosswalk client compares navigations against it when link
     * clicks are disabled.
     */
    private String url;
    /**
     * Sent with the URL to XWalkView.load; the CWebView path ignores it.
     */
    private String xWalkContent;

    /**
     * Set only by the delegate's completion runnable; most Crosswalk calls are skipped while it is
     * false.
     */
    private boolean isCompleteEnv = false;
    /**
     * Created lazily by initLoadingDialog and set to null by dismissLoading, so each download
     * shows a new dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept so onDestroy can unregister the callback that loadCrosswalk registered.
     */
    private CDownLoad.DownCallBack downCallBack;

    /**
     * ---------------- 新款内核 xWalkView -----------------
     */
    private XWalkView2 xWalkView;
    /**
     * Created in initCrossWalkEnv once the native library has loaded; its completion runnable
     * flips isCompleteEnv.
     */
    private XWalkActivityDelegate mActivityDelegate;
    /**
     * Held as Object and cast to XWebLayoutClient wherever it is used; setClient installs the
     * Crosswalk client only when that cast holds.
     */
    private Object viewClient;
    /**
     * When false, the Crosswalk client blocks navigation to any URL other than the one passed to
     * load.
     */
    private boolean isCanClickLink = true;

    /**
     * -------------- 旧款内核 webView -----------------------
     */
    private CWebView webView;

    /**
     * 回调外部监听触屏事件
     */
    private OnTouchListener onTouchListener;

    /**
     * JS 交互对象 和 名称
     */
    private Object jsObj;
    private String jsObjName;

    /**
     * Notified once the active engine is ready: at once for CWebView, or after the delegate
     * completes for Crosswalk.
     */
    private InitWebComplete initWebComplete;

    private Context context;

    private final String loadingText = "正在初始化环境，请稍后...";

    /**
     * Empty default methods let callers override only the events they need; the Crosswalk client
     * passes its XWalkView as the view argument.
     */
    public static class XWebLayoutClient {
        public void shouldOverrideUrlLoading(View view, String url) {
        }

        public void onLoadStarted(View view, String url) {
        }

        public void onLoadFinished(View view, String url) {
        }
    }

    /**
     * Forwards Crosswalk resource events to the caller's XWebLayoutClient.
     */
    private class XWalkClient extends XWalkResourceClient {

        public XWalkClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            ((XWebLayoutClient) viewClient).onLoadFinished(view, url);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
            ((XWebLayoutClient) viewClient).onLoadStarted(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            boolean isStop;
            // Returning true stops the navigation without notifying the caller; e.g. with links
            // disabled after load("a"), a click to "b" is blocked while reloading "a" still goes
            // through.
            if (!isCanClickLink && !XWebLayout.this.url.equals(url)) {
                isStop = true;
            } else {
                ((XWebLayoutClient) viewClient).shouldOverrideUrlLoading(view, url);
                isStop = super.shouldOverrideUrlLoading(view, url);
            }
            return isStop;
        }
    }

    /**
     * Touches go to the listener from setOnTouchListener before normal handling; the listener's
     * return value is ignored, so it can observe touches but not consume them.
     */
    public class XWalkView2 extends XWalkView {
        public XWalkView2(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (onTouchListener != null) {
                onTouchListener.onTouch(this, event);
            }
            return super.onTouchEvent(event);
        }
    }

    public XWebLayout(Context context) {
        this(context, null);
    }

    /**
     * Library present and download required loads it directly; download required but library
     * missing calls loadCrosswalk, which leaves the layout empty until the download ends;
     * otherwise CWebView is created at once.
     */
    public XWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (CrossWalkUtil.haveCrossWalk(context) && isMustDownCrossWalk) {
            this.load_Init(lp, false);
        } else {
            if (isMustDownCrossWalk) {
                this.loadCrosswalk(context, lp);
            } else {
                initWebView(lp);
            }
        }
    }

    private void initLoadingDialog() {
        if (loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.context, loadingText);
        }
    }

    /**
     * The dialog is released only while it is showing; otherwise the same instance stays for
     * reuse.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    protected void isDownXWalk(boolean isMustDownXWalk) {
    }

    /**
     * isDown is true only when this is reached from a finished download in loadCrosswalk.
     */
    protected void load_Init(LayoutParams lp, boolean isDown) {
        String soPath = CrossWalkUtil.getSoPath(context);
        try {
            CrossWalkUtil.loadSoFile(soPath, context);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("xweblayout", "load so 出错");
            // A failed load deletes both the zip and the .so, so the next attempt starts from a
            // fresh download instead of reusing the same files.
            String zipPath = getXWalkZipPath(context);
            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            File file = new File(soPath);
            if (file.exists()) {
                file.delete();
            }
            // With the flag set the download restarts; otherwise the layout falls back to
            // CWebView.
            if (isMustDownCrossWalk) {
                this.loadCrosswalk(context, lp);
                return;
            }
            initWebView(lp);
            return;
        }
        // Closes the dialog a download may have opened, before the Crosswalk view is added.
        dismissLoading();
        this.xWalkView = new XWalkView2(context);
        this.addView(xWalkView, lp);
        this.initCrossWalkEnv(context);
        // After a download the delegate is created later than on the constructor path, so it is
        // resumed here instead of waiting for the host's next onResume.
        if (isDown && mActivityDelegate != null) {
            mActivityDelegate.onResume();
        }
        Log.e("xwalk version", "" + xWalkView.getXWalkVersion());
    }

    /**
     * The chrome client cast requires the context to be an Activity. From the constructor
     * initWebComplete is still null here, which is why setInitCompleteListener fires at once for
     * this engine.
     */
    protected void initWebView(LayoutParams lp) {
        webView = new CWebView(context);
        this.addView(webView, lp);
        CWebView.CWebChromeClient webChromeClient = new CWebView.CWebChromeClient((Activity) context, null);
        webView.setWebChromeClient(webChromeClient);
        if (initWebComplete != null) {
            initWebComplete.onInitWebComplete();
        }
    }

    /**
     * The delegate takes the context as an Activity. On cancel it only shows a toast, leaving
     * isCompleteEnv false so Crosswalk calls stay skipped; on completion it marks the environment
     * ready and notifies the listener.
     */
    protected void initCrossWalkEnv(Context activity) {
        Runnable cancelCommand = new Runnable() {

            @Override
            public void run() {
                CToastUtil.toastLong(context, "初始化环境失败");
            }
        };
        Runnable completeCommand = new Runnable() {

            @Override
            public void run() {
                Log.e("XWebLayout", "init Delegate OK");
                isCompleteEnv = true;
                if (initWebComplete != null) {
                    initWebComplete.onInitWebComplete();
                }
            }
        };

        this.mActivityDelegate = new XWalkActivityDelegate((Activity) activity, cancelCommand, completeCommand);
    }

    public void setInitCompleteListener(InitWebComplete initWebComplete) {
        this.initWebComplete = initWebComplete;
        // Only the CWebView path is ready synchronously, so the listener is called here; Crosswalk
        // readiness is reported later by completeCommand.
        if (webView != null) {
            this.initWebComplete.onInitWebComplete();
        }
    }

    public interface InitWebComplete {
        void onInitWebComplete();
    }

    /**
     * Prefers the Crosswalk view; returns null while a download is still running, since neither
     * view exists yet.
     */
    public View getInstance() {
        if (this.xWalkView != null) {
            return this.xWalkView;
        } else if (this.webView != null) {
            return this.webView;
        } else {
            return null;
        }
    }

    /**
     * 加载新款内核，并且自动下载
     *
     * @param context
     */
    protected void loadCrosswalk(final Context context, final LayoutParams lp) {
        // The dialog stays up until load_Init succeeds or a failure path falls back to CWebView.
        this.initLoadingDialog();
        this.loadingDialog.show();
        final String zipPath = getXWalkZipPath(context);
        Log.e("XWebLayout", "开始下载zip -- zipPath--" + zipPath);
        CDownLoad.DownCallBack subCallBack = new CDownLoad.DownCallBack() {

            @Override
            public void onError(DlmC dlmC, String downId, Throwable t) {
                // The callback removes itself on error and before unzipping, so later downloads do
                // not call back into this layout.
                CDownLoad.getInstance(context).removeDownCallBack(this);
                (((Activity) context)).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Adding a view must happen on the UI thread, hence the post; the error
                        // itself is only logged.
                        initWebView(lp);
                        dismissLoading();
                        Log.e("XWebLayout", "初始化环境失败 -- " + t);
                    }
                });
            }

            @Override
            public void onProcess(DlmC dlmC, float speedKB, float progress) {
            }

            @Override
            public void onSuccess(String downId, String downUrl, String savePath, DlmC dlmC, HResp resp) {
                Log.e("XWebLayout", "下载zip完成地址 --" + savePath);
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        unzipAndInitCrossWalk();
                    }
                });
            }

            private void unzipAndInitCrossWalk() {
                CDownLoad.getInstance(context).removeDownCallBack(this);
                File file = new File(zipPath);
                File dir = context.getDir("libs", Context.MODE_PRIVATE);
                // Same libs/<ABI> folder getXWalkZipPath uses when storage is not mounted; e.g.
                // for ABI armeabi-v7a the target is <libs dir>/armeabi-v7a.
                File distFile = new File(dir.getAbsolutePath() + File.separator + Build.CPU_ABI);
                if (!distFile.exists()) {
                    distFile.mkdirs();
                }
                String folder = distFile.getAbsolutePath();
                try {
                    CFileTool.upZipFile(file, folder);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes any .so already extracted, so a partly unpacked library is not
                    // loaded on a later run.
                    String soFilePath = CrossWalkUtil.getSoPath(context);
                    File soFile = new File(soFilePath);
                    soFile.delete();
                    initWebView(lp);
                    dismissLoading();
                    Log.e("XWebLayout", "解压so文件出错");
                    return;
                }
                // 关闭loading; 加载驱动
                load_Init(lp, true);
                Log.e("XWebLayout", "加载so文件完成");
            }
        };
        // The callback is registered before downLoad starts so no result is missed.
        CDownLoad download = CDownLoad.getInstance(context);
        download.registerDownCallBack(subCallBack);
        this.downCallBack = subCallBack;
        download.downLoad(getXWalkDownUrl(context), zipPath, true);
    }

    /**
     * Prefetches the library without any view: if CrossWalkUtil reports it missing, downloads and
     * unzips to the same places loadCrosswalk uses, so a later layout can take the load_Init path.
     * Here the unzip runs on whatever thread delivers onSuccess, and failures are only logged.
     */
    public static void downCrossWalk(final Context context) {
        boolean result = CrossWalkUtil.haveCrossWalk(context);
        if (!result) { // 如果不存在
            final String zipPath = getXWalkZipPath(context);
            CDownLoad.DownCallBack subCallBack = new CDownLoad.DownCallBack() {

                @Override
                public void onError(DlmC dlmC, String downId, Throwable t) {
                    CDownLoad.getInstance(context).removeDownCallBack(this);
                    Log.e("XWebLayout", "初始化环境失败 -- " + t);
                }

                @Override
                public void onProcess(DlmC dlmC, float speedKB, float progress) {
                }

                @Override
                public void onSuccess(String downId, String downUrl, String savePath, DlmC dlmC, HResp resp) {
                    Log.e("XWebLayout", "下载zip完成地址 --" + savePath);
                    unzipAndInitCrossWalk();
                }

                private void unzipAndInitCrossWalk() {
                    CDownLoad.getInstance(context).removeDownCallBack(this);
                    File file = new File(zipPath);
                    File dir = context.getDir("libs", Context.MODE_PRIVATE);
                    File distFile = new File(dir.getAbsolutePath() + File.separator + Build.CPU_ABI);
                    if (!distFile.exists()) {
                        distFile.mkdirs();
                    }
                    String folder = distFile.getAbsolutePath();
                    try {
                        CFileTool.upZipFile(file, folder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String soFilePath = CrossWalkUtil.getSoPath(context);
                        File soFile = new File(soFilePath);
                        soFile.delete();
                        Log.e("XWebLayout", "解压so文件出错");
                        return;
                    }
                    Log.e("XWebLayout", "加载so文件完成");
                }
            };
            CDownLoad download = CDownLoad.getInstance(context);
            download.registerDownCallBack(subCallBack);
            download.downLoad(getXWalkDownUrl(context), zipPath, true);
        }
    }

    /**
     * The URL is built only from Build.CPU_ABI; e.g. armeabi-v7a gives
     * .../os/armeabi-v7a/libxwalkcore.zip.
     */
    public static String getXWalkDownUrl(Context context) {
        CTools.getVersionCode(context);
        return "http://downloads.example/os/" + Build.CPU_ABI + "/libxwalkcore.zip";
    }

    public static String getXWalkZipPath(Context context) {
        // When external storage is mounted the zip goes to the internal cache dir; otherwise into
        // libs/<ABI>, which is created if missing.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        String zipPath;
        if (sdCardExist) {
            zipPath = context.getCacheDir().getPath() + File.separator + "libxwalkcore.zip";
        } else {
            File dir = context.getDir("libs", Context.MODE_PRIVATE);
            File distFile = new File(dir.getAbsolutePath() + File.separator + Build.CPU_ABI);
            if (!distFile.exists()) {
                distFile.mkdirs();
            }
            zipPath = distFile.getAbsolutePath() + File.separator + "libxwalkcore.zip";
        }
        return zipPath;
    }

    /**
     * URL and content are stored even when no view can take them; before isCompleteEnv the
     * Crosswalk path loads nothing, and nothing here replays the call later.
     */
    public void load(String url, String content) {
        this.url = url;
        this.xWalkContent = content;
        if (webView != null) {
            this.webView.load(this.url);
        } else if (isCompleteEnv && xWalkView != null && isCompleteEnv) {
            xWalkView.load(this.url, xWalkContent);
        }
    }

    public void addJSInterface(Object jsObj, String jsObjName) {
        // A null object or a null or empty name is ignored; Crosswalk binding also needs
        // isCompleteEnv, so register after the init listener fires.
        if (jsObj == null || jsObjName == null || "".equals(jsObjName)) {
            return;
        }
        this.jsObj = jsObj;
        this.jsObjName = jsObjName;
        if (webView != null) {
            this.webView.bindJavaScript(this.jsObj, this.jsObjName);
        } else if (xWalkView != null && isCompleteEnv) {
            this.xWalkView.addJavascriptInterface(this.jsObj, this.jsObjName);
        }
    }

    /**
     * Stays false when no engine is ready, including during a download or before delegate
     * completion.
     */
    public boolean canGoBack() {
        boolean isCanGoBack = false;
        if (webView != null) {
            if (webView.canGoBack()) {
                isCanGoBack = true;
            } else {
                isCanGoBack = false;
            }
        } else if (xWalkView != null && isCompleteEnv) {
            if (xWalkView.getNavigationHistory().canGoBack()) {
                isCanGoBack = true;
            } else {
                isCanGoBack = false;
            }
        }
        return isCanGoBack;
    }

    public void goBack() {
        // Moves back one history entry in whichever engine can go back; at the start of history
        // nothing happens.
        if (this.webView != null && webView.canGoBack()) {
            this.webView.goBack();
        } else if (this.xWalkView != null && xWalkView.getNavigationHistory().canGoBack()) {
            xWalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        }
    }

    public void onResume() {
        // The delegate is resumed whenever it exists, even before isCompleteEnv, because its
        // completion runnable is what sets that flag; the Crosswalk view is shown only after
        // completion.
        if (this.mActivityDelegate != null) {
            this.mActivityDelegate.onResume();
        }
        if (this.xWalkView != null && isCompleteEnv) {
            xWalkView.onShow();
        }
        if (webView != null) {
            this.webView.onResume();
        }
    }

    public void onPause() {
        if (this.xWalkView != null && isCompleteEnv) {
            xWalkView.onHide();
        }
        if (webView != null) {
            this.webView.onPause();
        }
    }

    public void onDestroy() {
        // Unregisters a pending download first so a result arriving after destruction does not
        // reach this layout.
        if (downCallBack != null) {
            CDownLoad.getInstance(context).removeDownCallBack(downCallBack);
            downCallBack = null;
        }
        if (this.xWalkView != null && isCompleteEnv) {
            xWalkView.onDestroy();
        }
        if (webView != null) {
            this.webView.destroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to Crosswalk only; the CWebView path receives nothing here.
        if (this.xWalkView != null && isCompleteEnv) {
            xWalkView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (this.xWalkView != null && isCompleteEnv) {
            xWalkView.onNewIntent(intent);
        }
    }

    /**
     * 设置 旧版内核 chromeClient
     *
     * @param chromeClient
     */
    public void setChromeClient(WebChromeClient chromeClient) {
        if (webView != null) {
            this.webView.setChromeClient(chromeClient);
        }
    }

    public void setXWebLayoutClient(XWebLayoutClient viewClient) {
        // Link clicks are allowed by default.
        this.setXWebLayoutClient(viewClient, true);
	}

	public void setXWebLayoutClient(XWebLayoutClient viewClient, boolean isCanClickLink){
		this.viewClient = viewClient;
        this.isCanClickLink = isCanClickLink;
        setClient();
	}

	/* 设置Client */
    private void setClient() {
        // Applies the stored client to the current engine; during a Crosswalk download neither
        // view exists and nothing is installed. For CWebView a missing client becomes null, while
        // for Crosswalk the previous resource client is left in place.
        if (webView != null) {
            if (viewClient instanceof XWebLayoutClient) {
                webView.setViewClient((XWebLayoutClient) viewClient, null, isCanClickLink);
            } else {
                webView.setViewClient(null, null, isCanClickLink);
            }
        } else if (this.xWalkView != null) {
            if (viewClient instanceof XWebLayoutClient) {
                this.xWalkView.setResourceClient(new XWalkClient(xWalkView));
            }
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
        // Kept in a field because XWalkView2 forwards touches itself; CWebView gets the listener
        // directly.
        this.onTouchListener = onTouchListener;
        if (webView != null) {
            webView.setOnTouchListener(onTouchListener);
        }
    }
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
    	// Passed on only to an engine view that already exists; during a download only the layout
    	// itself gets it.
    	super.setOnLongClickListener(l);
    	if (webView != null) {
            webView.setOnLongClickListener(l);
        } else if (xWalkView != null) {
        	xWalkView.setOnLongClickListener(l);
        }
    }
}
