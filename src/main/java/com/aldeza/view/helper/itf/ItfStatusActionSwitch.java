/*
 * Adds four setters to the four show callbacks, each taking a replacement View for one of those
 * states.
 */
package com.aldeza.view.helper.itf;

import android.view.View;

public interface ItfStatusActionSwitch extends ItfStatusAction {

    void replaceLoadingView(View id);

    void replaceNoDataView(View id);

    void replaceNoNetView(View id);

    void replaceErrorView(View id);
}
