/*
 * Plays one video full-screen in a CVideoView, from either a path or URL, or a file id and token.
 * The two getStartIntent builders set the extras. onCreate lets the window lay out under the
 * status bar, adds listeners, reads the extras and starts playback, in that order. Tapping the
 * video toggles the title bar and the bottom controls together with full-screen mode. Pausing the
 * activity pauses the video, back and destroy stop it, and a playback error shows a toast.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.listener.ObserverTree;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.view.CVideoView;

/**
 * CPlayVideoActivity 用于视频播放
 */

public class CPlayVideoActivity extends CollectActionActivity implements ObserverTree.VideoCompleteListener, View.OnClickListener, CVideoView.ScreenClickListener {

    private CVideoView cVideoView;
    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout lin_title_bar;
    private String mediaPath;
    private String fid;
    private String token;
    /**
     * Picks playFid over play; it is true only when the fid builder was used.
     */
    private boolean isFidFile;
    private String title;

    /**
     * 用于播放本地或者网络视频
     */
    public static Intent getStartIntent(Activity activity, String videoPath, String title) {
        Intent i = new Intent(activity, CPlayVideoActivity.class);
        i.putExtra("Path", videoPath);
        i.putExtra("Title", title);
        return i;
    }

    /**
     * 用于按fid播放视频
     */
    public static Intent getStartIntent(Activity activity, String fid, String title, String fileToken) {
        Intent i = new Intent(activity, CPlayVideoActivity.class);
        // The fid builder leaves Path unset and sets IsFidFile, so play uses the fid and the
        // token.
        i.putExtra("Fid", fid);
        i.putExtra("Title", title);
        i.putExtra("Token", fileToken);
        i.putExtra("IsFidFile", true);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let content draw behind the status bar, and that is why onClickVideo pads
        // the title bar by the status bar height.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_cplay_video);
        // initViews must come before bindEvent, which adds listeners to those views, and initDatas
        // must come before play, which reads the extras it stores.
        initViews();
        bindEvent();
        initDatas();
        play();
    }

    @Override
    protected void setStatusBar() {
        // The translucent black status bar is applied only on Lollipop or later and when
        // Build.BRAND differs from the value checked here; otherwise the base implementation isn't
        // called at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !"HUAWEI".equals(Build.BRAND)) {
            super.setStatusBar(getResources().getColor(R.color.color_black_transparent));
        }
    }

    private void initViews() {
        cVideoView = (CVideoView) findViewById(R.id.cvideo_view);
        lin_title_bar = (LinearLayout) findViewById(R.id.lin_video_title_func);
        tv_title = (TextView) findViewById(R.id.tv_video_title);
        iv_back = (ImageView) findViewById(R.id.iv_video_back);
    }

    protected void bindEvent() {
        iv_back.setOnClickListener(this);
        cVideoView.setCompleteListener(this);
        cVideoView.setScreenClickListener(this);
    }

    void initDatas() {
        mediaPath = getIntent().getStringExtra("Path");
        title = getIntent().getStringExtra("Title");
        fid = getIntent().getStringExtra("Fid");
        token = getIntent().getStringExtra("Token");
        isFidFile = getIntent().getBooleanExtra("IsFidFile", false);
        tv_title.setText(title);
    }

    protected void play() {
        if (isFidFile) {
            cVideoView.playFid(fid, token);
        } else {
            cVideoView.play(mediaPath);
        }
        cVideoView.showOrHidFunction(false, false, false);
    }

    @Override
    protected void onPause() {
        // Pauses the video before the base onPause runs.
        cVideoView.pause(true, false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cVideoView.stop();
    }

    @Override
    public void videoComplete() {
    }


    @Override
    public void videoError() {
        CToastUtil.toastLong(getApplicationContext(), "视频播放失败，请稍后再试");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_video_back) {
            // Stops playback before finishing, and onDestroy stops it once more.
            cVideoView.stop();
            finish();
        }
    }

    @Override
    public void onClickVideo() {
        int statusBarHeight = StatusBarTool.getStatusBarHeight(this);
        int visible = lin_title_bar.getVisibility();
        // The title bar's visibility is the only state here: when it is visible, both bars hide
        // and the screen goes full; otherwise full screen ends and both bars show, with the title
        // bar padded down by the status bar height.
        if (visible == View.VISIBLE) {
            ScreenUtil.full(this, true);
            lin_title_bar.setVisibility(View.GONE);
            cVideoView.getBottomFunctionView().setVisibility(View.GONE);
        } else {
            ScreenUtil.full(this, false);
            lin_title_bar.setPadding(0, statusBarHeight, 0, 0);
            lin_title_bar.setVisibility(View.VISIBLE);
            cVideoView.getBottomFunctionView().setVisibility(View.VISIBLE);
        }

    }
}
