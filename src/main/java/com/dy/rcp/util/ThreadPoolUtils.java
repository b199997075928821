/*
 * One lazily created instance hands every task to a fixed pool of four threads; a fifth task waits
 * in the queue until a thread is free.
 */
package com.dy.rcp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide pool for background work (database reads, file lists).
 */
public class ThreadPoolUtils {
	private static volatile ThreadPoolUtils instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	protected ThreadPoolUtils() {
	}

	public static ThreadPoolUtils getInstance() {
		if (instance == null) {
			// The second null check inside the lock stops two racing threads from each creating an
			// instance.
			synchronized (ThreadPoolUtils.class) {
				if (instance == null) {
					instance = new ThreadPoolUtils();
				}
			}
		}
		return instance;
	}

	public void execute(Runnable command) {
		pool.execute(command);
	}
}
