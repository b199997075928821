package com.aldeza.obs.ope.android.action;

/**
 * Called by activities right after setContentView, to bind views once the layout is inflated. No
 * class of this project marks a field for view binding, so there is nothing to bind and the call
 * does nothing.
 */
public class WinterBind {

    public static void bind(Object obj) {
    }
}
