/*
 * Lets the user pick a gender and returns it to the caller. The "gender" extra arrives with 1 as
 * its default, and refresh marks the matching row. Tapping a row stores 1 for male or 0 for
 * female, refreshes the marks, and finishes with RESULT_OK and that value in the "gender" extra.
 * The back image finishes without setting a result.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcpsdk.R;

public class ChangeGenderActivity extends BaseActivity implements OnClickListener {

    /**
     * 1 means male and 0 female, as set in onClick; refresh treats any value other than 1 as
     * female.
     */
    private int gender;
    private ImageView imgBack;
    private RelativeLayout rltMale, rltFemale;
    private TextView tvMale, tvFemale;
    private ImageView imgMale, imgFemale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_gender);
        assignViews();
        gender = getIntent().getIntExtra("gender", 1);
        refresh();
    }

    private void assignViews() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        rltMale = (RelativeLayout) findViewById(R.id.rlt_male);
        tvMale = (TextView) findViewById(R.id.tv_male);
        imgMale = (ImageView) findViewById(R.id.img_male);
        rltFemale = (RelativeLayout) findViewById(R.id.rlt_female);
        tvFemale = (TextView) findViewById(R.id.tv_female);
        imgFemale = (ImageView) findViewById(R.id.img_female);

        imgBack.setOnClickListener(this);
        rltFemale.setOnClickListener(this);
        rltMale.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        } else if (v == rltFemale) {
            // refresh updates the marks before finish, and the result uses the same "gender" key
            // that onCreate reads.
            gender = 0;
            refresh();

            Intent intent = new Intent();
            intent.putExtra("gender", gender);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v == rltMale) {
            gender = 1;
            refresh();

            Intent intent = new Intent();
            intent.putExtra("gender", gender);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void refresh() {
        // Colours the chosen row's text with title_bg, greys the other with font_gray, and shows
        // only the chosen row's check image. For example, gender 0 colours the female text, shows
        // imgFemale and hides imgMale.
        if (gender == 1) {
            tvMale.setTextColor(getResources().getColor(R.color.title_bg));
            tvFemale.setTextColor(getResources().getColor(R.color.font_gray));
            imgMale.setVisibility(View.VISIBLE);
            imgFemale.setVisibility(View.GONE);
        } else {
            tvFemale.setTextColor(getResources().getColor(R.color.title_bg));
            tvMale.setTextColor(getResources().getColor(R.color.font_gray));
            imgFemale.setVisibility(View.VISIBLE);
            imgMale.setVisibility(View.GONE);
        }
    }
}
