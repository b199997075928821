/*
 * Lets a pinch zoom the image between 1x and 4x around the pinch point. Zooming starts from the
 * fitted picture and snaps back to the fitted layout at 1x.
 */
package com.dy.sdk.photozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import org.cny.awf.view.ImageView;

/**
 * A network image that a pinch zooms (from 1x to 4x, around the pinch).
 */
public class PhotoView extends ImageView {
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the new scale and applies only the ratio actually reached. At 3.5x, a
                // factor of 1.5 gives 4x, so f is 4/3.5, about 1.14.
                float next = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                float f = next / scale;
                scale = next;
                if (scale == 1f) {
                    setScaleType(ScaleType.FIT_CENTER);
                    return true;
                }
                // Copies the current image matrix on the first step away from the fitted state,
                // which includes again after any snap back to 1x, so the zoom starts from what is
                // on screen.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Every touch goes only to the detector and is reported as handled.
        return true;
    }
}
