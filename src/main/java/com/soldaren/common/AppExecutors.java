/*
 * Gives the app one shared set of executors: a fixed pool of three threads for network work,
 * another for disk work, and one that runs tasks on the Android main thread.
 */
package com.soldaren.common;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Global executor pools for the whole application.
 */
public class AppExecutors {

    /**
     * The JVM initialises this holder only when getInstance first reads INSTANCE, so the one
     * instance is built lazily.
     */
    private static class AppExecutorsHolder {
        private static final AppExecutors INSTANCE = new AppExecutors();
    }

    public static AppExecutors getInstance() {
        return AppExecutorsHolder.INSTANCE;
    }

    private final Executor networkExecutor;
    private final Executor mainThreadExecutor;
    private final Executor diskExecutor;

    public Executor getNetworkExecutor() {
        return this.networkExecutor;
    }

    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    public Executor getDiskExecutor() { return this.diskExecutor; }

    private AppExecutors(Executor networkExecutor, Executor diskExecutor, Executor mainThreadExecutor) {
        this.networkExecutor = networkExecutor;
        this.diskExecutor = diskExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    private AppExecutors() {
        this(Executors.newFixedThreadPool(3),
                Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    private static class MainThreadExecutor implements Executor {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable runnable) {
            // On the main thread the task runs at once and synchronously; from any other thread it
            // is queued on the main looper and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                mainHandler.post(runnable);
            }
        }
    }
}
