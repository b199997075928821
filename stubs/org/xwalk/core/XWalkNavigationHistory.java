package org.xwalk.core;

import android.webkit.WebView;

/**
 * STAND-IN for the Crosswalk web engine (org.xwalk.core, not served by any registry): a plain stand-in that hands
 * on to android.webkit.WebView; no Crosswalk engine behind it. The back and forward history of a view.
 */
public class XWalkNavigationHistory {
    public enum Direction { BACKWARD, FORWARD }

    private final WebView view;

    XWalkNavigationHistory(WebView view) {
        this.view = view;
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void navigate(Direction direction, int steps) {
        view.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }
}
