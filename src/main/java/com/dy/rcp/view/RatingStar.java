/*
 * Shows a whole-number rating as five star bitmaps in a row and lets a tap set it. Measurement
 * defaults to 40dp high by five times that wide, and onSizeChanged lays out five square slots,
 * each one view-height wide. onDraw draws starCount selected stars followed by unselected ones. A
 * tap or setStarCount stores the value and redraws, but only a tap calls the listener.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;

public class RatingStar extends View {
    private Bitmap starSelected;
    private Bitmap starUnselected;
    private Paint paint;
    /**
     * Number of selected stars, expected from 0 to 5 because onDraw indexes the five slots with
     * it.
     */
    private int starCount;
    private RectF[] rectfs;
    private int defaultSize;
    private boolean canChange;
    private OnStarChangedListener onStarChangedListener;

    public interface OnStarChangedListener {
        void onChange(RatingStar ratingBar, int starCount);
    }

    public RatingStar(Context context) {
        super(context);
        init();
    }

    public RatingStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingStar(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (starSelected == null)
            starSelected = BitmapFactory.decodeResource(getResources(),
                    R.drawable.star_sel);
        if (starUnselected == null)
            starUnselected = BitmapFactory.decodeResource(getResources(),
                    R.drawable.star_nor);
        defaultSize = ScreenUtil.dip2px(getContext(), 40);
        // Starts fully rated, with all five stars selected.
        starCount = 5;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        rectfs = new RectF[5];
        canChange = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, false);
        int height = measureSize(heightMeasureSpec, true);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < rectfs.length; i++) {
            // Each slot is h pixels wide with the star inset by h/10 on all sides, so for h = 80
            // star 1 spans x 88 to 152 and y 8 to 72; the width w plays no part.
            rectfs[i] = new RectF(h / 10 + i * h, h / 10, h * 9 / 10 + i * h,
                    h * 9 / 10);
        }
    }

    private int measureSize(int measureSpec, boolean isHeight) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY keeps the parent's size, AT_MOST takes the smaller of the default and the limit,
        // and UNSPECIFIED takes the default of 40dp high or 200dp wide.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            if (isHeight) {
                result = Math.min(defaultSize, specSize);
            } else {
                result = Math.min(defaultSize * 5, specSize);
            }
        } else {
            if (isHeight) {
                result = defaultSize;
            } else {
                result = defaultSize * 5;
            }
        }
        return result;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = 0;
        // With starCount 3, stars 0 to 2 get the selected bitmap and the second loop draws stars 3
        // and 4 unselected; null source rectangles draw each whole bitmap scaled into its slot.
        for (i = 0; i < starCount; i++) {
            canvas.drawBitmap(starSelected, null, rectfs[i], paint);
        }
        for (i = starCount; i < 5; i++) {
            canvas.drawBitmap(starUnselected, null, rectfs[i], paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture is used, and nothing changes while canChange is false.
        if (event.getAction() == MotionEvent.ACTION_DOWN && canChange) {
            // x divided by the height is the index of the slot under the finger; with height 80, x
            // = 250 gives slot 3 and a rating of 4, and touches past the fifth slot stay at 5.
            setStarCount(Math.min((int) (event.getX() / getHeight()) + 1, rectfs.length));
            if (onStarChangedListener != null)
                onStarChangedListener.onChange(this, starCount);
        }
        return super.onTouchEvent(event);
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
        invalidate();
    }

    public void setOnStarChangedListener(OnStarChangedListener onStarChangedListener) {
        this.onStarChangedListener = onStarChangedListener;
    }

    public boolean isCanChange() {
        return canChange;
    }

    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }

}
