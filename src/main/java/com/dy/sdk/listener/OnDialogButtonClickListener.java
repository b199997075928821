package com.dy.sdk.listener;

import android.view.View;

/**
 * A dialog button was tapped.
 */
public interface OnDialogButtonClickListener {
    void onDialogButtonClick(View view);
}
