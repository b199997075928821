/*
 * Full-screen drawing screen: a CanvasView sits over an optional background image read from the
 * file path in the launching intent, and toolbar clicks map to undo, redo, clear, close and save.
 * Saving hides the toolbar, captures the screen without the status bar, and hands the bitmap to a
 * worker thread that writes a PNG and sets the result intent. The worker reports back only through
 * the handler's numbered messages, which drive the loading dialog, the toolbar and finishing on
 * the main thread.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.dy.sdk.R;
import com.dy.sdk.utils.BitmapUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.view.CanvasView;
import com.dy.sdk.view.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cny.awf.view.ImageView;

public class CanvasActivity extends CollectActionActivity {

    private CanvasView canvasView;
    private View relaLayout;
    private String pathFile;
    private ImageView imgBg;
    /**
     * Extra key for both the background image path passed in and the saved PNG path returned with
     * RESULT_OK.
     */
    public static final String RESULT_NAME = "filePath";

    /**
     * Get jump intent
     */
    public static Intent getJumpIntent(Context context, String filePath) {
        Intent intent = new Intent(context, CanvasActivity.class);
        intent.putExtra(RESULT_NAME, filePath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canvas);

        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Built up front so showLoading usually only has to show it.
        newDialog();

        pathFile = getIntent().getStringExtra(RESULT_NAME);
        initView();
        if (pathFile != null) {
            // Skipped when no path was passed; decoding is bounded by the screen width and height.
            imgBg.setImageBitmap(BitmapUtil.decodeSampledBitmapFromPath(
                    pathFile, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this)));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void initView() {
        canvasView = (CanvasView) findViewById(R.id.canvasView);
        relaLayout = findViewById(R.id.rela_layout);
        imgBg = (ImageView) findViewById(R.id.img_bg);
    }

    public void doClick(View view) {
        int i = view.getId();
        if (i == R.id.img_back) {
            canvasView.undo();

        } else if (i == R.id.img_save) {
            try {
                showLoading();
                // Hidden before the snapshot so the toolbar is not in the saved image; it comes
                // back through message 2, or through the catch below.
                hideActionLayout();
                Bitmap bitmap = ScreenUtil.snapShotWithoutStatusBar(this);
                // The PNG is written off the main thread; every UI change from there returns
                // through handler.
                new Thread(new SaveRunnable(bitmap)).start();
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
                showActionLayout();
            }

        } else if (i == R.id.img_fork) {
            finish();

        } else if (i == R.id.img_delete) {
            canvasView.clear();

        } else if (i == R.id.img_reply) {
            canvasView.redo();

        }
    }


    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Message codes: 1 shows the dialog, 2 hides it and restores the toolbar, 3 hides it and
     * finishes, 4 toasts a failure. A successful save sends 3 then 2; a failed write sends 4 then
     * 2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int whichWhat = msg.what;
            if (whichWhat == 1) {
                CanvasActivity.this.showLoading();
            } else if (whichWhat == 2) {
                CanvasActivity.this.hideLoading();
                CanvasActivity.this.showActionLayout();
            } else if (whichWhat == 3) {
                CanvasActivity.this.hideLoading();
                CanvasActivity.this.finish();
            } else if (whichWhat == 4) {
                CToastUtil.toastLong(CanvasActivity.this, getString(R.string.HandleImageFailed));
            }
        }
    };

    LoadingDialog loadingDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            newDialog();
        }
        loadingDialog.show();
    }


    private void newDialog() {
        loadingDialog = new LoadingDialog(CanvasActivity.this, getString(R.string.ProcessingPicture));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    /**
     * Checks isShowing, so when message 2 follows message 3 the second dismiss does nothing.
     */
    private void hideLoading() {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showActionLayout() {
        relaLayout.setVisibility(View.VISIBLE);
    }

    private void hideActionLayout() {
        relaLayout.setVisibility(View.GONE);
    }


    class SaveRunnable implements Runnable {

        private final Bitmap bitmap;

        SaveRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {

            try {


                // Each save gets a fresh name from the current milliseconds, giving
                // kuxiao_screenshot/<millis>.png under external storage.
                String path = Environment.getExternalStorageDirectory() + "/kuxiao_screenshot/" + System.currentTimeMillis() + ".png";
                File file = new File(path);
                // mkdirs creates every folder on the path, including the leaf as an empty
                // directory; the delete removes that leaf so the stream can create a file there
                // while the parent folders remain.
                file.mkdirs();
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                Intent intent = new Intent();
                intent.putExtra(RESULT_NAME, file.getAbsolutePath());
                // Set before message 3 asks the activity to finish, so the caller receives the
                // path.
                CanvasActivity.this.setResult(Activity.RESULT_OK, intent);

                handler.sendEmptyMessage(3);

                // recycle bitmap
                bitmap.recycle();

            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(4);
            } finally {
                // Sent on every outcome, even after message 3, so the toolbar is always restored.
                handler.sendEmptyMessage(2);
            }
        }
    }
}
