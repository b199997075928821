package org.cny.awf.base;

import android.support.v4.app.FragmentActivity;

/**
 * REPLACEMENT for the maker's awf library (not served by any registry), written from its callers: the base activity
 * of the library's screens, a FragmentActivity; its subclasses add everything they do.
 */
public class BaseAty extends FragmentActivity {
}
