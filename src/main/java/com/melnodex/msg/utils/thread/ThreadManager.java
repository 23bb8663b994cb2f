/*
 * Routes tasks to one of two static pools chosen by ThreadType. NORMAL tasks go to a single thread
 * that runs them one at a time in submission order, and NET tasks go to a pool of three threads.
 */
package com.melnodex.msg.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's worker threads: one pool for network requests, one for the rest.
 */
public final class ThreadManager {
    public enum ThreadType {
        NORMAL,
        NET
    }

    private static final ExecutorService NORMAL = Executors.newSingleThreadExecutor(r -> new Thread(r, "msg-normal"));
    /**
     * At most three NET tasks run at once; any more wait in the pool's queue.
     */
    private static final ExecutorService NET = Executors.newFixedThreadPool(3, r -> new Thread(r, "msg-net"));

    private ThreadManager() {
    }

    public static Future<?> submit(ThreadType type, Runnable task) {
        return pool(type).submit(task);
    }

    public static void execute(ThreadType type, Runnable task) {
        pool(type).execute(task);
    }

    private static ExecutorService pool(ThreadType type) {
        return type == ThreadType.NET ? NET : NORMAL;
    }
}
