package com.dy.rcp.view.horizontallistview.util.v11;

import android.annotation.TargetApi;
import android.view.ActionMode;

@TargetApi(11)
public interface MultiChoiceModeListener extends ActionMode.Callback {

    /**
     * @param mode
     *            The action mode.
     * @param position
     *            Adapter position of the item that was checked or unchecked
     * @param id
     *            Adapter ID of the item that was checked or unchecked
     * @param checked
     *            <code>true</code> if the item is now checked, <code>false</code> if the item is now unchecked.
     */
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
