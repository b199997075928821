/*
 * Displays the user's profile and lets nickname and gender be edited through separate activities
 * started for a result. onActivityResult matches each reply by request code and writes the value
 * into both the field and its label. Tapping the avatar opens a PhotoDialog instead of starting an
 * activity from here. Nickname and gender live only in this activity's fields, starting as null
 * and 1.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.dialog.PhotoDialog;
import com.dy.rcpsdk.R;

public class PersonDataActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private RelativeLayout rltAvatar;
    private org.cny.awf.view.ImageView imgHead;
    private RelativeLayout rltName;
    private TextView tvName;
    private TextView tvAccount;
    private RelativeLayout rltSex;
    private TextView tvSex;
    private RelativeLayout rltLocation;
    private TextView tvLocation;
    private RelativeLayout rltProfile;

    /**
     * Distinct request codes let onActivityResult tell which screen a result came from.
     */
    private final int REQUEST_AVATAR_CHOOSE = 0x31;
    private final int REQUEST_AVATAR_CAMEAR = 0x32;
    private final int REQUEST_NICKNAME = 0x33;
    private final int REQUEST_GENDER = 0x34;
    private final int REQUEST_LOCATION = 0x35;
    private final int REQUEST_PROFILE = 0x36;
    /**
     * Displayed as 男 for any value other than 0 and as 女 for 0. It is also sent to
     * ChangeGenderActivity as the current choice.
     */
    private int gender = 1;
    /**
     * Stays null until a nickname result arrives, so the first edit screen gets a null extra.
     */
    private String nickname;

    public PersonDataActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_data);
        assignViews();
    }

    private void assignViews() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        rltAvatar = (RelativeLayout) findViewById(R.id.rlt_avatar);
        imgHead = (org.cny.awf.view.ImageView) findViewById(R.id.img_head);
        rltName = (RelativeLayout) findViewById(R.id.rlt_name);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        rltSex = (RelativeLayout) findViewById(R.id.rlt_sex);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        rltLocation = (RelativeLayout) findViewById(R.id.rlt_location);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        rltProfile = (RelativeLayout) findViewById(R.id.rlt_profile);


        imgBack.setOnClickListener(this);
        rltAvatar.setOnClickListener(this);
        rltLocation.setOnClickListener(this);
        rltName.setOnClickListener(this);
        rltSex.setOnClickListener(this);
        rltProfile.setOnClickListener(this);

        // A 60 dp radius is converted to pixels before the avatar is loaded from a fixed URL.
        imgHead.setRoundCorner(ViewUtil.dip2px(this, 60));
        imgHead.setUrl("http://f.hiphotos.baidu.com/image/pic/item/f703738da9773912bec54960fa198618377ae2d4.jpg");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.rlt_avatar) {
            PhotoDialog dialog = new PhotoDialog(this);
            dialog.show();
        } else if (id == R.id.rlt_name) {
            Intent intent = new Intent(this, ChangeNickNameActivity.class);
            intent.putExtra("nickname", nickname);
            startActivityForResult(intent, REQUEST_NICKNAME);
        } else if (id == R.id.rlt_sex) {
            Intent intent = new Intent(this, ChangeGenderActivity.class);
            intent.putExtra("gender", gender);
            startActivityForResult(intent, REQUEST_GENDER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the extra is missing, control falls through to the later checks. None of them match
        // this request code, so nothing changes.
        if (requestCode == REQUEST_NICKNAME && resultCode == RESULT_OK) {
            if (data != null && data.getStringExtra("nickname") != null) {
                nickname = data.getStringExtra("nickname");
                tvName.setText(nickname);
                return;
            }
        }

        if (requestCode == REQUEST_GENDER && resultCode == RESULT_OK) {
            // -1 marks an absent extra. For example, a returned 0 sets gender to 0 and the label
            // to 女.
            if (data != null && data.getIntExtra("gender", -1) != -1) {
                gender = data.getIntExtra("gender", gender);
                tvSex.setText(gender == 0 ? "女" : "男");
                return;
            }
        }

        // An image-pick result with null data returns silently, and one with a null Uri shows a
        // "not found" toast.
        if (requestCode == REQUEST_AVATAR_CHOOSE && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                ToastUtil.toastShort("找不到图片");
                return;
            }
        }
    }
}
