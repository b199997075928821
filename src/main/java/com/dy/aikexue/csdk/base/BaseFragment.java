/*
 * Fragment base class that adds snackbar helpers and a default key handler. The short and
 * indefinite snackbars anchor on the host activity's decor view and return silently when the
 * fragment has no activity or window. The long one anchors on getContentView with no such guard.
 */
package com.dy.aikexue.csdk.base;

import android.view.KeyEvent;

import com.aldeza.base.StatusFragment;
import com.dy.aikexue.csdk.util.SnackbarUtil;

public abstract class BaseFragment extends StatusFragment {

    public void showSnackBarShort(String text) {
        if (getActivity() == null || getActivity().getWindow() == null || getActivity().getWindow().getDecorView() == null)
            return;
        SnackbarUtil.showShort(getActivity().getWindow().getDecorView(), text);
    }

    public void showSnackBarLong(String text) {
        SnackbarUtil.showLong(getContentView(), text);
    }

    public void showSnackBarIndefinite(String text) {
        if (getActivity() == null || getActivity().getWindow() == null || getActivity().getWindow().getDecorView() == null)
            return;
        SnackbarUtil.showIndefinite(getActivity().getWindow().getDecorView(), text);
    }


    /**
     * Returns false by default, meaning the key is not consumed; subclasses override it to handle
     * keys.
     */
    public boolean dispatchKeyEvent(KeyEvent ev) {
        return false;
    }
}
