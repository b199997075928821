package com.aldeza.obs.data;

import android.os.Handler;
import android.os.Looper;

import com.aldeza.obs.retrofit.itf.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source of data that tells its registered observers, on the main thread, how each execute()
 * goes. It can be executed again and again.
 */
public abstract class DataGet<T> {
    private final List<Observer<T>> mObservers = new CopyOnWriteArrayList<>();

    /**
     * Observers are called in the order they registered; registering one twice keeps one entry.
     */
    public void register(Observer<T> observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public abstract void execute();

    protected void notifyBegin() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : mObservers) {
                    o.onBegin();
                }
            }
        });
    }

    protected void notifyCache(final T value) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : mObservers) {
                    o.onCache(value);
                }
            }
        });
    }

    protected void notifyNext(final T value) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : mObservers) {
                    o.onNext(value);
                }
            }
        });
    }

    protected void notifyError(final int code, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : mObservers) {
                    o.onError(code, msg);
                }
            }
        });
    }

    protected void notifyComplete() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : mObservers) {
                    o.onComplete();
                }
            }
        });
    }

    /**
     * Runs at once on the main thread, else posts to it, so the callbacks keep their order.
     */
    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
