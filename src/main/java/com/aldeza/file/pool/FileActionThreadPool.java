package com.aldeza.file.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pools for file work (downloads, uploads, unzipping): size threads, the rest queued.
 */
public class FileActionThreadPool {

    public static ExecutorService newThreadPool(int size) {
        return Executors.newFixedThreadPool(size);
    }
}
