/*
 * A bottom panel lets the user take a photo or pick one from the gallery, then crops it square
 * with uCrop and returns the cropped image Uri to the caller. On the first resume, inLayout fades
 * the window background in and slides the option panel up. The camera and album options first
 * check permissions; if any are missing they request them, and onRequestPermissionsResult reopens
 * the same action once the grant is accepted. onActivityResult sends a captured or picked image to
 * cropImageUri and passes the crop outcome back through setResult. mPickFile links openCamera to
 * the capture result. Tapping the background or the third option runs outLayout, which reverses
 * the entrance animation and finishes when it ends.
 */
package com.dy.aikexue.csdk.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.aldeza.anim.AnimatorAction;
import com.aldeza.anim.AnimatorHelper;
import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.R;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.util.L;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.List;

public class SelectImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes for the two permission requests, told apart in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_PICTURES = 10;
    private static final int REQUEST_PERMISSIONS_SELECT = 11;
    /**
     * Codes for the activity results; crop results arrive under UCrop.REQUEST_CROP instead.
     */
    private static final int REQUEST_PICTURES = 12;
    private static final int REQUEST_CORP = 13;
    private static final int REQUEST_SELECT = 14;

    /**
     * Set in onCreate to the package name plus ".provider". On API 24+ openCamera passes it to
     * FileProvider.getUriForFile, which throws unless a provider with this authority is declared.
     */
    private static String AUTHORITY;
    /**
     * Makes the entrance animation run once, not again when returning from the camera, picker or
     * crop screen.
     */
    private boolean mIsFirstResume = true;

    /**
     * The camera needs storage plus camera access; the album (next field) needs storage only.
     */
    private String[] mPicturesPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private String[] mSelectPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private View mRootView;
    private View mTvLayout;
    private TextView mTvOne;
    private TextView mTvTwo;
    private TextView mTvThree;

    /**
     * Set while the exit animation runs so repeated taps do not start it twice; AnimationEndFinish
     * clears it.
     */
    private boolean mIsRunOut;
    /**
     * Written by openCamera and read in onActivityResult as both the crop source and target, so it
     * must survive until the capture returns.
     */
    private File mPickFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_select_image);
        AUTHORITY = getPackageName() + ".provider";

        initView();
        init();
        initListener();
    }

    private void initView() {
        mRootView = findViewById(R.id.rootView);
        mTvLayout = findViewById(R.id.tvLayout);
        mTvOne = findViewById(R.id.tvOne);
        mTvTwo = findViewById(R.id.tvTwo);
        mTvThree = findViewById(R.id.tvThree);
    }

    private void init() {
        // The window background starts fully transparent and the panel hidden; inLayout brings
        // both in, and onDestroy restores opacity.
        getWindow().getDecorView().getBackground().setAlpha(0);
        mTvLayout.setVisibility(View.GONE);
    }

    private void initListener() {
        mTvThree.setOnClickListener(v -> outLayout());
        mRootView.setOnClickListener(this);
        mTvOne.setOnClickListener(this);
        mTvTwo.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirstResume) {
            mIsFirstResume = false;
            // Later resumes skip this, so the panel is not animated in again after each result.
            new Handler().postDelayed(() -> inLayout(), 200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().getDecorView().getBackground().setAlpha(255);
    }

    private void inLayout() {
        // The background alpha goes 0→255 over 300 ms while the panel, made visible first, slides
        // over the same 300 ms.
        ObjectAnimator alphaAni = ObjectAnimator.ofInt(getWindow().getDecorView().getBackground(), "alpha", 0, 255);
        alphaAni.setDuration(300);
        alphaAni.start();
        mTvLayout.setVisibility(View.VISIBLE);
        AnimatorHelper.build().moveToY(mTvLayout, ScreenUtil.dip2px(this, 160), 0, 300).start();
    }

    private void outLayout() {
        if (!mIsRunOut) {
            mIsRunOut = true;
            ObjectAnimator alphaAni = ObjectAnimator.ofInt(getWindow().getDecorView().getBackground(), "alpha", 255, 0);
            alphaAni.setDuration(300);
            alphaAni.start();
            // The slide distance is the panel's measured height, and the listener finishes the
            // activity only after the slide ends.
            AnimatorAction ani = AnimatorHelper.build().moveToY(mTvLayout, 0, mTvLayout.getMeasuredHeight(), 300);
            ani.setAnimatorListener(new AnimationEndFinish());
            ani.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rootView) {
            outLayout();
        } else if (id == R.id.tvOne) {
            clickCamera();
        } else if (id == R.id.tvTwo) {
            clickAlbum();
        }
    }

    /**
     * 选择图片
     */
    private void clickAlbum() {
        // A true result means a request is needed; if it is granted, onRequestPermissionsResult
        // opens the album.
        boolean is = isCheckPermissions(mSelectPermissions);
        if (is) {
            requestPermission(mSelectPermissions, REQUEST_PERMISSIONS_SELECT);
        } else {
            openAlbum();
        }
    }

    /**
     * 去拍照
     */
    private void clickCamera() {
        // Same pattern as clickAlbum, with the camera permission set and the camera request code.
        boolean is = isCheckPermissions(mPicturesPermissions);
        if (is) {
            requestPermission(mPicturesPermissions, REQUEST_PERMISSIONS_PICTURES);
        } else {
            openCamera();
        }
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_SELECT);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new timestamped file, and its directories are created before the
        // camera app writes to it.
        mPickFile = getImageFile();
        mPickFile.getParentFile().mkdirs();
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, AUTHORITY, mPickFile);
        } else {
            uri = Uri.fromFile(mPickFile);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 给能处理拍照的应用授予读写该Uri的权限
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The content Uri is granted read/write access for every app that can handle the capture
        // intent, so whichever one the user picks can write the photo.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, REQUEST_PICTURES);
    }


    @NonNull
    private File getImageFile() {
        // The folder is <external storage>/<package>/pictures; the file name is the current
        // millisecond time plus .jpg, so captures within one run rarely collide.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/pictures/");
        file.mkdirs();
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + "/pictures/" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Returns the negation of checkPermissions, so true tells callers to request the permissions.
     */
    private boolean isCheckPermissions(String[] ps) {
        return !checkPermissions(ps);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A capture is cropped in place, with the same file as source and target.
        if (requestCode == REQUEST_PICTURES && resultCode == RESULT_OK) {
            cropImageUri(mPickFile, mPickFile);
        } else if (requestCode == REQUEST_SELECT && resultCode == RESULT_OK) {
            // A picked image has a content Uri of its own, so a fresh file is made as the crop
            // target.
            File file = getImageFile();
            cropImageUri(data.getData(), Uri.fromFile(file));
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            L.d("onActivityResult:" + resultUri.toString());
            Intent intent = new Intent();
            intent.setData(resultUri);
            setResult(RESULT_OK, intent);
            finish();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Throwable cropError = UCrop.getError(data);
            ThrowableExtension.printStackTrace(cropError);
            Intent intent = new Intent();
            intent.setAction(getString(R.string.common_crop_photo_error));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If verifyPermissions rejects the grant results, nothing opens and the panel stays on
        // screen.
        switch (requestCode) {
            case REQUEST_PERMISSIONS_PICTURES:
                boolean is = verifyPermissions(grantResults);
                if (is) {
                    openCamera();
                }
                break;
            case REQUEST_PERMISSIONS_SELECT:
                boolean i = verifyPermissions(grantResults);
                if (i) {
                    openAlbum();
                }
                break;
        }
    }

    private void cropImageUri(File file, File targetFile) {
        cropImageUri(Uri.fromFile(file), Uri.fromFile(targetFile));
    }

    private void cropImageUri(Uri uri, Uri targetUri) {
        // The output size is capped at 50 dp square in pixels; if dip2px gives 150, the crop is at
        // most 150×150 with a fixed 1:1 ratio, and free-style resizing of the crop frame is also
        // enabled.
        int w = ScreenUtil.dip2px(this, 50);
        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle(getString(R.string.common_crop_photo));
        options.setToolbarColor(getResources().getColor(R.color.common_colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.common_colorPrimary));
        options.setFreeStyleCropEnabled(true);
        // These are the gesture sets for uCrop's three tabs.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        // start launches UCropActivity with UCrop.REQUEST_CROP, and onActivityResult handles the
        // outcome.
        UCrop.of(uri, targetUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(w, w)
                .start(this);
    }

    @Override
    protected boolean isFullscreen() {
        // This makes BaseActivity.onCreate apply the transparent status bar layout to this screen.
        return true;
    }

    /**
     * When the exit slide ends, this clears the guard and closes the activity.
     */
    class AnimationEndFinish extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsRunOut = false;
            finish();
        }
    }
}
