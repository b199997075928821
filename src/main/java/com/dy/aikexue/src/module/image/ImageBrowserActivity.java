/*
 * Full-screen image viewer: the launching intent carries image URLs and a start index, which go
 * into the two bound fields, then to ImagePagerAdapter and a ViewPager. A page's button passes
 * that page's URL to ImageSaveUtil, and the outcome comes back through mOnSaveComplete as a
 * snackbar.
 */
package com.dy.aikexue.src.module.image;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.util.SnackbarUtil;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.util.ImageSaveUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity {

    /**
     * Bound under the same key that getJumpIntent writes.
     */
    @BundleBind("images")
    private List<String> mImageUrlList = new ArrayList<>();
    @BundleBind("postion")
    private int mPostion = 0;

    private ViewPager mViewPager;
    private ImagePagerAdapter mPagerAdapter;

    private ImageSaveUtil.OnSaveComplete mOnSaveComplete = new ImageSaveUtil.OnSaveComplete() {
        @Override
        public void saveError() {
            SnackbarUtil.showShort(getWindow().getDecorView(), "保存失败，请稍后再试");
        }

        @Override
        public void saveSuccess() {
            SnackbarUtil.showShort(getWindow().getDecorView(), "保存成功");
        }
    };

    /**
     * 获取跳转Intent
     *
     * @param images  图片链接
     * @param postion 默认打开位置
     */
    public static Intent getJumpIntent(Context context, List<String> images, int postion) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        // images must really be an ArrayList, or this cast throws ClassCastException.
        intent.putStringArrayListExtra("images", (ArrayList<String>) images);
        intent.putExtra("postion", postion);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because a title-less window has to be requested before
        // content is set; below KitKat the title and status bar stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.akx_activity_image_browser);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.image_pager);
        mPagerAdapter = new ImagePagerAdapter(this, mImageUrlList);
        mPagerAdapter.setOnItemClick(new ImagePagerAdapter.OnItemClick() {
            @Override
            public void onClick(String url) {
                ImageSaveUtil.saveExamImage(getApplicationContext(), url.trim(), mOnSaveComplete);
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        // Jumps only to an index inside the list: with three images an index of 3 fails 3 <= 2 and
        // the pager stays on page 0; an empty list also skips the jump, since 0 <= -1 fails.
        if (mPostion <= mImageUrlList.size() - 1) {
            mViewPager.setCurrentItem(mPostion);
        }
    }

}
