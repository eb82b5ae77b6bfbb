/*
 * Provides a text check that also treats the literal string "null" as empty, plus one lazily
 * created, process-wide cached thread pool whose threads are named sdk_sub_t and run at maximum
 * priority.
 */
package com.peldadex.sdk;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PeldaDexUtils {

    public static boolean isTextEmpty(String text) {
        return TextUtils.isEmpty(text) || TextUtils.equals(text, "null");
    }

    private static ExecutorService mExecutorService;

    /**
     * Synchronized so that concurrent first calls still create only one pool.
     */
    public static synchronized ExecutorService getThreadPool() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool(new MyThreadFactory());
        }
        return mExecutorService;
    }

    private static class MyThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("sdk_sub_t");
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    }
}
