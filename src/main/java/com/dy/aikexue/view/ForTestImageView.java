/*
 * Turns an image view on an about screen into a hidden switch for test settings. Every touch goes
 * to a GestureDetector, and each double tap asks a registered ShowCallBack to show or hide the
 * test buttons, alternating between the two. The view is also the click listener for those
 * buttons. One button opens TestPlayActivity. The others set BaseApp.keyPrefix, then the hosting
 * AboutActivity marks the choice, MainActivity's network receiver refreshes and the user's token
 * is marked overdue.
 */
package com.dy.aikexue.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.AboutActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.activity.TestPlayActivity;
import com.dy.aikexue.model.UserModel;

/**
 * 为空区域 隐藏出不同环境切换按钮
 */

public class ForTestImageView extends AppCompatImageView implements View.OnClickListener {

    GestureDetector mGestureDetector;
    /**
     * Set from the constructor's context, so the view must be inflated in an AboutActivity; any
     * other context throws ClassCastException at construction.
     */
    AboutActivity activity;
    /**
     * Receives the show/hide toggles; while it is null, double taps change nothing.
     */
    public ShowCallBack showCallBack;

    public ForTestImageView(Context context) {
        super(context);
        initGesture(context);
    }

    public ForTestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public ForTestImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture(context);
    }

    public interface ShowCallBack {
        void onShowTestBtn(boolean show);

    }

    /**
     * Returns true for every event so the detector gets the whole down-up sequence it needs to see
     * a double tap; the base class's own touch and click handling never runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void initGesture(Context context) {
        activity = (AboutActivity) context;

        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            // Starts true, so the first double tap shows the buttons, the second hides them, and
            // so on.
            private boolean show = true;

            @Override
            public void onLongPress(MotionEvent e) {
                BaseApp.mlog("long", "-----");
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                BaseApp.mlog("onDoubleTap", "-----");
                if (showCallBack != null) {
                    showCallBack.onShowTestBtn(show);
                    show = !show;
                }
                return super.onDoubleTap(e);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The play button returns early and skips the prefix selection, refresh and token steps;
        // an id not listed here falls through with keyPrefix unchanged and still runs those steps.
        switch (view.getId()) {
            case R.id.btn_play_test:
                BaseApp.mlog("-----", "-------------------------------点击了play");
                System.out.println("-------------------------------点击了play");

                activity.startActivity(new Intent(activity, TestPlayActivity.class));
                return;
            case R.id.dev_btn:
                BaseApp.keyPrefix = "dev_";
                break;
            case R.id.chk_btn:
                BaseApp.keyPrefix = "chk_";
                break;
            case R.id.chk2_btn:
                BaseApp.keyPrefix = "chk2_";
                break;
            case R.id.normal_btn:
                BaseApp.keyPrefix = "normal_";
                break;
        }
        // Runs after the switch so the activity, the refresh and the token reset all see the newly
        // chosen prefix.
        activity.selectTestBtn(BaseApp.keyPrefix);
        //刷新状态
        MainActivity.activity.netStatusReceiver.refreshData();
        CleanUsrData();
    }

    private void CleanUsrData() {
        UserModel.getInstance().markTokenIsOverdue();
    }
}
