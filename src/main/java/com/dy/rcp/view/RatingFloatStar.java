/*
 * Draws a row of five stars for a rating that may be fractional, and lets a tap set a whole-number
 * rating. onSizeChanged lays out five square slots, each one view-height wide. onDraw fills the
 * whole stars, then splits the boundary star between the selected and unselected bitmaps by the
 * fractional part. Taps and setStarCount both store starCount and redraw, and a tap also notifies
 * the listener.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;

public class RatingFloatStar extends View {
    private Bitmap starSelected;
    private Bitmap starUnselected;
    private Paint paint;
    /**
     * Current rating, expected from 0 to 5 because onDraw indexes the five slots with it; for
     * example 3.5.
     */
    private float starCount;
    private RectF[] rectfs;
    private int defaultSize;
    private boolean canChange;
    private OnStarChangedListener onStarChangedListener;

    public interface OnStarChangedListener {
        public void onChange(RatingFloatStar ratingBar, float starCount);
    }

    public RatingFloatStar(Context context) {
        super(context);
        init();
    }

    public RatingFloatStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingFloatStar(Context context, AttributeSet attrs,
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
        // Default star height, 40dp converted to pixels; the default width is five times this.
        defaultSize = ScreenUtil.dip2px(getContext(), 40);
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
            // Each slot is h pixels wide, with the star inset by a tenth of h on every side, so
            // for h = 100 star 2 spans x 210 to 290 and y 10 to 90. Only the height is used, so
            // the stars fill the width exactly when it is five times the height.
            rectfs[i] = new RectF(h / 10 + i * h, h / 10, h * 9 / 10 + i * h,
                    h * 9 / 10);
        }
    }

    private int measureSize(int measureSpec, boolean isHeight) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY keeps the given size, AT_MOST takes the smaller of the default and the limit,
        // and UNSPECIFIED uses the default; at 2x density the default is 80 pixels high and 400
        // wide.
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
        // index of the last star drawn as selected, which also gets the partial overlay
        int count = 0;
        int i = 0;
        // Fills every star whose index is below starCount; for 2.5 that is stars 0, 1 and 2,
        // leaving count at 2.
        for (i = 0; i < starCount; i++) {
            canvas.drawBitmap(starSelected, null, rectfs[i], paint);
            count = i;
        }
        // The source rectangles split the bitmap at the fraction starCount - count: for 2.5 and a
        // 60-pixel-wide bitmap, s takes pixels 0 to 30 of the selected star and u takes 30 to 60
        // of the unselected one.
        Rect s = new Rect(0, 0, (int) ((starCount - count) * starSelected.getWidth()),
                starSelected.getHeight());
        Rect u = new Rect((int) ((starCount - count) * starUnselected.getWidth()), 0,
                starUnselected.getWidth(), starUnselected.getHeight());
        // The destination is split at the same fraction, so for 2.5 the boundary star is drawn
        // half selected. For a whole rating such as 3 the fraction is 1 and the unselected part
        // has zero width; for 0 the selected part has zero width.
        RectF selRect = new RectF(rectfs[count].left, rectfs[count].top, rectfs[count].left
                + (rectfs[count].right - rectfs[count].left) * (starCount - count), rectfs[count].bottom);
        RectF unRect = new RectF(rectfs[count].left + (rectfs[count].right - rectfs[count].left)
                * (starCount - count), rectfs[count].top, rectfs[count].right, rectfs[count].bottom);
        canvas.drawBitmap(starSelected, s, selRect, paint);
        canvas.drawBitmap(starUnselected, u, unRect, paint);
        for (i = count + 1; i < 5; i++) {
            canvas.drawBitmap(starUnselected, null, rectfs[i], paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && canChange) {
            // Dividing x by the height gives the slot under the finger, since each slot is one
            // height wide; with height 80 and x = 170 the rating becomes 3, and touches past the
            // last star are capped at 5.
            setStarCount(Math.min((int) (event.getX() / getHeight()) + 1, 5));
            if (onStarChangedListener != null)
                onStarChangedListener.onChange(this, starCount);
        }
        return super.onTouchEvent(event);
    }

    public float getStarCount() {
        return starCount;
    }

    public void setStarCount(float starCount) {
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
