/*
 * Wraps a fixed pool of four threads. Tasks wait in a queue while all four are busy, and the pool
 * is never shut down.
 */
package org.egret.runtime.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 小线程池：在调用线程之外执行网络任务
 */
public class Executor {
    private static final int POOL_SIZE = 4;

    private final ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
