/*
 * Hosts a web page in an XWebLayout, with a loading dialog and a JavaScript bridge back to native
 * code. onCreate sets a static XWebLayout flag, creates the dialog without showing it, and
 * registers the activity for the layout's init-complete callback. Only when onInitWebComplete
 * fires does it load the course URL, attach the client and register the bridge. The client shows
 * the dialog when loading starts and dismisses it when loading finishes. The dialog field is
 * shared by the client and onDestroy.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dy.sdk.R;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.download.CDownLoadActivity;
import com.dy.sdk.view.dialog.LoadingDialog;

import org.xwalk.core.JavascriptInterface;

public class CrossWalkActivity extends Activity implements XWebLayout.InitWebComplete {

    private String url = "http://esp.example/course";

    private XWebLayout xWebLayout;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static flag is set before setContentView inflates the XWebLayout. Being static, it
        // stays set for other XWebLayout instances in the process.
        XWebLayout.isMustDownCrossWalk=true;

        setContentView(R.layout.activity_cross_walk);


        // The dialog is only created here; the client's onLoadStarted shows it.
        initLoadDialog();

        xWebLayout = (XWebLayout) findViewById(R.id.xwalk);
        xWebLayout.setInitCompleteListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        xWebLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        xWebLayout.onPause();
    }

    /**
     * Dismisses the dialog before destroying the web layout and the activity.
     */
    @Override
    protected void onDestroy() {
        dismissLoadDialog();
        xWebLayout.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onInitWebComplete() {
        Log.e("CrossWalkActivity", "onInitComplete");

        // Loading waits for this callback instead of running in onCreate.
        xWebLayout.load(url, null);

        xWebLayout.setXWebLayoutClient(new MyCrossWalkClient());
        // Methods marked @JavascriptInterface on this object become callable from page script
        // under the name NativeJsInterface.
        xWebLayout.addJSInterface(new JsInterface(), "NativeJsInterface");
    }

    private void initLoadDialog() {
        // The null check means repeated calls create only one dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "数据加载中,请稍等...");
        }
    }

    private void dismissLoadDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the null check in onLoadStarted skip any later show after
            // the first finished load or after onDestroy.
            loadingDialog = null;
        }
    }



    private class JsInterface {

        @JavascriptInterface
        public void finish() {
            CrossWalkActivity.this.finish();
        }

        /**
         * Builds a fixed set of course extras and opens CDownLoadActivity with them.
         */
        @JavascriptInterface
        public void goCourseDynamic() {
            Bundle b = new Bundle();
            b.putInt("courseId", 0);
            b.putString("courseName", "xxx");
            b.putInt("pageNumber", 0);
            b.putInt("courseAuthorId", 2312);
            b.putBoolean("hasPurchased", true);

            Intent it = new Intent(CrossWalkActivity.this, CDownLoadActivity.class);
            it.putExtras(b);
            CrossWalkActivity.this.startActivity(it);
        }

    }

    private class MyCrossWalkClient extends XWebLayout.XWebLayoutClient {
        public MyCrossWalkClient() {
        }

        @Override
        public void onLoadFinished(View view, String url) {
            super.onLoadFinished(view, url);
            Log.e("TAG", "onLoadFinished");
            dismissLoadDialog();
        }

        @Override
        public void onLoadStarted(View view, String url) {
            super.onLoadStarted(view, url);
            Log.e("TAG", "onLoadStarted");
            // Shows the dialog only if it still exists and is not already showing.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void shouldOverrideUrlLoading(View view, String url) {
            super.shouldOverrideUrlLoading(view, url);
        }
    }

}
