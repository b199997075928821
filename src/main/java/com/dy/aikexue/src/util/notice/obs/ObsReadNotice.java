/*
 * Observer of CommonBean results in which all five callbacks (begin, cache, next, error, complete)
 * are empty, so every event it receives is dropped.
 */
package com.dy.aikexue.src.util.notice.obs;

import com.aldeza.obs.retrofit.itf.Observer;
import com.dy.aikexue.csdk.bean.CommonBean;

public class ObsReadNotice implements Observer<CommonBean> {
    @Override
    public void onComplete() {

    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onNext(CommonBean commonBean) {

    }

    @Override
    public void onCache(CommonBean commonBean) {

    }

    @Override
    public void onError(int code, String msg) {

    }
}
