/*
 * Fragment base that adds snackbar helpers, which show a message on the host activity's content
 * view, plus a key event hook that declines every event.
 */
package com.dy.aikexue.csdk.base.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.aldeza.base.StatusFragment;
import com.dy.aikexue.csdk.util.SnackbarUtil;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends StatusFragment {

    /**
     * Returns false so key events pass through unconsumed; subclasses override this to claim them.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public void showSnackBarShort(String message) {
        View view = getSnackBarView();
        if (view != null) {
            SnackbarUtil.showShort(view, message);
        }
    }

    public void showSnackBarLong(String message) {
        View view = getSnackBarView();
        if (view != null) {
            SnackbarUtil.showLong(view, message);
        }
    }

    public void showSnackBarIndefinite(String message) {
        View view = getSnackBarView();
        if (view != null) {
            SnackbarUtil.showIndefinite(view, message);
        }
    }

    /**
     * Resolves the activity's content root (android.R.id.content), or null when the fragment is
     * detached or its activity is finishing; in that case the show methods do nothing.
     */
    private View getSnackBarView() {
        View view = null;
        if ((getActivity() == null || getActivity().isFinishing()) || !isAdded()) {
            return view;
        }
        if (getActivity() != null) {
            view = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        }
        return view;
    }

}
