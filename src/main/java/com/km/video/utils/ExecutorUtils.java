/*
 * Hands Runnables to one of two shared thread pools: a cached pool built on first use, and a
 * five-thread fixed pool created when the class loads.
 */
package com.km.video.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 */
public class ExecutorUtils {

    /**
     * 缓存线程池
     */
    volatile static ExecutorService cachedPool = null;

    /**
     * 固定大小线程池
     */
    volatile static ExecutorService fixedPool = Executors.newFixedThreadPool(5);

    /**
     * 延迟创建线程池
     */
    public static void initCachedPool() {
        // Double-checked locking on the volatile field makes concurrent first callers create a
        // single cached pool.
        if (cachedPool == null) {
            synchronized (ExecutorUtils.class) {
                if (cachedPool == null) {
                    cachedPool = Executors.newCachedThreadPool();
                }
            }
        }
    }

    /**
     * 缓存池执行线程任务
     */
    public static void executeCached(Runnable run) {
        if (cachedPool == null) {
            initCachedPool();
        }
        cachedPool.execute(run);
    }

    /**
     * 固定池执行线程任务
     */
    public static void executeFixed(Runnable run) {
        if (fixedPool == null) {
            initCachedPool();
        }
        // While five tasks are running, further tasks wait in the fixed pool's queue.
        fixedPool.execute(run);
    }
}
