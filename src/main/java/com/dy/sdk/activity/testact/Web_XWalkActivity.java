/*
 * Loads a fixed web page into an XWebLayout once the layout's init-complete callback fires, and
 * shows toasts for touch and long press on the layout. onCreate attaches both listeners and
 * registers itself for the callback. onInitWebComplete then starts the load, and onResume is
 * forwarded to the layout.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dy.sdk.R;
import com.dy.sdk.crosswalk.XWebLayout;
import com.dy.sdk.utils.CToastUtil;

public class Web_XWalkActivity extends Activity implements XWebLayout.InitWebComplete {

    private String url="http://www.baidu.com";

    private XWebLayout xWebLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_xwalk);

        xWebLayout= (XWebLayout) findViewById(R.id.xweblayout);
        xWebLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CToastUtil.toastLong(v.getContext(),"onTouch");
                // Returning false leaves the touch unconsumed, so the view's own handling,
                // including long-press detection, still runs.
                return false;
            }
        });

        xWebLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CToastUtil.toastLong(v.getContext(),"onLongClick");
                // Returning true marks the long press as handled.
                return true;
            }
        });

        xWebLayout.setInitCompleteListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        xWebLayout.onResume();
    }

    @Override
    public void onInitWebComplete() {
        // The page is loaded only after init completes, never directly from onCreate.
        xWebLayout.load(url, null);
    }
}
