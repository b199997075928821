package com.dy.aikexue.src.cocos;

import android.os.Bundle;
import android.util.Log;

import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.sso.SSO;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AbsCocosActivity extends Cocos2dxActivity {

    protected static String COURSE_ID;
    protected static String EXP_ID;
    protected static String COMMON_FOLDER;
    protected static String EXP_FOLDER;
    private static AbsCocosActivity activity;
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        try {
                COURSE_ID = this.getIntent().getStringExtra("CourseId");
                EXP_ID = this.getIntent().getStringExtra("ExperimentId");
                COMMON_FOLDER = this.getIntent().getStringExtra("CommonFolder");
                EXP_FOLDER = this.getIntent().getStringExtra("ExpFolder");
                activity = this;
                Log.e("COURSE_ID in onCreate", COURSE_ID);
                Log.e("EXP_ID in onCreate", EXP_ID);
                Log.e("COMMON_FOLDERinonCreate", COMMON_FOLDER);
                Log.e("EXP_FOLDER in onCreate", EXP_FOLDER);
        }catch (Exception exception){
                finish();
                activity = null;
        }

    }

    @Override
    protected void onResume() {
            super.onResume();
    }

        public static String GetKey(String paramString) {
            String value="";
            switch (paramString) {
                case "GAMEKEY": { value= EXP_ID;
                break;
                }
                case "COMMONPATH": { value=COMMON_FOLDER;
                    break;
                }
                case "EXPPATH": { value=EXP_FOLDER;
                    break;
                }
                case "Testing":{value="No";
                    break;
                }
                case "TOKEN":{
                    value= SSO.getToken();
                    break;
                }
                case "CURURL":{
                    value=AKXApiServer.getDomain("akx");
                    value=value.substring(0,value.length()-1);
                    break;
                }
            }
            return  value;
        }

        public static void cancelLoading()
        {
        }
    public static void finishAct() {
        Log.e("finishAct","close2d  cocos");

        if(activity!=null){

            activity.finish();
            activity = null;
        }
    }

        @Override
        protected void onDestroy() {
            super.onDestroy();

            activity = null;
        }
    }
