package com.dy.ebssdk.view;

import android.content.Context;

import com.dy.sdk.view.dialog.LoadingDialog;

/**
 * The "please wait" dialog of the paper screens.
 */
public class KXDialog extends LoadingDialog {

    public KXDialog(Context context, String msg, boolean cancelable, boolean cancelOnTouchOutside) {
        super(context, msg, false, cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
