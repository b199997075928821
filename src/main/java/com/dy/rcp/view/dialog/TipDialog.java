/*
 * Shows a modal tip with a message and a single button, using the IOSScaleDialog style and the
 * dialog_tip layout; tapping the button dismisses it. A null message or button name is shown as
 * empty text.
 */
package com.dy.rcp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dy.rcpsdk.R;

/**
 * Desc : 提示对话框
 */
public class TipDialog extends Dialog implements View.OnClickListener {

    private TextView tv_commit;
    private TextView tv_content;

    public TipDialog(Context context, String content, String btnName) {
        super(context, R.style.IOSScaleDialog);
        setContentView(R.layout.dialog_tip);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(null == content ? "" : content);
        tv_commit.setText(null == btnName ? "" : btnName);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_commit) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // Any exception thrown while showing, here or while dismissing below, is caught and
        // discarded, so callers never see it.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
