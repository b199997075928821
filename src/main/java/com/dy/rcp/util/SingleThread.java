/*
 * Lazily built singleton whose execute runs Runnables one at a time, in submission order, on a
 * single worker thread.
 */
package com.dy.rcp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThread {
	private static volatile SingleThread instance;
	ExecutorService singleThreadExecutor;

	private SingleThread() {
		singleThreadExecutor = Executors.newSingleThreadExecutor();
	}
	
	public static SingleThread getInstance() {
		if(instance == null){
			// Double-checked locking on ThreadPoolUtils.class; the volatile field publishes the
			// built instance.
			synchronized(ThreadPoolUtils.class){
				if(instance == null){
					instance = new SingleThread();
				}
			}
		}
		return instance;
	}
	
	public void execute(Runnable command){
		singleThreadExecutor.execute(command);
	}
}
