/*
 * Shows a full-screen panel that slides in from below and lets the user send a web link to one of
 * four social platforms through the Umeng share SDK. Callers start it through shareUrl, whose
 * extras are read once in onCreate and turned into a UMWeb only when a platform tile is tapped.
 * The panel slides in 200 ms after the first resume. Tapping outside, pressing back, or a finished
 * or cancelled share all go through the root view's click, which slides the panel out and finishes
 * once the animation ends. Share results come back through ShareCallBack, and onActivityResult
 * forwards to the SDK so those results can arrive.
 */
package com.dy.aikexue.src.module.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.aldeza.anim.AnimatorAction;
import com.aldeza.anim.AnimatorHelper;
import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.src.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class SelectShareActivity extends BaseActivity implements View.OnClickListener {
    private static final String VALUE_TYPE = "type";// 类型，需要设置type (推荐使用静态方法shareUrl, 可以降低错误)
    private static final String VALUE_TITLE = "title";// 分享的内容标题, 可为空
    private static final String VALUE_DES = "des";// 分享的内容备注, 可为空
    private static final String VALUE_THUMB_URL = "thumbUrl";//分享的内容缩略图地址, 可为空
    private static final String VALUE_THUMB_ID = "thumbId";// 分享的内容缩略图资源id, 可为空(优先于thumbUrl)
    private static final String VALUE_URL = "url";//需要分享的url

    /**
     * Variant with a drawable resource thumbnail; setShareData checks a positive id before
     * thumbUrl, so this image always wins. The type extra is set to TYPE_URL so that setShareData
     * attaches the link at all.
     */
    public static void shareUrl(Context ctx, String url, String title, String des, int thumbId) {
        Intent intent = new Intent(ctx, SelectShareActivity.class);
        intent.putExtra(VALUE_URL, url);
        intent.putExtra(VALUE_TITLE, title);
        intent.putExtra(VALUE_DES, des);
        intent.putExtra(VALUE_THUMB_ID, thumbId);
        intent.putExtra(VALUE_TYPE, TYPE_URL);
        ctx.startActivity(intent);
    }

    /**
     * Variant with a remote thumbnail; no thumb id extra is put, so getJumpData reads the -1
     * default and the url is used whenever it is non-empty.
     */
    public static void shareUrl(Context ctx, String url, String title, String des, String thumbUrl) {
        Intent intent = new Intent(ctx, SelectShareActivity.class);
        intent.putExtra(VALUE_URL, url);
        intent.putExtra(VALUE_TITLE, title);
        intent.putExtra(VALUE_DES, des);
        intent.putExtra(VALUE_THUMB_URL, thumbUrl);
        intent.putExtra(VALUE_TYPE, TYPE_URL);
        ctx.startActivity(intent);
    }

    private String mTitle;
    private String mDes;
    private String mThumbUrl;
    private int mThumbId;
    private int mType;
    private String mUrl;


    /**
     * The four platform tiles, in the order onClick checks them: WeChat, WeChat Moments, Sina
     * Weibo, QQ.
     */
    private View mLayout1, mLayout2, mLayout3, mLayout4;
    private View mRootView;
    /**
     * The panel moved by inSelectLayout and outSelectLayout; the root view around it acts as the
     * tap-outside area.
     */
    private View mSelectLayout;

    public static final int TYPE_URL = 1;//分享Url类型


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fade transition for this activity's entry; finish sets the same pair for the exit.
        overridePendingTransition(R.anim.common_anim_from_alpha, R.anim.common_anim_to_alpha);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_select_share);
        getJumpData();
        initView();
        initListener();
    }

    private void getJumpData() {
        mUrl = getIntent().getStringExtra(VALUE_URL);
        mTitle = getIntent().getStringExtra(VALUE_TITLE);
        mDes = getIntent().getStringExtra(VALUE_DES);
        mThumbUrl = getIntent().getStringExtra(VALUE_THUMB_URL);
        // The -1 defaults mean absent: setShareData only uses a thumb id above 0, and any type
        // other than TYPE_URL attaches no media.
        mThumbId = getIntent().getIntExtra(VALUE_THUMB_ID, -1);
        mType = getIntent().getIntExtra(VALUE_TYPE, -1);
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    private boolean mIsFirstResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume schedules the slide-in, so coming back from a share app, which
        // pauses and resumes this activity, does not replay it.
        if (mIsFirstResume) {
            mIsFirstResume = false;
            mHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    private void initView() {
        mSelectLayout = findViewById(R.id.selectLayout);
        mLayout1 = findViewById(R.id.layout1);
        mLayout2 = findViewById(R.id.layout2);
        mLayout3 = findViewById(R.id.layout3);
        mLayout4 = findViewById(R.id.layout4);
        mRootView = findViewById(R.id.rootView);
    }

    private void initListener() {
        mLayout1.setOnClickListener(this);
        mLayout2.setOnClickListener(this);
        mLayout3.setOnClickListener(this);
        mLayout4.setOnClickListener(this);
        mRootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap that misses the tiles lands on the root view and dismisses the panel; the back key
        // and the share callbacks reuse this same path.
        if (id == R.id.rootView) {
            outSelectLayout();
            return;
        }
        try {
            if (id == R.id.layout1) {
                if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showSnackBarShort(getString(R.string.rcp_share_first_install_wx));
                } else {
                    share(SHARE_MEDIA.WEIXIN);
                }
            } else if (id == R.id.layout2) {
                // Moments is reached through the WeChat client, so the install check is still for
                // WEIXIN.
                if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showSnackBarShort(getString(R.string.rcp_share_first_install_wx));
                } else {
                    share(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            } else if (id == R.id.layout3) {
                // Weibo is shared without an install check.
                share(SHARE_MEDIA.SINA);
            } else if (id == R.id.layout4) {
                if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
                    showSnackBarShort(getString(R.string.rcp_share_first_install_qq));
                } else {
                    share(SHARE_MEDIA.QQ);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showSnackBarShort(getString(R.string.rcp_share_load_platform_ifno_error));
        }
    }


    private void share(SHARE_MEDIA shareMedia) {
        // The platform is set first, then setShareData attaches the media and the callback is
        // added before share() hands off to the SDK.
        ShareAction sh = new ShareAction(this).setPlatform(shareMedia);
        setShareData(sh)
                .setCallback(new ShareCallBack())
                .share();
    }

    private ShareAction setShareData(ShareAction shareAction) {
        if (mType == TYPE_URL) {
            // Null extras are replaced with empty strings before they reach the SDK.
            UMWeb web = new UMWeb(mUrl == null ? "" : mUrl);
            web.setDescription(mDes == null ? "" : mDes);
            web.setTitle(mTitle == null ? "" : mTitle);
            UMImage image = null;
            // The resource id takes priority. For example, thumbId 5 together with a thumbUrl uses
            // the resource, while thumbId -1 and an empty thumbUrl leave the link without a
            // thumbnail.
            if (mThumbId > 0) {
                image = new UMImage(this, mThumbId);
            } else if (!TextUtils.isEmpty(mThumbUrl)) {
                image = new UMImage(this, mThumbUrl);
            }
            if (image != null) {
                web.setThumb(image);
            }
            shareAction.withMedia(web);
        }
        return shareAction;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SDK receive results from platforms that answer through an activity result;
        // those results reach ShareCallBack.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    // 0: 显示分享面板, 1: 关闭分享面板
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 goes through the root view's click rather than calling outSelectLayout
            // directly, so the mIsRunOut guard and any change to the dismiss path apply to it too.
            switch (msg.what) {
                case 1: {
                    mRootView.performClick();
                    break;
                }
                case 0: {
                    inSelectLayout();
                    break;
                }
            }

        }
    };

    private void inSelectLayout() {
        // The panel starts 60 dp below its resting place and rises to offset 0 over 400 ms;
        // outSelectLayout runs the reverse.
        int h = ScreenUtil.dip2px(this, 60);
        mSelectLayout.setVisibility(View.VISIBLE);
        AnimatorHelper.build()
                .moveToY(mSelectLayout, h, 0, 400)
                .start();
    }


    /**
     * Set on the first dismiss and never reset, so repeated taps, back presses or a delayed close
     * message start only one exit animation and one finish.
     */
    private boolean mIsRunOut;

    private void outSelectLayout() {
        if (!mIsRunOut) {
            mIsRunOut = true;
            int h = ScreenUtil.dip2px(this, 60);
            AnimatorAction ani = AnimatorHelper.build()
                    .moveToY(mSelectLayout, 0, h, 400);
            ani.setAnimatorListener(new FinishAnimatorListener());
            ani.start();
        }
    }

    /**
     * Finishing is deferred until the slide-out ends; finishing right away would close the
     * activity before the panel visibly leaves.
     */
    class FinishAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default exit transition.
        overridePendingTransition(R.anim.common_anim_from_alpha, R.anim.common_anim_to_alpha);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into the animated dismiss instead of the default immediate
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mRootView.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the UMShareAPI.get(this) calls made while the activity was alive.
        UMShareAPI.get(this).release();
    }

    class ShareCallBack implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showSnackBarShort(getString(R.string.rcp_share_success_share));
            // The close is delayed 200 ms so the success snackbar is on screen briefly before the
            // panel slides away.
            mHandler.sendEmptyMessageDelayed(1, 200);

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Errors leave the panel open, so the user can pick another platform.
            showSnackBarShort(t.getMessage());
            t.printStackTrace();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel closes the panel the same way a success does, but shows no message.
            mHandler.sendEmptyMessageDelayed(1, 200);
        }
    }


}
