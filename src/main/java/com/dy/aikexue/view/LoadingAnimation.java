/*
 * Shows a full-screen, non-cancelable loading dialog with a frame animation and an outlined
 * caption. createDialog builds the dialog and keeps it in a static field, and both the focus
 * handler and the static back-key listener act on that field, so they target the most recently
 * created dialog. On each window focus change the caption's stroke is set, the animation is
 * started and the key listener is attached. StvThread, an inner thread, cycles the caption through
 * trailing dots on the UI thread once the caption view has been found.
 */
package com.dy.aikexue.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dy.aikexue.R;
import com.dy.aikexue.csdk.base.app.BaseApp;

public class LoadingAnimation extends Dialog {


    /**
     * Replaced on each createDialog call; read by onWindowFocusChanged and keylistener.
     */
    private static LoadingAnimation loadingAnimation;

    public LoadingAnimation(Context context) {
        super(context);

    }

    public LoadingAnimation(Context context, int theme) {
        super(context, theme);

    }

    protected LoadingAnimation(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    /**
     * Sizes the window to the default display's full width and height so the translucent dialog
     * covers the screen, and turns off outside-touch and back-key cancel; after that, keylistener
     * is the only path by which the back key closes it.
     */
    public static LoadingAnimation createDialog(Context context) {
        loadingAnimation = new LoadingAnimation(context, R.style.Translucent_NoTitle_anim);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = loadingAnimation.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = windowManager.getDefaultDisplay().getWidth();
        lp.width = width;// 宽度
        lp.height = windowManager.getDefaultDisplay().getHeight();// 高度

        dialogWindow.setAttributes(lp);
        loadingAnimation.setCanceledOnTouchOutside(false);
        loadingAnimation.setCancelable(false);
        loadingAnimation.setContentView(R.layout.dialog_loading_q);
        return loadingAnimation;

    }

    private StrokeTextView stv_text;

    /**
     * Runs on every focus change, not only the first, so the lookups and the animation start
     * repeat; it works on the static instance rather than on this.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (loadingAnimation != null) {
            stv_text = (StrokeTextView) loadingAnimation.findViewById(R.id.stv_loading_q_text);
            stv_text.setStrokeColorAndWith(Color.parseColor("#FFFFFF"), 2);
            ImageView iv_img = (ImageView) loadingAnimation.findViewById(R.id.iv_dialog_loading_img);
            AnimationDrawable animationDrawable = (AnimationDrawable) iv_img.getDrawable();
            animationDrawable.start();
            loadingAnimation.setOnKeyListener(keylistener);
        }

    }

    private static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any key other than a first back press returns true and is consumed; a first back
            // press dismisses the static dialog and returns false.
            boolean flag = true;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                BaseApp.mlog("dfdfd", "djffsfd");
                loadingAnimation.dismiss();
                flag = false;
            }
            return flag;
        }
    };

    public class StvThread extends Thread {
        public StvThread() {
            super("StvThread");
        }

        @Override
        public void run() {
            // Cycles through four texts, 0 to 3 dots, one every 200 ms, until the thread is
            // interrupted.
            for (int i = 0; true; i = (i + 1) % 4) {
                switch (i) {
                    case 0:
                        showText("加载中");
                        break;
                    case 1:
                        showText("加载中.");
                        break;
                    case 2:
                        showText("加载中..");
                        break;
                    case 3:
                        showText("加载中...");
                        break;
                }
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the loop, and it is the only way the
                    // thread stops.
                    e.toString();
                    return;
                }
            }
        }

        /** Sets the text on the UI thread; stv_text is only set once the dialog has had window focus. */
        private void showText(final String text) {
            // Read once into a local so the posted runnable sets text on the same view even if
            // stv_text changes before it runs.
            final StrokeTextView view = stv_text;
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setText(text);
                    }
                });
            }
        }
    }

}
