package com.aldeza.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

/**
 * An animation that can be joined with others: a.with(b) plays both together, a.after(b) plays b
 * once a has ended. Both return a, now holding the joined animation, so start() on it plays all.
 */
public class AnimatorAction {
    private Animator mAnimator;

    AnimatorAction(Animator animator) {
        mAnimator = animator;
    }

    public AnimatorAction with(AnimatorAction other) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(mAnimator, other.mAnimator);
        mAnimator = set;
        return this;
    }

    public AnimatorAction after(AnimatorAction other) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(mAnimator, other.mAnimator);
        mAnimator = set;
        return this;
    }

    /**
     * The listener follows the animation as joined so far; joining more later wraps it.
     */
    public void setAnimatorListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void start() {
        mAnimator.start();
    }
}
