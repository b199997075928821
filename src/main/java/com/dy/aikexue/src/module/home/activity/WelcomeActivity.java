/*
 * Shows a splash screen, starts a request for a map of version beans and, if a result arrives,
 * passes it to `ExamVersionUtil`. Two seconds after creation the handler opens the main activity
 * and closes this one, whether or not the request has finished.
 */
package com.dy.aikexue.src.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.CocosVersionBean;
import com.dy.aikexue.csdk.util.exam.ExamVersionUtil;
import com.dy.aikexue.src.R;

import java.util.Map;

public class WelcomeActivity extends BaseActivity {

    public static Intent getJumpIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        HttpDataGet<Map<String,CocosVersionBean>> data= AKXApiServer.api().getFormatVersion();
        data.register(new ObsVersion());
        data.execute();
        // The delayed message is the only thing that moves on to the main screen.
        mHandler.sendEmptyMessageDelayed(0,2000);
    }

    /**
     * Created during field setup on the main thread, so it handles messages on the main looper.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startActivity(new Intent(WelcomeActivity.this,AKXMainActivity.class));
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Drops the pending message so the main screen is not opened after this activity has been
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void $loginError$() {

    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    @Override
    protected boolean isProcessingVersionBro() {
        return false;
    }

    /**
     * Only `onNext` is handled. A failed request stores nothing, and the splash still closes on
     * its timer.
     */
    class ObsVersion extends ObserverAdapter<Map<String,CocosVersionBean>>{
        @Override
        public void onNext(Map<String, CocosVersionBean> bean) {
            super.onNext(bean);
            ExamVersionUtil.setExamServiceVersion(bean);
        }
    }
}
