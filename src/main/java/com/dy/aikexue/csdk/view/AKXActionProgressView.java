/*
 * Draws a square action button in one of two looks: a rounded pill with centered bold text, or a
 * progress ring with a caption below it and a stop square or play triangle in the middle.
 * applyDefault and applyProgress set the type, text, progress and colors, then request a new
 * layout. onMeasure sizes the view from the first measure specs it ever received. onDraw copies
 * the current fields into the paints through setPaintVar, then calls drawRect or drawCircle. All
 * geometry is recomputed from the measured size on every draw.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dy.aikexue.csdk.R;

public class AKXActionProgressView extends View {
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_PROGRESS = 2;
    public static final int SHAPE_CENTER_RECT = 1;
    public static final int SHAPE_CENTER_TRIANGLE = 2;
    //圆角的大小
    private float mRoundedSize;
    private int mBgColor;
    private int mThemeColor;
    private Paint mTextPaint;
    private Paint mRectPaint;
    private Paint mCirclePaint;
    private Paint mBgCirclePaint;
    private Paint mCircleTextPaint;
    private String mText;
    private float mTextSize;

    private int mCircleTextColor;
    private float mCircleTextSize;
    private float mProgress;
    private float mCircleStrokeSize;
    /**
     * Read only in the progress type; a value other than the two SHAPE constants draws no center
     * shape.
     */
    private int mCenterShapeType = SHAPE_CENTER_RECT;
    private int mTextColor;
    //type default or progress
    private int mType = TYPE_DEFAULT;

    public AKXActionProgressView(Context context) {
        this(context, null);
    }

    /**
     * 第一次 测量保存状态
     */
    private int firstWidthMeasureSpec = -1, firstHeightMeasureSpec = -1;

    public AKXActionProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets starting values only; the paints get their size, color and stroke from these fields in
     * setPaintVar, so later changes to the fields reach the paints on the next measure or draw.
     */
    private void init() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mBgCirclePaint.setStyle(Paint.Style.STROKE);
        mText = "下载";
        mProgress = 0.6f;
        mCircleStrokeSize = dip2px(4);
        mTextColor = Color.WHITE;
        mCircleTextColor = getResources().getColor(R.color.common_color_line_color);
        mTextSize = getResources().getDimension(R.dimen.common_font_size_two);
        mCircleTextSize = getResources().getDimension(R.dimen.common_font_size_one);

        mBgColor = getResources().getColor(R.color.common_color_line_color);
        mThemeColor = getResources().getColor(R.color.common_colorPrimary);
    }

    private void setPaintVar() {
        int height = getMeasuredHeight();
        // The start and end values differ by exactly the height, so mRoundedSize becomes height /
        // 4 by integer division. For a height of 100 that is 25, which is half of the 50 px pill
        // that drawRect draws, so the pill's ends are fully round.
        int startY = height / 2 + (int) ((height / 2) / 2f);
        int endY = startY + height;
        int measureHeight = endY - startY;
        mRoundedSize = measureHeight / 4;

        mTextPaint.setTextSize(mTextSize);
        mCircleTextPaint.setTextSize(mCircleTextSize);

        mTextPaint.setColor(mTextColor);
        mRectPaint.setColor(mThemeColor);
        mCircleTextPaint.setColor(mCircleTextColor);

        mBgCirclePaint.setColor(mBgColor);
        mCirclePaint.setColor(mThemeColor);
        mCirclePaint.setStrokeWidth(mCircleStrokeSize);
        mBgCirclePaint.setStrokeWidth(mCircleStrokeSize);

        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paints are refreshed on every draw, so values set by the apply methods take effect
        // without any other setup.
        setPaintVar();
        if (mType == TYPE_DEFAULT) {
            drawRect(canvas);
        } else {
            drawCircle(canvas);
        }
    }

    /**
     * Adds 0.5 so that a later int cast rounds to the nearest pixel; the float that is returned
     * keeps the 0.5, so at density 2 a value of 4 dp becomes 8.5.
     */
    public float dip2px(float dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return dipValue * scale + 0.5f;
    }

    /**
     * 绘制默认状态样式
     */
    private void drawRect(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int centerY = height / 2;

        float startX = 0;
        // The pill fills the full width and the middle half of the height: for a height of 100,
        // centerY is 50 and the rect runs from y 25 to y 75.
        float startY = centerY / 2;
        float endX = width;
        float endY = startY + centerY;

        RectF mRectF = new RectF(startX, startY, endX, endY);
        //绘制矩形
        canvas.drawRoundRect(mRectF, mRoundedSize, mRoundedSize, mRectPaint);

        if (!TextUtils.isEmpty(mText)) {
            Rect textBound = new Rect();
            mTextPaint.getTextBounds(mText, 0, mText.length(), textBound);
            float textWidth = textBound.width();
            float textHeight = textBound.height();
            int tX = (int) ((getMeasuredWidth() - textWidth) / 2f);
            // The baseline is half the height plus the text height divided by 2.5, which places
            // the glyph box near the vertical middle.
            int tY = (int) (getMeasuredHeight() / 2 + textHeight / 2.5);
            //绘制文字
            canvas.drawText(mText, tX, tY, mTextPaint);
        }
    }

    /**
     * 绘制centerType状态样式
     */
    private void drawCircle(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The top two thirds hold the ring and the last third holds the caption. For a 100 x 100
        // view, lastH is 33, the ring box height is 67 and the radius is 33, so the box spans x 17
        // to 83 and y from the stroke width to 67 plus the stroke width.
        int lastH = height / 3;
        height = height - lastH;
        int radius = height / 2;

        int startX = width / 2 - radius;
        float startY = mCircleStrokeSize;
        float endX = width / 2 + radius;
        float endY = height + mCircleStrokeSize;

        RectF mRectF = new RectF(startX, startY, endX, endY);
        // The sweep is 360 degrees per unit of progress, e.g. 0.6 gives 216 degrees. mProgress is
        // not clamped here.
        float maxAngle = 360 * (mProgress);
        //绘制圆弧
        canvas.drawArc(mRectF, 0, 360f, false, mBgCirclePaint);
        // The full background ring is drawn first and the progress arc is drawn over it, starting
        // at -90 degrees (the top) and running clockwise with round caps.
        canvas.drawArc(mRectF, -90f, maxAngle, false, mCirclePaint);

        Rect textBound = new Rect();
        mCircleTextPaint.getTextBounds(mText, 0, mText.length(), textBound);
        // The caption baseline sits 2 dp above the bottom edge and is centered horizontally by the
        // width of its text bounds.
        float textHeight = getMeasuredHeight() - dip2px(2);
        float textLeft = getMeasuredWidth() / 2 - (textBound.width() / 2);

        canvas.drawText(mText, textLeft, textHeight, mCircleTextPaint);

        if (mCenterShapeType == SHAPE_CENTER_RECT) {
            // The stop square is inset from the ring box by the box width / 3.5 on every side. For
            // the 66 x 67 box, the inset is 18, which leaves a 30 x 31 rounded square.
            int wh = (int) (((int) mRectF.width()) / 3.5d);
            int sx = (int) (wh + mRectF.left);
            int sy = (int) (wh + mRectF.top);
            int ex = (int) (mRectF.right - wh);
            int ey = (int) (mRectF.bottom - wh);

            RectF rectFCenter = new RectF(sx, sy, ex, ey);
            //绘制矩形
            canvas.drawRoundRect(rectFCenter, dip2px(3), dip2px(3), mRectPaint);
        } else if (mCenterShapeType == SHAPE_CENTER_TRIANGLE) {
            // Play triangle: its vertical left edge starts radius / 6 left of center and radius /
            // 2 above center, and the tip is wh to the right. For a radius of 33 the offsets are 5
            // and 16 and wh is 18, so the edge is 36 px tall and the tip is 18 px to the right.
            float startXTro = mRectF.centerX() - (radius / 6);
            float startYTro = mRectF.centerY() - (radius / 2);
            int wh = (int) (radius / 1.8d);

            Path trianglePath = new Path();
            trianglePath.moveTo(startXTro, startYTro);
            trianglePath.lineTo(startXTro + wh, startYTro + wh);
            trianglePath.lineTo(startXTro, startYTro + wh * 2);
            trianglePath.close();
            canvas.drawPath(trianglePath, mRectPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setPaintVar runs first so that mTextPaint has its text size before getTextBounds
        // measures the label below.
        setPaintVar();
        // Only the first specs are ever kept; every later pass reuses them, so the sizing below
        // never sees a different parent constraint.
        if (firstHeightMeasureSpec == -1) {
            firstHeightMeasureSpec = heightMeasureSpec;
        }
        if (firstWidthMeasureSpec == -1) {
            firstWidthMeasureSpec = widthMeasureSpec;
        }

        widthMeasureSpec = firstWidthMeasureSpec;
        heightMeasureSpec = firstHeightMeasureSpec;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int w = 0, h = 0;
        // Any mode other than EXACTLY (AT_MOST or UNSPECIFIED) falls back to 60 dp.
        if (MeasureSpec.EXACTLY != widthMode) {
            w = (int) dip2px(60);
        } else {
            w = widthSize;
        }
        if (MeasureSpec.EXACTLY != heightMode) {
            h = (int) dip2px(60);
        } else {
            h = heightSize;
        }

        //使得宽高相等 防止拉伸变形
        if (w > h) {
            h = w;
        } else if (h > w) {
            w = h;
        }

        //默认样式时宽度至少容纳文字
        if (mType == TYPE_DEFAULT && !TextUtils.isEmpty(mText)) {
            Rect mTextBound = new Rect();
            mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
            // In the default type the width can grow past square to fit the label plus 20 dp. For
            // example, EXACTLY 100 x 40 becomes 100 x 100; then a 120 px label at density 2 makes
            // the width 160 while the height stays 100.
            int textWidth = (int) (mTextBound.width() + dip2px(20));
            if (textWidth > w) {
                w = textWidth;
            }
        }
        setMeasuredDimension(w, h);
        // Invalidates so that the next draw uses the new size.
        invalidate();
    }

    //使用默认样式
    public void applyDefault(String text, int themeColor, int textColor) {
        mType = TYPE_DEFAULT;
        mThemeColor = themeColor;
        mTextColor = textColor;
        mText = text;
        // requestLayout rather than invalidate, because the default width depends on the text.
        requestLayout();
    }

    //进度中样式
    public void applyProgress(String text, float progress, int themeColor, int centerShapeType) {

        // Logs every progress value at error level under the tag "progress".
        Log.e("progress", progress + "");
        mType = TYPE_PROGRESS;
        mCenterShapeType = centerShapeType;
        mText = text;
        mProgress = progress;
        mThemeColor = themeColor;
        requestLayout();
    }
}
