package com.dy.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Records what a screen does, for CollectActionTool: its being shown (with how long it stays, kept up to date while
 * it shows) and the actions it saves. Each action is one JSON object: the screen's key and host, the method, the
 * target and where to, the duration (ms), the time, and the ids of the screen's intent (cId, eId, aId, tId). While
 * the screen shows, the Timer is called every TIME_INTERVAL.
 */
public class CollectActionActivityHelper {
    public static final long TIME_INTERVAL = 60 * 1000;
    public static final String METHOD_SHOW = "show";

    private final Activity activity;
    private final Timer timer;
    private final String key;
    private final String host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Action current;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateCurrentAction();
            timer.onTime();
            handler.postDelayed(this, TIME_INTERVAL);
        }
    };

    public CollectActionActivityHelper(Activity activity, Timer timer, String key, String host) {
        this.activity = activity;
        this.timer = timer;
        this.key = key;
        this.host = host;
    }

    public void onCreate(Bundle savedInstanceState) {
        CollectActionTool.init(activity.getApplicationContext());
    }

    /** The screen shows: its stay starts. */
    public void onResume() {
        current = saveAction(METHOD_SHOW, key, null, 0);
        handler.postDelayed(tick, TIME_INTERVAL);
    }

    /** The screen hides: its stay ends, and what was recorded goes to the file. */
    public void onPause() {
        handler.removeCallbacks(tick);
        updateCurrentAction();
        current = null;
        CollectActionTool.writeToFileAsync();
    }

    public void finish() {
        CollectActionTool.writeToFileAsync();
    }

    public void onDestroy() {
        handler.removeCallbacks(tick);
    }

    /** The stay being recorded lasts until now. */
    public void updateCurrentAction() {
        if (current != null) {
            current.duration = System.currentTimeMillis() - current.time;
        }
    }

    public Action saveAction(String target, String to) {
        return saveAction(key, target, to, 0);
    }

    public Action saveAction(String target, String to, long duration) {
        return saveAction(key, target, to, duration);
    }

    public Action saveAction(String methodKey, String target, String to) {
        return saveAction(methodKey, target, to, 0);
    }

    public Action saveAction(String methodKey, String target, String to, long duration) {
        Action a = new Action();
        a.key = key;
        a.host = host;
        a.method = methodKey;
        a.target = target;
        a.to = to;
        a.duration = duration;
        a.time = System.currentTimeMillis();
        if (activity.getIntent() != null) {
            a.cId = activity.getIntent().getStringExtra("cId");
            a.eId = activity.getIntent().getStringExtra("eId");
            a.aId = activity.getIntent().getStringExtra("aId");
            a.tId = activity.getIntent().getStringExtra("tId");
        }
        CollectActionTool.put(a);
        return a;
    }

    /** Called while the screen shows, every TIME_INTERVAL. */
    public interface Timer {
        void onTime();
    }

    /** One recorded action; written as its JSON. */
    public static class Action {
        String key;
        String host;
        String method;
        String target;
        String to;
        long duration;
        long time;
        String cId;
        String eId;
        String aId;
        String tId;

        @Override
        public String toString() {
            return CollectActionTool.getGson().toJson(this);
        }
    }
}
