/*
 * Test screen that drives a CVideoView and the CDownLoad downloader from public methods taking a
 * View, the form Android uses for XML onClick handlers. It also launches the other test
 * activities. clickNumber records which play button ran last, and onPause reads it to choose the
 * pause arguments. onConfigurationChanged resizes the video and hides or shows the three buttons
 * according to orientation. Each tagged download gets the CDownLoad singleton and passes an id, a
 * remote URL, a path on external storage and a tag.
 */
package com.dy.sdk.activity.testact;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dy.sdk.R;
import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.CDownLoadActivity;
import com.dy.sdk.listener.ObserverTree;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.view.CVideoView;

import java.io.File;

public class VideoActivity extends Activity {


    private CVideoView videoView;
    private Button btnOne;
    private Button btnTwo;
    private Button btnThree;

    /**
     * Stays 0 until a play button is pressed, then holds 1, 2 or 3; onPause tests only for 3.
     */
    private int clickNumber;

    private String testVideo = "http://f01.v1.cn/group2/M00/01/62/ChQB0FWBQ3SAU8dNJsBOwWrZwRc350-m.mp4";


    private String dev_dev="http://pb.dev.example/rcpa/dev/app-dev-release.apk";
    private String dev_chk="http://pb.dev.example/rcpa/dev/app-chk-release.apk";
    private String chk_dev="http://pb.dev.example/rcpa/chk/app-dev-release.apk";
    private String chk_chk="http://pb.dev.example/rcpa/chk/app-chk-release.apk";

    /**
     * The URL path follows the device's Build.CPU_ABI, so an "arm64-v8a" device asks for
     * /arm64-v8a/libxwalkcore.zip.
     */
    private String zipPath1 ="http://pb.dev.example/"+ Build.CPU_ABI+"/libxwalkcore.zip";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoView = (CVideoView) findViewById(R.id.video_view);

        btnOne = (Button) findViewById(R.id.btn_one);
        btnTwo = (Button) findViewById(R.id.btn_two);
        btnThree = (Button) findViewById(R.id.btn_three);

    }


    /**
     * Runs only when the activity handles orientation changes itself; otherwise Android recreates
     * the activity instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, the video fills its parent in both directions, and the buttons become GONE
        // so they take no layout space.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(lp);

            btnOne.setVisibility(View.GONE);
            btnTwo.setVisibility(View.GONE);
            btnThree.setVisibility(View.GONE);

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // In portrait, the video keeps full width, and its height is 300dp converted to pixels
            // by CTools.dip2px.
            lp.height = CTools.dip2px(this, 300.0F);
            videoView.setLayoutParams(lp);

            btnOne.setVisibility(View.VISIBLE);
            btnTwo.setVisibility(View.VISIBLE);
            btnThree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks button one, makes the video visible and plays testVideo. The completion listener is
     * attached after play starts, each time the button is pressed.
     */
    public void clickVideoOne(View view) {
        clickNumber=1;
        videoView.setVisibility(View.VISIBLE);
        videoView.play(testVideo);

        videoView.setCompleteListener(new ObserverTree.VideoCompleteListener() {
            @Override
            public void videoComplete() {
                CToastUtil.toastLong(VideoActivity.this   ,"播放完成-Activity可实现");
            }
        });
    }

    /**
     * Plays a file at the address CConfigUtil returns for NAME_FS joined with a fixed file name;
     * visibility is left unchanged.
     */
    public void clickVideoTwo(View view) {
        clickNumber=2;
        videoView.play(CConfigUtil.getAddress(CConfigUtil.NAME_FS) + "AF5B27DDB47D3968F3014FFDFCCA25D8.mp4");
    }



    public void clickVideoThree(View view) {
        clickNumber=3;
        videoView.setVisibility(View.VISIBLE);
        // The only call in this class that uses the four-argument play overload, passing 0, false
        // and false.
        videoView.play(CConfigUtil.getAddress(CConfigUtil.NAME_FS) + "10E9873AB09E06E15E68F662032F3F01.mp4", 0, false, false);
    }

    public void goCrossWalkNoDown(View view) {
        Intent it2 = new Intent(VideoActivity.this, NoDownCrossWalkActivity.class);
        startActivity(it2);
    }

    public void goCrossWalk(View view) {
        Intent it = new Intent(VideoActivity.this, CrossWalkActivity.class);
        startActivity(it);
    }

    public void goXWalk(View view) {
        Intent it = new Intent(VideoActivity.this, Web_XWalkActivity.class);
        startActivity(it);
    }

    /**
     * Saves the ABI-specific zip as libx43xx.zip in the root of external storage.
     */
    public void startDownload1(View view) {
        String zipUrl =  Environment.getExternalStorageDirectory().getPath()+ File.separator+"libx43xx.zip";
        String downUrl = zipPath1;
        // Every tagged download in this class passes the same id, "-123456".
        CDownLoad.getInstance(this).downLoad("-123456", downUrl, zipUrl,"dev_dev");
    }

    public void startDownload9(View view) {

    }

    /**
     * Each handler gives its target a different local file name. startDownload2 and startDownload7
     * both fetch dev_dev but write to separate files.
     */
    public void startDownload2(View view) {
        //dev_dev
        String zipPath =  Environment.getExternalStorageDirectory().getPath()+ File.separator+"1kuxiao_dev_dev.apk";
        CDownLoad down=CDownLoad.getInstance(this);
        down.downLoad("-123456", dev_dev, zipPath,"dev_dev");
    }

    public void startDownload3(View view) {
        //dev_chk
        String localPath =  Environment.getExternalStorageDirectory().getPath()+ File.separator+"2kuxiao_dev_chk.apk";
        CDownLoad down=CDownLoad.getInstance(this);
        down.downLoad("-123456", dev_chk, localPath,"dev_chk");
    }

    /**
     * Fetches the same dev_chk URL as startDownload3, but saves it under a second local name.
     */
    public void startDownload4(View view) {
        //dev_chk
        String localPath2 =  Environment.getExternalStorageDirectory().getPath()+ File.separator+"2kuxiao_dev_chk2.apk";
        CDownLoad down=CDownLoad.getInstance(this);
        down.downLoad("-123456", dev_chk, localPath2,"dev_chk");
    }

    public void startDownload5(View view) {
        //chk_dev
        String zipPath =  Environment.getExternalStorageDirectory().getPath()+ File.separator+"3kuxiao_chk_dev.apk";
        CDownLoad down=CDownLoad.getInstance(this);
        down.downLoad("-123456", chk_dev, zipPath,"chk_dev");
    }

    public void startDownload6(View view) {
        //chk_chk
        String zipPath =  Environment.getExternalStorageDirectory().getPath()+ File.separator+"3kuxiao_chk_chk.apk";
        CDownLoad down=CDownLoad.getInstance(this);
        down.downLoad("-123456", chk_chk, zipPath,"chk_chk");
    }

    public void startDownload7(View view) {
        //dev_dev
        String zipPath =  Environment.getExternalStorageDirectory().getPath()+ File.separator+"4kuxiao_dev_dev.apk";
        CDownLoad down=CDownLoad.getInstance(this);
        down.downLoad("-123456", dev_dev, zipPath,"dev_dev");
    }

    public void startDownload8(View view) {
        //chk_dev
        String zipPath =  Environment.getExternalStorageDirectory().getPath()+ File.separator+"4kuxiao_chk_dev.apk";
        CDownLoad down=CDownLoad.getInstance(this);
        // Uses the two-argument downLoad overload, which has no id or tag.
        down.downLoad( chk_dev, zipPath);
    }



    public void goDownloadActivity(View view) {
        Intent it = new Intent(VideoActivity.this, CDownLoadActivity.class);
        startActivity(it);
    }

    public void goTestSqlActivity(View view) {
        Intent it = new Intent(VideoActivity.this, TestSqlActivity.class);
        startActivity(it);

    }




    /**
     * After button three, playback pauses with (true, true); after buttons one and two, or before
     * any play, it pauses with (true, false). Either way this happens before super.onPause.
     */
    @Override
    protected void onPause() {
        if (clickNumber==3){
            videoView.pause(true, true);
        }else {
            videoView.pause(true, false);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the video before the activity is torn down.
        videoView.stop();
        super.onDestroy();
    }
}
