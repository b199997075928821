package com.dy.rcp;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the rcp screens that host fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
    /** Whether the next click is the first since a pay flow came back. */
    protected boolean isFirstClick = true;

    public void setFirstClick(boolean isFirstClick) {
        this.isFirstClick = isFirstClick;
    }
}
