/*
 * Runs submitted tasks on one shared thread pool, created on the first getInstance call. The pool
 * keeps two threads per core and grows toward ten per core only when its queue of ten per core is
 * full. Tasks arriving beyond that are discarded without an exception.
 */
package com.android.xml;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行器
 *
 */
public class TaskExecutor {
    private static TaskExecutor instance;
    private final ThreadPoolExecutor executor;

    private TaskExecutor() {
        int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
        int KEEP_ALIVE_TIME = 1;
        TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        // Example: with 4 cores there are 8 core threads, a queue of 40 and at most 40 threads, so
        // up to 80 tasks are held before new ones are discarded.
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(NUMBER_OF_CORES * 10);
        executor = new ThreadPoolExecutor(
                NUMBER_OF_CORES * 2,
                NUMBER_OF_CORES * 10,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                taskQueue,
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * 获取TaskExecutor实例
     *
     * @return TaskExecutor
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * 提交任务到线程池中执行
     *
     * @param task Runnable任务
     */
    public static void execute(Runnable task) {
        // submit wraps the task in a Future that is not kept, so an exception thrown by the task
        // is stored there and never reported.
        getInstance().executor.submit(task);
    }
}
