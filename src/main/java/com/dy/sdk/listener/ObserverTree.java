package com.dy.sdk.listener;

/**
 * Listeners of the sdk's players.
 */
public class ObserverTree {

    /** A video's end: played to its end, or failed (which a listener may leave alone). */
    public interface VideoCompleteListener {
        void videoComplete();

        default void videoError() {
        }
    }
}
