/*
 * Draws a loading indicator of five identical images in a row and loops a gather-and-spread
 * animation over them. The first onDraw adds the images, sized from the view's width. The next
 * onDraw, once layout has placed them, reads their x positions, builds two animator sets, starts
 * the first and turns drawing off. Each set starts the other when it ends, about 280 ms plus 700
 * ms per cycle. The detached flag breaks that chain, and reattaching restarts the kept sets from
 * the first.
 */
package com.dy.rcp.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dy.rcpsdk.R;

public class CustomProcessBar extends RelativeLayout {
    /**
     * The row from left to right is iv1, iv2, iv3, iv4, iv5, with iv3 centred and the rest chained
     * off it; all five stay null until initView runs on the first draw.
     */
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private ImageView iv5;

    // 0: views not yet added, 1: views added, animation not started, -1: animation running
    private int drawType = 0;

    // The two parts of the looping animation, kept so they can be stopped when detached
    private AnimatorSet loopStart;
    private AnimatorSet loopEnd;
    /**
     * Set before the sets are cancelled because cancel also fires onAnimationEnd, and without the
     * flag that callback would start the other set again.
     */
    private boolean detached;

    private static final int DEFAULT_DRAWABLE = R.drawable.icon_book;

    public CustomProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A RelativeLayout, like any ViewGroup, skips onDraw unless this flag is cleared, and the
        // whole setup sequence runs from onDraw.
        setWillNotDraw(false);
    }

    public CustomProcessBar(Context context) {
        this(context, null);
    }

    /**
     * Every image's background comes from this method, so overriding it changes all five.
     */
    public int getDrawable() {
        return DEFAULT_DRAWABLE;
    }

    /**
     * Resumes the loop only once it has been built (drawType -1); before that the draw passes
     * still start it. Clearing detached first lets the end callbacks chain again.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        if (drawType == -1 && loopStart != null) {
            loopStart.start();
        }
    }

    /**
     * loopEnd is assigned together with loopStart, so checking one covers both.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        if (loopStart != null) {
            loopStart.cancel();
            loopEnd.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Setup spans two draw passes. Pass one adds the images, and adding children requests a new
     * layout, so by pass two they have positions for startAnim to read. Pass two then sets the
     * will-not-draw flag so onDraw stops being called, and drawType -1 keeps any later call from
     * repeating either step.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawType == 0) {
            super.onDraw(canvas);
            initView();
            drawType = 1;
        } else if (drawType == 1) {
            super.onDraw(canvas);
            startAnim();
            setWillNotDraw(true);
            drawType = -1;
        }
    }

    /**
     * Each image is a square one eighth of the width, with gaps of one twenty-fifth; an 800 px
     * wide view gives 100 px squares and 32 px gaps, a 628 px row centred on iv3. It needs a
     * measured width, which the call from onDraw provides.
     */
    private void initView() {

        int width = getWidth();
        int dimen = width / 8;
        int rightMargin = width / 25;

        // iv3 is created first because the other images are positioned relative to its id.
        iv3 = new ImageView(getContext());
        iv3.setId(View.generateViewId());
        LayoutParams lp = new LayoutParams(dimen, dimen);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv3.setLayoutParams(lp);
        iv3.setBackgroundResource(getDrawable());
        addView(iv3);

        // A right margin on iv2 and iv1 makes the gaps on the left side; iv4 and iv5 use a left
        // margin instead.
        iv2 = new ImageView(getContext());
        iv2.setId(View.generateViewId());
        lp = new LayoutParams(dimen, dimen);
        lp.addRule(RelativeLayout.LEFT_OF, iv3.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(0, 0, rightMargin, 0);
        iv2.setLayoutParams(lp);
        iv2.setBackgroundResource(getDrawable());
        addView(iv2, -1);

        iv1 = new ImageView(getContext());
        iv1.setId(View.generateViewId());
        lp = new LayoutParams(dimen, dimen);
        lp.addRule(RelativeLayout.LEFT_OF, iv2.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(0, 0, rightMargin, 0);
        iv1.setLayoutParams(lp);
        iv1.setBackgroundResource(getDrawable());
        addView(iv1, -1);

        iv4 = new ImageView(getContext());
        iv4.setId(View.generateViewId());
        lp = new LayoutParams(dimen, dimen);
        lp.addRule(RelativeLayout.RIGHT_OF, iv3.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(rightMargin, 0, 0, 0);
        iv4.setLayoutParams(lp);
        iv4.setBackgroundResource(getDrawable());
        addView(iv4, -1);

        iv5 = new ImageView(getContext());
        iv5.setId(View.generateViewId());
        lp = new LayoutParams(dimen, dimen);
        lp.addRule(RelativeLayout.RIGHT_OF, iv4.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(rightMargin, 0, 0, 0);
        iv5.setLayoutParams(lp);
        iv5.setBackgroundResource(getDrawable());
        addView(iv5, -1);

    }

    /**
     * Requires initView and a layout pass first. It captures the outer images' x and iv3's x once,
     * so every loop slides between those fixed positions. Each call builds new sets and replaces
     * loopStart and loopEnd.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startAnim() {

        final float x1 = iv1.getX();
        final float x2 = iv2.getX();
        final float x4 = iv4.getX();
        final float x5 = iv5.getX();

        // First part: the outer images move onto the centre one and all grow
        final ObjectAnimator oa1 = ObjectAnimator.ofFloat(iv1, "x", new float[]{x1, iv3.getX()}).setDuration(100);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(iv2, "x", new float[]{x2, iv3.getX()}).setDuration(100);
        final ObjectAnimator oa3 = ObjectAnimator.ofFloat(iv4, "x", new float[]{x4, iv3.getX()}).setDuration(100);
        final ObjectAnimator oa4 = ObjectAnimator.ofFloat(iv5, "x", new float[]{x5, iv3.getX()}).setDuration(100);
        final ObjectAnimator oa5 = ObjectAnimator.ofFloat(iv1, "scaleX", new float[]{1f, 2f}).setDuration(50);
        final ObjectAnimator oa6 = ObjectAnimator.ofFloat(iv1, "scaleY", new float[]{1f, 2f}).setDuration(50);
        final ObjectAnimator oa7 = ObjectAnimator.ofFloat(iv2, "scaleX", new float[]{1f, 2f}).setDuration(50);
        final ObjectAnimator oa8 = ObjectAnimator.ofFloat(iv2, "scaleY", new float[]{1f, 2f}).setDuration(50);
        final ObjectAnimator oa9 = ObjectAnimator.ofFloat(iv3, "scaleX", new float[]{1f, 2f}).setDuration(50);
        final ObjectAnimator oa10 = ObjectAnimator.ofFloat(iv3, "scaleY", new float[]{1f, 2f}).setDuration(50);
        final ObjectAnimator oa11 = ObjectAnimator.ofFloat(iv4, "scaleX", new float[]{1f, 2f}).setDuration(50);
        final ObjectAnimator oa12 = ObjectAnimator.ofFloat(iv4, "scaleY", new float[]{1f, 2f}).setDuration(50);
        final ObjectAnimator oa13 = ObjectAnimator.ofFloat(iv5, "scaleX", new float[]{1f, 2f}).setDuration(50);
        final ObjectAnimator oa14 = ObjectAnimator.ofFloat(iv5, "scaleY", new float[]{1f, 2f}).setDuration(50);


        // First set, from its start: after a 100 ms delay the four outer images slide onto iv3
        // over 100 ms; oa2 to oa4 are tied to oa1, so they share its delay. From 230 ms all five
        // scale from 1 to 2 over 50 ms, ending at 280 ms.
        final AnimatorSet as1 = new AnimatorSet();
        as1.play(oa1).after(100);
        as1.play(oa1).with(oa2);
        as1.play(oa1).with(oa3);
        as1.play(oa1).with(oa4);
        as1.play(oa5).after(230);
        as1.play(oa7).after(230);
        as1.play(oa9).after(230);
        as1.play(oa11).after(230);
        as1.play(oa13).after(230);
        as1.play(oa6).after(230);
        as1.play(oa8).after(230);
        as1.play(oa10).after(230);
        as1.play(oa12).after(230);
        as1.play(oa14).after(230);

        // Second part: the images shrink and move back to their places
        final ObjectAnimator oa15 = ObjectAnimator.ofFloat(iv1, "x", new float[]{iv3.getX(), x1}).setDuration(200);
        final ObjectAnimator oa16 = ObjectAnimator.ofFloat(iv2, "x", new float[]{iv3.getX(), x2}).setDuration(200);
        final ObjectAnimator oa17 = ObjectAnimator.ofFloat(iv4, "x", new float[]{iv3.getX(), x4}).setDuration(200);
        final ObjectAnimator oa18 = ObjectAnimator.ofFloat(iv5, "x", new float[]{iv3.getX(), x5}).setDuration(200);
        final ObjectAnimator oa19 = ObjectAnimator.ofFloat(iv1, "scaleX", new float[]{2f, 1.1f}).setDuration(50);
        final ObjectAnimator oa20 = ObjectAnimator.ofFloat(iv1, "scaleY", new float[]{2f, 1.1f}).setDuration(50);
        final ObjectAnimator oa21 = ObjectAnimator.ofFloat(iv2, "scaleX", new float[]{2f, 1.1f}).setDuration(50);
        final ObjectAnimator oa22 = ObjectAnimator.ofFloat(iv2, "scaleY", new float[]{2f, 1.1f}).setDuration(50);
        final ObjectAnimator oa23 = ObjectAnimator.ofFloat(iv3, "scaleX", new float[]{2f, 1.1f}).setDuration(50);
        final ObjectAnimator oa24 = ObjectAnimator.ofFloat(iv3, "scaleY", new float[]{2f, 1.1f}).setDuration(50);
        final ObjectAnimator oa25 = ObjectAnimator.ofFloat(iv4, "scaleX", new float[]{2f, 1.1f}).setDuration(50);
        final ObjectAnimator oa26 = ObjectAnimator.ofFloat(iv4, "scaleY", new float[]{2f, 1.1f}).setDuration(50);
        final ObjectAnimator oa27 = ObjectAnimator.ofFloat(iv5, "scaleX", new float[]{2f, 1.1f}).setDuration(50);
        final ObjectAnimator oa28 = ObjectAnimator.ofFloat(iv5, "scaleY", new float[]{2f, 1.1f}).setDuration(50);
        final ObjectAnimator oa29 = ObjectAnimator.ofFloat(iv1, "scaleX", new float[]{1.1f, 1f}).setDuration(250);
        final ObjectAnimator oa30 = ObjectAnimator.ofFloat(iv1, "scaleY", new float[]{1.1f, 1f}).setDuration(250);
        final ObjectAnimator oa31 = ObjectAnimator.ofFloat(iv2, "scaleX", new float[]{1.1f, 1f}).setDuration(250);
        final ObjectAnimator oa32 = ObjectAnimator.ofFloat(iv2, "scaleY", new float[]{1.1f, 1f}).setDuration(250);
        final ObjectAnimator oa33 = ObjectAnimator.ofFloat(iv3, "scaleX", new float[]{1.1f, 1f}).setDuration(250);
        final ObjectAnimator oa34 = ObjectAnimator.ofFloat(iv3, "scaleY", new float[]{1.1f, 1f}).setDuration(250);
        final ObjectAnimator oa35 = ObjectAnimator.ofFloat(iv4, "scaleX", new float[]{1.1f, 1f}).setDuration(250);
        final ObjectAnimator oa36 = ObjectAnimator.ofFloat(iv4, "scaleY", new float[]{1.1f, 1f}).setDuration(250);
        final ObjectAnimator oa37 = ObjectAnimator.ofFloat(iv5, "scaleX", new float[]{1.1f, 1f}).setDuration(250);
        final ObjectAnimator oa38 = ObjectAnimator.ofFloat(iv5, "scaleY", new float[]{1.1f, 1f}).setDuration(250);

        // Second set: at 300 ms every scaleY drops from 2 to 1.1 over 50 ms, keyed to oa24; at 310
        // ms the scaleX values follow and the outer images slide back over 200 ms, until 510 ms;
        // at 450 ms all ten scales ease to 1 over 250 ms, ending at 700 ms.
        final AnimatorSet as2 = new AnimatorSet();
        as2.play(oa24).after(300);
        as2.play(oa24).with(oa20);
        as2.play(oa24).with(oa22);
        as2.play(oa24).with(oa26);
        as2.play(oa24).with(oa28);
        as2.play(oa19).after(310);
        as2.play(oa21).after(310);
        as2.play(oa23).after(310);
        as2.play(oa25).after(310);
        as2.play(oa27).after(310);
        as2.play(oa15).after(310);
        as2.play(oa16).after(310);
        as2.play(oa17).after(310);
        as2.play(oa18).after(310);
        as2.play(oa29).after(450);
        as2.play(oa30).after(450);
        as2.play(oa31).after(450);
        as2.play(oa32).after(450);
        as2.play(oa33).after(450);
        as2.play(oa34).after(450);
        as2.play(oa35).after(450);
        as2.play(oa36).after(450);
        as2.play(oa37).after(450);
        as2.play(oa38).after(450);

        // The two parts start each other in turn, looping the animation
        as1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!detached) {
                    as2.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        as2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!detached) {
                    as1.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        loopStart = as1;
        loopEnd = as2;
        as1.start();
    }
}
