/*
 * Runs Runnables on a thread pool with two core threads, at most four threads, a ten-slot bounded
 * queue and a ten-second idle timeout. getInstance lazily builds one shared instance. execute
 * rebuilds the pool if it has been shut down, reusing the same queue and thread factory.
 */
package com.nortaren.weatherlike.base;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskExecutor {
    private static AsyncTaskExecutor instance = null;
    private BlockingQueue<Runnable> workQueue = null;
    public ThreadPoolExecutor executor = null;

    private ThreadFactory threadFactory = new ThreadFactory()
    {
        // Numbers threads from 1 across every pool built with this factory, because execute reuses
        // the factory, so names keep counting after a rebuild.
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r)
        {
            return new Thread(r, "MoreAsyncTask #" + this.counter.getAndIncrement());
        }
    };


    //初始化任务队列最大为10，线程池最小2个，最大4个，空闲10秒回收
    public AsyncTaskExecutor(){
        workQueue = new LinkedBlockingQueue<Runnable>(10);
        executor = new ThreadPoolExecutor(2, 4, 10, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    public static synchronized AsyncTaskExecutor getInstance(){
        if(instance == null){
            instance = new AsyncTaskExecutor();
        }
        return instance;
    }

    /**
     * Under ThreadPoolExecutor rules a third thread starts only once ten tasks are waiting, so
     * with four running and ten queued the fifteenth task is rejected with
     * RejectedExecutionException.
     */
    public synchronized void execute(final Runnable r){
        if(executor == null || executor.isShutdown()){
            executor = new ThreadPoolExecutor(2, 4, 10, TimeUnit.SECONDS, workQueue, threadFactory);
        }
        executor.execute(r);
    }
}
