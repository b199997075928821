package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * PLAIN STAND-IN for the Cocos2d-x engine's GL view (the engine and its native library are not rebuilt): a
 * GLSurfaceView that renders nothing.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
