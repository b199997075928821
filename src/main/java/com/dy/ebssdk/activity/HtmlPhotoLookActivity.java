/*
 * Shows one image in a zoomable PhotoView, using the address passed as the "HtmlPhotoUrl" extra.
 */
package com.dy.ebssdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.dy.ebssdk.R;
import com.dy.rcp.photozoom.PhotoView;

public class HtmlPhotoLookActivity extends Activity {


    private PhotoView iv_html_photo;
    private LinearLayout lin_html_photo;
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebs_activity_html_photo_look);

        initViews();
        initDatas();
    }

    private void initViews() {
        iv_html_photo = (PhotoView) findViewById(R.id.iv_html_photo);
        lin_html_photo = (LinearLayout) findViewById(R.id.lin_html_photo);

    }

    /**
     * A missing extra gives a null fileName, which is passed on to setUrl unchanged.
     */
    private void initDatas() {

        Intent intent = getIntent();
        String fileName = intent.getStringExtra("HtmlPhotoUrl");

        iv_html_photo.setUrl(fileName);

    }

}
