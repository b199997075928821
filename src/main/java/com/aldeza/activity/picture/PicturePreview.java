/*
 * Activity that only inflates the picture preview layout when created; it keeps no state and
 * handles no input itself.
 */
package com.aldeza.activity.picture;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.zhlib.R;

/**
 * 注释:图片预览
 */

public class PicturePreview extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alpha_activity_pictrue_preview);
  }
}
