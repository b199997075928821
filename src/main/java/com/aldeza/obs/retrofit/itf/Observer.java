package com.aldeza.obs.retrofit.itf;

/**
 * The callbacks of a DataGet, all on the main thread: onBegin, then onCache when an earlier reply
 * of the same request is kept, then onNext or onError, then onComplete.
 */
public interface Observer<T> {
    void onBegin();

    void onNext(T value);

    void onCache(T value);

    /**
     * code is the server's non-zero code, or negative when no usable reply arrived.
     */
    void onError(int code, String msg);

    void onComplete();
}
