package com.dy.test.shadows;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose surface is there as on a device: while the view is attached to a window and shown, and not
 * otherwise (Robolectric's own holder has no surface at all). The tests call the holder's callbacks themselves.
 */
@Implements(SurfaceView.class)
public class ShadowLiveSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Surface surface = new Surface() {
        @Override
        public boolean isValid() {
            return view.isAttachedToWindow() && view.isShown();
        }
    };

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
