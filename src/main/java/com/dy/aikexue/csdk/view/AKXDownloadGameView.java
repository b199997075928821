/*
 * Draws a download button whose rounded bar fills with progress, and reports taps by status.
 * applyDefault, applyPause and applyProgress set the status, text and progress, then invalidate.
 * On each draw, setPaintVar derives the text and bar colors from the status. The default status
 * paints a solid rounded rect, while pause and progress paint the filled portion, then an outline
 * over it, then the text. The view is its own click listener and passes its status at tap time to
 * an OnClickActionListener.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dy.aikexue.csdk.R;

public class AKXDownloadGameView extends View implements View.OnClickListener {

    /**
     * These constants are also the values passed to onAction.
     */
    public static final int STATUS_DEFAULT = 1;
    public static final int STATS_PAUSE = 2;
    public static final int STATUS_PROGRESS = 3;

    private Paint mTextPaint, mRectPaint;
    private String mText;
    private int mTextColor = Color.WHITE;
    private OnClickActionListener mOnClickActionListener;

    /**
     * setPaintVar reassigns this and mTextColor from mStatus during init and on every draw, so the
     * field values always follow the status.
     */
    private int mThemeColor = getResources().getColor(R.color.common_colorPrimary);
    private float mTextSize;
    /**
     * Both sizes are in dp and are converted to px each time they are used.
     */
    private int mRoundSize = 5;
    private int mStrokeWidth = 1;
    private int mStatus;
    /**
     * A fraction of the width; values outside 0 to 1 are clamped only when the bar rect is built.
     */
    private float mProgress = 0.5f;

    public AKXDownloadGameView(Context context) {
        this(context, null);
    }

    public AKXDownloadGameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(this);
        mText = "";
        mStatus = STATUS_DEFAULT;
        mTextSize = getResources().getDimension(R.dimen.common_font_size_three);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        // mStatus is set above before this call, so the switch picks the default colors.
        setPaintVar();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setPaintVar();
        switch (mStatus) {

            case STATUS_DEFAULT:
                drawRoundRect(canvas);
                drawText(canvas);
                break;
            case STATS_PAUSE:
            // Pause and progress draw the same shapes and differ only in the colors chosen by
            // setPaintVar; the fill is drawn before the outline so the outline stays visible over
            // the bar.
            case STATUS_PROGRESS:
                drawProgressRect(canvas);
                drawRoundStrokeRect(canvas);
                drawText(canvas);

                break;
        }
    }

    private void setPaintVar() {

        switch (mStatus) {

            case STATUS_DEFAULT:
                mTextColor = Color.WHITE;
                mThemeColor = getResources().getColor(R.color.common_colorPrimary);
                break;
            case STATS_PAUSE:
                mThemeColor = Color.parseColor("#ACACAC");
                mTextColor = getResources().getColor(R.color.common_color_one);
                break;

            case STATUS_PROGRESS:
                mTextColor = getResources().getColor(R.color.common_colorAccent);
                mThemeColor = getResources().getColor(R.color.common_colorPrimary);
                break;
        }

        mTextPaint.setColor(mTextColor);
        mRectPaint.setColor(mThemeColor);
        mTextPaint.setTextSize(mTextSize);
    }

    /**
     * 绘制进度
     */
    private void drawProgressRect(Canvas canvas) {

        Path path = new Path();
        // Radii come as x, y pairs per corner: 0-1 top-left, 2-3 top-right, 4-5 bottom-right, 6-7
        // bottom-left. The left corners are always rounded, but the right corners are rounded only
        // from 0.98 on, so a partial bar has a square leading edge and a nearly full bar matches
        // the outline.
        float[] radius = new float[8];
        radius[0] = getRoundSize();
        radius[1] = getRoundSize();
        radius[6] = getRoundSize();
        radius[7] = getRoundSize();
        if (mProgress < 0.98f) {
            radius[2] = 0;
            radius[3] = 0;
            radius[4] = 0;
            radius[5] = 0;
        } else {
            radius[2] = getRoundSize();
            radius[3] = getRoundSize();
            radius[4] = getRoundSize();
            radius[5] = getRoundSize();
        }

        path.addRoundRect(getProgressRect(), radius, Path.Direction.CW);
        //绘制矩形
        canvas.drawPath(path, mRectPaint);
    }

    /**
     * 画Round矩形
     */
    private void drawRoundRect(Canvas canvas) {
        //绘制矩形
        canvas.drawRoundRect(getRect(), getRoundSize(), getRoundSize(), mRectPaint);
    }

    /**
     * 画Round空心矩形
     */
    private void drawRoundStrokeRect(Canvas canvas) {
        //绘制矩形
        mRectPaint.setStrokeWidth(dip2px(mStrokeWidth));
        // The paint is shared, so the style goes back to FILL afterward; otherwise the next draw's
        // drawProgressRect or drawRoundRect would paint only outlines.
        mRectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(getRect(), getRoundSize(), getRoundSize(), mRectPaint);
        mRectPaint.setStyle(Paint.Style.FILL);
    }

    private void drawText(Canvas canvas) {
        Rect txtRect = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), txtRect);
        // The baseline is half the view height plus half the text height, so a 100 px view with 20
        // px text gets a baseline at 60.
        int h = txtRect.height();
        int lw = txtRect.width();
        //绘制的文字baseline高度,竖直居中
        int textY = (getMeasuredHeight() / 2) + (h / 2);
        int textX = (getMeasuredWidth() - lw) / 2;
        canvas.drawText(mText, textX, textY, mTextPaint);
    }

    /**
     * 获取圆角大小
     */
    private float getRoundSize() {
        return dip2px(mRoundSize);
    }

    private RectF getRect() {
        RectF mRectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        return mRectF;
    }

    private RectF getProgressRect() {
        float progress = 0;
        // Clamps to 0 to 1, then truncates the right edge to int: a width of 300 gives 150 at 0.5,
        // 300 at 1.3 and 0 at -0.2.
        if (mProgress > 1) {
            progress = 1;
        } else if (mProgress < 0) {
            progress = 0;
        } else {
            progress = mProgress;
        }
        progress = getMeasuredWidth() * progress;

        RectF mRectF = new RectF(0, 0, (int) progress, getMeasuredHeight());
        return mRectF;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is replaced below; any mode other than EXACTLY falls back to 150 x
        // 50 dp, for example 300 x 100 px at density 2.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int w = 0, h = 0;
        if (widthMode != MeasureSpec.EXACTLY) {
            w = (int) dip2px(150);
        } else {
            w = widthSize;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            h = (int) dip2px(50);
        } else {
            h = heightSize;
        }
        setMeasuredDimension(w, h);
    }

    public float dip2px(float dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return dipValue * scale + 0.5f;
    }

    //设置文字样式
    public void setTextSize(float textSize) {
        // Invalidates only, because the measured size does not depend on text.
        mTextSize = textSize;
        invalidate();
    }

    //使用默认样式
    public void applyDefault(String text) {
        mStatus = STATUS_DEFAULT;
        mText = text;
        invalidate();
    }

    //暂停
    public void applyPause(String text, float progress) {
        mStatus = STATS_PAUSE;
        mText = text;
        mProgress = progress;
        invalidate();
    }

    //进度中样式
    public void applyProgress(String text, float progress) {
        mStatus = STATUS_PROGRESS;
        mText = text;
        mProgress = progress;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // The listener is optional; without one a tap does nothing.
        if (mOnClickActionListener != null) {
            mOnClickActionListener.onAction(mStatus);
        }
    }

    public void setOnClickActionListener(OnClickActionListener onClickActionListener) {
        mOnClickActionListener = onClickActionListener;
    }

    /**
     * Receives one of the three status constants.
     */
    public interface OnClickActionListener {
        void onAction(int status);
    }
}
