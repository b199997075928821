/*
 * Shows the current user's avatar, nickname and sex from UserModel, using outlined text views, and
 * refreshes them on every resume. The back row closes the screen. The head row asks for storage
 * permissions when write access is not yet granted. onActivityResult handles three request codes:
 * it logs a FileProvider uri for a temporary image, logs a returned uri, or shows the image at
 * cropPath in the avatar view. The static userInfoActivity points at the live instance and is
 * cleared on destroy.
 */
package com.dy.aikexue.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.StrokeTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class UserInfoActivity extends LeakBaseActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this instance.
     */
    public static UserInfoActivity userInfoActivity;
    /**
     * Stroke colour and width shared by every item label; a width of 0 is passed for all of them.
     */
    String itemColor = "#305C0C";
    int itemSize = 0;
    RelativeLayout rl_user_info_back;
    StrokeTextView tv_sex;
    StrokeTextView tv_nickname;
    StrokeTextView tv_birthday;
    StrokeTextView stv_user_info_title;
    StrokeTextView stv_user_text_icon;
    StrokeTextView stv_user_text_nickname;
    StrokeTextView stv_user_text_sex;
    StrokeTextView stv_user_text_birthday;

    SimpleDraweeView sdv_head;
    RelativeLayout rl_user_info_sex;

    RelativeLayout rl_user_info_birthday;
    RelativeLayout rl_user_info_head;
    RelativeLayout rl_user_info_nickname;

    /**
     * Request codes matched in onActivityResult; code 1 is also used for the permission request.
     */
    private static final int TAKE_PHOTO_REQUEST_ONE = 1;
    private static final int TAKE_PHOTO_REQUEST_TWO = 2;
    private static final int TAKE_PHOTO_REQUEST_THREE = 3;
    private String cropPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_user_info);
        userInfoActivity = this;
        initView();

    }

    private void initView() {
    rl_user_info_back = (RelativeLayout) findViewById(R.id.rl_user_info_back);

        sdv_head = findViewById(R.id.sdv_user_head);

        stv_user_info_title = (StrokeTextView) findViewById(R.id.stv_user_info_title);
        // The title gets its own colour and a stroke width of 5, unlike the item labels.
        stv_user_info_title.setStrokeColorAndWith(Color.parseColor("#247561"), 5);

        tv_nickname = (StrokeTextView) findViewById(R.id.tv_user_nickname);
        tv_nickname.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);
        tv_birthday = findViewById(R.id.tv_user_birthday);
        tv_birthday.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);
        tv_sex = findViewById(R.id.tv_user_sex);
        tv_sex.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);

        stv_user_text_icon = (StrokeTextView) findViewById(R.id.stv_user_text_icon);
        stv_user_text_icon.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);

        stv_user_text_nickname = (StrokeTextView) findViewById(R.id.stv_user_text_nickname);
        stv_user_text_nickname.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);

        stv_user_text_sex = (StrokeTextView) findViewById(R.id.stv_user_text_sex);
        stv_user_text_sex.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);

        stv_user_text_birthday = (StrokeTextView) findViewById(R.id.stv_user_text_birthday);
        stv_user_text_birthday.setStrokeColorAndWith(Color.parseColor(itemColor), itemSize);

        rl_user_info_back.setOnClickListener(this);
        rl_user_info_head = (RelativeLayout) findViewById(R.id.rl_user_info_head);
        rl_user_info_head.setOnClickListener(this);

        // onResume follows onCreate, so on first display setData runs twice.
        setData();
    }
    @Override
    public void onResume() {
        super.onResume();
        setData();
    }

    @Override
    public void onDestroy() {
        // The guard keeps a newer instance's reference from being cleared by an older one being
        // destroyed.
        if (userInfoActivity == this) {
            userInfoActivity = null;
        }
        super.onDestroy();
    }
    /**
     * Reads the head, nickname and sex from the UserModel singleton each time, so edits made
     * elsewhere show on resume.
     */
    public void setData() {
        sdv_head.setImageURI(UserModel.getInstance().getHead());
        tv_nickname.setText(UserModel.getInstance().getNickname());
        tv_sex.setText(UserModel.getInstance().getSex());

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_info_back:
                this.finish();
                break;
            case R.id.rl_user_info_head:
                // When write access is already granted, this branch does nothing.
                if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Asks for both write and read access under request code 1.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            TAKE_PHOTO_REQUEST_ONE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before the switch, whatever the request code.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case TAKE_PHOTO_REQUEST_ONE:
                // The temporary file is at the external storage root. The authority is the package
                // name plus ".provider", and getUriForFile throws if no provider with matching
                // paths is declared.
                File file = new File(Environment.getExternalStorageDirectory(), "/tempImg.jpg");
                Uri uriForFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                BaseApp.mlog(TAG, "uri is=" + uriForFile);
                break;
            case TAKE_PHOTO_REQUEST_TWO:
                Uri uri = data.getData();
                BaseApp.mlog(TAG, "uri = " + data.getData());
                break;
            case TAKE_PHOTO_REQUEST_THREE:
                // Only this branch checks for a null data Intent.
                if (null == data) {
                    BaseApp.mlog(TAG, "take_photo_three data is null");
                    return;
                }
                BaseApp.mlog(TAG, "-" + cropPath);
                // Builds a file uri from cropPath and shows it directly in the avatar view.
                Uri uri3 = Uri.fromFile(new File(cropPath));
                sdv_head.setImageURI(uri3);
                break;
            default:
                break;
        }
    }
}
