/*
 * Hosts a Cocos2d-x exam player. getIntent packs a course id, exam key and two folder paths into
 * the intent. onCreate copies them into static fields, and the game side reads them by name
 * through GetKey. The static activity reference lets finishAct close the running instance from
 * static code, and onDestroy clears it. showExpSuccess is reset when a launch intent is built and
 * becomes true only after onCreate has read every extra.
 */
package com.dy.aikexue.src.cocos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.exam.ExamFileUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AbsCocosActivity extends Cocos2dxActivity {

    protected static String COURSE_ID;
    protected static String EXP_ID;
    protected static String COMMON_FOLDER;
    protected static String EXP_FOLDER;
    private static AbsCocosActivity activity;
    /** The older version's test player (TestPlayActivity) sets these: "YES" while it tests, and whether the exam showed. */
    private static String isTestAikexue = "No";
    private static volatile boolean showExpSuccess;

    /** Opens exam abbrTitle (id) as the exam views do. */
    public static Intent getIntent(Context context, String id, String abbrTitle) {
        // Reset so isShowExpSuccess stays false until this launch finishes its onCreate block.
        showExpSuccess = false;
        Intent intent = new Intent(context, AbsCocosActivity.class);
        intent.putExtra("CourseId", id);
        intent.putExtra("ExperimentId", abbrTitle);
        intent.putExtra("CommonFolder", ExamFileUtil.getCommonPath(context));
        intent.putExtra("ExpFolder", ExamFileUtil.getExamPath(context, abbrTitle));
        return intent;
    }

    public static void setIsTestAikexue(String isTest) {
        isTestAikexue = isTest;
    }

    public static boolean isShowExpSuccess() {
        return showExpSuccess;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for a 5-6-5 RGB surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // If anything in this block throws, the activity finishes, the static reference is cleared
        // and showExpSuccess stays false.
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
                showExpSuccess = true;
        }catch (Exception exception){
                finish();
                activity = null;
        }

    }

    @Override
    protected void onResume() {
            super.onResume();
    }

        /**
         * Looks up one value by key name. An unknown key returns "". The first three keys read
         * statics left by the most recent onCreate, so they hold the last launch's values.
         * "Testing" returns "No" until setIsTestAikexue changes it.
         */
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
                case "Testing":{value=isTestAikexue;
                    break;
                }
                case "TOKEN":{
                    value= SSO.getToken();
                    break;
                }
                case "CURURL":{
                    value=AKXApiServer.getDomain("akx");
                    // Drops the domain's last character, so "a/b/" becomes "a/b".
                    value=value.substring(0,value.length()-1);
                    break;
                }
            }
            return  value;
        }

        public static void cancelLoading()
        {
        }
    /**
     * Finishes the current instance, if any, and clears the reference, so a second call does
     * nothing.
     */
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

            // Cleared so a later finishAct does not act on a destroyed activity.
            activity = null;
        }
    }
