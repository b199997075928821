package com.aldeza.obs.retrofit.itf;

/**
 * An Observer that does nothing; override the callbacks needed.
 */
public class ObserverAdapter<T> implements Observer<T> {
    @Override
    public void onBegin() {
    }

    @Override
    public void onNext(T value) {
    }

    @Override
    public void onCache(T value) {
    }

    @Override
    public void onError(int code, String msg) {
    }

    @Override
    public void onComplete() {
    }
}
