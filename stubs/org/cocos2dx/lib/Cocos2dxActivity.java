package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * PLAIN STAND-IN for the Cocos2d-x engine's activity (the game engine is not rebuilt, no game runs): it shows
 * the subclass's game view and, over it, that the game was opened and with what (the intent's extras).
 */
public abstract class Cocos2dxActivity extends Activity {

    public abstract Cocos2dxGLSurfaceView onCreateView();

    /** The folder the engine's native library (libcocos.so) is unpacked to: app_libs/&lt;ABI&gt;. */
    public static String getSoFolderPath(Context context) {
        return new java.io.File(context.getDir("libs", Context.MODE_PRIVATE), Build.CPU_ABI).getAbsolutePath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(onCreateView());
        TextView info = new TextView(this);
        info.setTextColor(Color.WHITE);
        info.setBackgroundColor(Color.DKGRAY);
        info.setGravity(Gravity.CENTER);
        StringBuilder text = new StringBuilder("游戏已打开（引擎未包含）");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append('\n').append(key).append(": ").append(extras.get(key));
            }
        }
        info.setText(text);
        frame.addView(info);
        setContentView(frame);
    }
}
