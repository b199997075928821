/*
 * Wires a photo pick-and-upload view into a test screen that also holds a progress bar, a result
 * text and a send button. Pressing send asks the view to handle its photos and shows a toast for
 * the boolean outcome. Upload results from the view's callback are only logged. Activity results
 * are forwarded to the view, which is how returned data reaches it.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.CustomProcessBar;
import com.dy.rcp.view.PickPhotoWithUploadView;
import com.dy.rcpsdk.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestActivity extends BaseFragmentActivity {
    private static final Logger L = LoggerFactory.getLogger(TestActivity.class);
    private CustomProcessBar customProcessBar;
    private PickPhotoWithUploadView pickPhotoWithUploadView;
    private TextView mResult;
    private Button mSend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_loadingview);
        customProcessBar = (CustomProcessBar) findViewById(R.id.processbar);
        pickPhotoWithUploadView = (PickPhotoWithUploadView) findViewById(R.id.pick_photo_view);
        mResult= (TextView) findViewById(R.id.pick_photo_view_result);
        mSend= (Button) findViewById(R.id.pick_photo_view_btn);

        // The callback only logs; success logs the URL list exactly as the view reports it.
        pickPhotoWithUploadView.setCallBack(new PickPhotoWithUploadView.UploadPhotosCallBack() {
            @Override
            public void onSuccess(List<String> urls) {
                L.debug("photo upload onSuccess invoke");
                L.debug("photo upload onSuccess urls : {}",urls);
            }

            @Override
            public void onFail() {
                L.debug("photo upload onFail invoke");
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true return shows the completion toast and logs the view's upload queue URLs;
                // false shows a toast asking to re-upload the images that did not succeed.
                if(pickPhotoWithUploadView.handlePhotos()){
                    Toast.makeText(TestActivity.this, "上传完毕", Toast.LENGTH_SHORT).show();
                    L.debug("photo upload urls : {}",pickPhotoWithUploadView.getUploadQueueUrls());

                }else {
                    Toast.makeText(TestActivity.this, "上传失败，重新上传未上传成功的图片", Toast.LENGTH_SHORT).show();
                }
            }
        });





    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the view unfiltered, so the view itself must decide which request
        // codes it handles.
        pickPhotoWithUploadView.handleResult(requestCode,resultCode,data);
    }
}
