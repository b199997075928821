/*
 * Runnable whose run method does nothing when executed.
 */
package com.dy.rcp.view.fragment;

class OutTimeRunnable implements Runnable {
    @Override
    public void run() {
    }
}
