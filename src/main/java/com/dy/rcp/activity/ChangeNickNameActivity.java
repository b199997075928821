/*
 * Edits a nickname. The "nickname" extra, or an empty string when it is absent, fills the text
 * field, and the delete image clears it. Save returns the text in a "nickname" extra with
 * RESULT_OK, while back finishes with no result set.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;

public class ChangeNickNameActivity extends BaseActivity implements OnClickListener {

    private ImageView imgBack, imgDel;
    private TextView tvSave;
    private EditText edtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        assignViews();

        edtName.setText(getIntent().getStringExtra("nickname") == null ? "" :
                getIntent().getStringExtra("nickname"));
    }

    private void assignViews() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        tvSave = (TextView) findViewById(R.id.tv_save);
        imgDel = (ImageView) findViewById(R.id.img_del);
        edtName = (EditText) findViewById(R.id.edt_name);

        imgBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        imgDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        } else if (v == tvSave) {
            // Only zero-length text is refused with a toast; text made only of spaces has a
            // non-zero length and is returned as it is.
            if (edtName.getText().length() == 0) {
                ToastUtil.toastShort("昵称不能为空");
            } else {
                Intent intent = new Intent();
                intent.putExtra("nickname", edtName.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (v == imgDel) {
            // Clearing does not finish the screen; the user must still press save.
            edtName.setText("");
        }
    }
}
