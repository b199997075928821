package com.aldeza.handle.action;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldeza.handle.anno.Intercept;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A message bus keyed by strings. Bound objects receive a mark through their public @Mark methods,
 * the mark's args passed by position.
 */
public class HandleMsg {
    private static final String TAG = "HandleMsg";

    /**
     * Bound objects in bind order.
     */
    private static final List<Object> sBound = new ArrayList<>();

    /**
     * Binding an object twice keeps one entry.
     */
    public static void bind(Object obj) {
        synchronized (sBound) {
            if (obj != null && !isBound(obj)) {
                sBound.add(obj);
            }
        }
    }

    public static void unbind(Object obj) {
        synchronized (sBound) {
            for (int i = sBound.size() - 1; i >= 0; i--) {
                if (sBound.get(i) == obj) {
                    sBound.remove(i);
                }
            }
        }
    }

    private static boolean isBound(Object obj) {
        synchronized (sBound) {
            for (Object o : sBound) {
                if (o == obj) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Calls every @Mark(mark) method of the bound objects, newest bound first. A method marked
     * @Intercept(true) ends the delivery once its object has had the mark. Sent from another
     * thread, the mark reaches its main-thread methods in one post, so nothing that the first of
     * them starts on the main thread runs before the others have had it.
     */
    public static void handleMark(String mark, Object... args) {
        List<Object> receivers;
        synchronized (sBound) {
            receivers = new ArrayList<>(sBound);
        }
        final List<Runnable> onMain = new ArrayList<>();
        for (int i = receivers.size() - 1; i >= 0; i--) {
            Object receiver = receivers.get(i);
            boolean intercept = false;
            for (Method method : receiver.getClass().getMethods()) {
                Mark m = method.getAnnotation(Mark.class);
                if (m == null || !m.value().equals(mark)) {
                    continue;
                }
                deliver(receiver, method, args, onMain);
                Intercept in = method.getAnnotation(Intercept.class);
                if (in != null && in.value()) {
                    intercept = true;
                }
            }
            if (intercept) {
                break;
            }
        }
        if (!onMain.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (Runnable call : onMain) {
                        call.run();
                    }
                }
            });
        }
    }

    private static void deliver(final Object receiver, final Method method, Object[] args, List<Runnable> onMain) {
        Class<?>[] types = method.getParameterTypes();
        final Object[] values = new Object[types.length];
        for (int i = 0; i < values.length && args != null && i < args.length; i++) {
            values[i] = args[i];
        }
        SelectThread st = method.getAnnotation(SelectThread.class);
        if (st != null && st.value() == ThreadMode.MAIN_THREAD && Looper.myLooper() != Looper.getMainLooper()) {
            onMain.add(new Runnable() {
                @Override
                public void run() {
                    // the receiver may have been unbound while the call waited
                    if (isBound(receiver)) {
                        invoke(receiver, method, values);
                    }
                }
            });
        } else {
            invoke(receiver, method, values);
        }
    }

    private static void invoke(Object receiver, Method method, Object[] values) {
        try {
            // the receiver's class need not be public
            method.setAccessible(true);
            method.invoke(receiver, values);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.e(TAG, "cannot call " + method + ": " + e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
