/*
 * Entry point that hands out a new AnimatorAgent on each build().
 */
package com.aldeza.anim;

public class AnimatorHelper {

    public static AnimatorAgent build() {
        return new AnimatorAgent();
    }
}
