package com.aldeza.util;

import android.animation.ValueAnimator;
import android.widget.TextView;

public class TextViewAnimationUtil {

    /**
     * Counts the text from one number to another over duration ms; the text is always the number
     * as String.valueOf(float) writes it, ending on the exact target.
     */
    public static void increasingInFloat(final TextView textView, float from, final float to, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction() >= 1 ? to : (float) animation.getAnimatedValue();
                textView.setText(String.valueOf(value));
            }
        });
        animator.start();
    }
}
