package com.dy.aikexue.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.module.user.activity.ChangeAccountActivity;

/**
 * Although it extends Dialog, what appears on screen is the AlertDialog built by the builder.
 * show() is delegated to it.
 */
public class SimpleDialog extends Dialog {
    /** The bind-phone request, as the older bind screen's REQUEST_CODE. */
    public static final int BIND_PHONE_REQUEST_CODE = 400;
    private AlertDialog.Builder dialog;
    private Context context;
    private String msg;

    public SimpleDialog(Context context, String msg, boolean isUnBindErrCode) {
        super(context);
        this.context = context;
        this.msg = msg;
        // isUnBindErrCode selects the bind-phone variant instead of a plain message box.
        if (!isUnBindErrCode) {
            createDialog();
        } else {
            createBindPhoneDialog();
        }
    }

    public void createDialog() {
        dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(true);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void createBindPhoneDialog() {
        if (context != null) {
            dialog = new AlertDialog.Builder(context);
            dialog.setCancelable(true);
            dialog.setTitle("提示");
            // If a phone number is already bound, the passed msg is replaced by a fixed text.
            // A user must be signed in here.
            if (SSO.getUsrData().isBindPhone()) {
                msg = "该手机号未绑定，不能切换哟~";
            }
            dialog.setMessage(msg);
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The bind screen opens only when no phone is bound. context must be an
                    // Activity for this cast, and the result arrives there under
                    // BIND_PHONE_REQUEST_CODE.
                    if (!SSO.getUsrData().isBindPhone()) {
                        ((Activity) context).startActivityForResult(ChangeAccountActivity.getJumpIntent(context, "bind", true), BIND_PHONE_REQUEST_CODE);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        this.dialog.show();
    }
}
