package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.os.Bundle;

import com.dy.sdk.R;
import com.dy.sdk.crosswalk.XWebLayout;

/**
 * Test screen: the cross-walk page with no engine download, so the web layout uses the system WebView unless the
 * engine is there already.
 */
public class NoDownCrossWalkActivity extends Activity implements XWebLayout.InitWebComplete {
    private XWebLayout xWebLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XWebLayout.isMustDownCrossWalk = false;
        setContentView(R.layout.activity_cross_walk);
        xWebLayout = (XWebLayout) findViewById(R.id.xwalk);
        xWebLayout.setInitCompleteListener(this);
    }

    @Override
    public void onInitWebComplete() {
        xWebLayout.load("http://esp.example/course", null);
    }
}
