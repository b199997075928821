/*
 * Declares four void, no-argument callbacks, one each for loading, no-data, no-network and error
 * states.
 */
package com.aldeza.view.helper.itf;

public interface ItfStatusAction {
    void showLoading();

    void showNoData();

    void showNoNet();

    void showError();
}
