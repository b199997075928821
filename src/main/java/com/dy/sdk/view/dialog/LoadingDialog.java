/*
 * Shows a spinner and one message in a horizontal row. The shorter constructors pass defaults to
 * the four-argument one: not shown at once, and closable with back. setMessage changes the text,
 * even while the dialog is shown.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A "please wait" dialog: a spinner and a message.
 */
public class LoadingDialog extends Dialog {
    private final TextView message;

    public LoadingDialog(Context context, String msg) {
        this(context, msg, false, true);
    }

    /** showNow: shown at once. */
    public LoadingDialog(Context context, String msg, boolean showNow) {
        this(context, msg, showNow, true);
    }

    public LoadingDialog(Context context, String msg, boolean showNow, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setText(msg);
        message.setPadding(24, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
        setCancelable(cancelable);
        // Always false, whatever cancelable is, so an outside touch never closes it; only back
        // (when cancelable) or dismiss does.
        setCanceledOnTouchOutside(false);
        if (showNow) {
            // Showing from the constructor needs a context that can already show a window at that
            // moment.
            show();
        }
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }
}
