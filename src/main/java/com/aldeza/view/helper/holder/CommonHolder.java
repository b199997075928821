/*
 * Wraps one row view for a RecyclerView; findViewById searches that row's itemView on every call
 * and keeps no references.
 */
package com.aldeza.view.helper.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CommonHolder extends RecyclerView.ViewHolder {

    public CommonHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
