/*
 * Threads that @SelectThread can pick; MAIN_THREAD is the Android main thread.
 */
package com.aldeza.handle.bean;

public enum ThreadMode {
    MAIN_THREAD
}
