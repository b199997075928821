package com.dy.test.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost (and its TabSpec) run their own code: Robolectric's default shadow puts the tab indicators on the TabHost itself
 * instead of its TabWidget, so the tabs of P2's home screens would be drawn on top of one another.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs run their own code too. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
