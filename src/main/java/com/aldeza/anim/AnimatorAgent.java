/*
 * Each public method picks one View property and passes it to animate. animate builds the animator
 * and wraps it in an AnimatorAction, so results can be joined with with() and after() before
 * start().
 */
package com.aldeza.anim;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Makes one-property animations of a view, each from a value to a value over duration ms.
 */
public class AnimatorAgent {

    public AnimatorAction moveToX(View view, float from, float to, long duration) {
        return animate(view, "translationX", from, to, duration);
    }

    public AnimatorAction moveToY(View view, float from, float to, long duration) {
        return animate(view, "translationY", from, to, duration);
    }

    public AnimatorAction alpha(View view, float from, float to, long duration) {
        return animate(view, "alpha", from, to, duration);
    }

    public AnimatorAction scaleX(View view, float from, float to, long duration) {
        return animate(view, "scaleX", from, to, duration);
    }

    public AnimatorAction scaleY(View view, float from, float to, long duration) {
        return animate(view, "scaleY", from, to, duration);
    }

    private AnimatorAction animate(View view, String property, float from, float to, long duration) {
        // ofFloat drives the view's float setter for the named property, e.g. "alpha" through
        // setAlpha, from the from value to the to value; nothing plays until
        // AnimatorAction.start() is called.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        return new AnimatorAction(animator);
    }
}
