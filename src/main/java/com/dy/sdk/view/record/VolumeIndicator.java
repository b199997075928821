package com.dy.sdk.view.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dy.sdk.R;

/**
 * The loudness of the recording as a row of bars, more of them lit the louder it is; the lit bars grow from the
 * left, or (reverse) from the right.
 */
public class VolumeIndicator extends View {
    private static final int BARS = 8;
    private static final int MAX_AMPLITUDE = 32767;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean reverse;
    private int level;

    public VolumeIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.color_green_default));
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /** Shows the amplitude (0 to 32767) the recorder gives. */
    public void takeIndicatorLevel(int amplitude) {
        level = Math.min(BARS, (int) Math.ceil(Math.max(0, amplitude) * BARS / (double) MAX_AMPLITUDE));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) (BARS * 2);
        for (int i = 0; i < level; i++) {
            int slot = reverse ? BARS - 1 - i : i;
            float h = getHeight() * (i + 1) / (float) BARS;
            float left = slot * 2 * w + w / 2;
            canvas.drawRect(left, (getHeight() - h) / 2, left + w, (getHeight() + h) / 2, paint);
        }
    }
}
