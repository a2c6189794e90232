/*
 * Runs cache download tasks on one shared ThreadPoolExecutor whose waiting queue is a
 * PriorityBlockingQueue ranked by resource type. Queued api work is therefore taken before raw,
 * then image, then unknow. exec is the entry point; CacheThreadFactory names the threads, and
 * TaskComparator ranks waiting tasks through sTypeMap.
 */
package com.baidu.android.pay.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * Thread manage class.
 * 管理线程池的类
 *
 */
public class ThreadManager {

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXI_POOL_SIZE = 128;
    /**
     * Seconds that idle threads above the core count stay alive. It is also used below as the
     * queue's initial capacity, which grows as needed.
     */
    private static final int KEEP_ALIVE = 10;

    static class CacheThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named CacheTask #1, CacheTask #2 and so on, one number per thread
            // created.
            return new Thread(r, "CacheTask #" + threadNumber.getAndIncrement());
        }
    };

    static class TaskComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByType((Runnable) lhs, (Runnable) rhs);
        }

        public int compareByType(Runnable obj, Runnable another) {
            int ret = 0;
            // Any pair that is not two CacheFutureTasks compares equal, so such tasks get no
            // ordering.
            if ((obj instanceof CacheFutureTask) && (another instanceof CacheFutureTask)) {
                DownloadTask task1 = ((CacheFutureTask) obj).getTask();
                DownloadTask task2 = ((CacheFutureTask) another).getTask();
                int type1 = sTypeMap.get(task1.mTaskInfo.mType);
                int type2 = sTypeMap.get(task2.mTaskInfo.mType);
                // The lower value leaves the queue first: an api task (0) against an image task
                // (2) gives -2, so the api task runs first.
                ret = type1 - type2;
            }
            return ret;
        }
    };

    // key is ResType, value is priority.
    // smaller is higher by default.
    static final HashMap<ResType, Integer> sTypeMap = new HashMap<ResType, Integer>();
    static {
        // Priority for each type; a null type shares api's top priority.
        sTypeMap.put(ResType.api, 0);
        sTypeMap.put(ResType.raw, 1);
        sTypeMap.put(ResType.image, 2);
        sTypeMap.put(ResType.unknow, 3);

        // default priority if ResType is set to null.
        sTypeMap.put(null, 0);
    }

    private static final Comparator<Runnable> sComparator = new TaskComparator();

    // use priority queue as the internal waiting queue.
    private static final BlockingQueue<Runnable> sWorkQueue = new PriorityBlockingQueue<Runnable>(
            KEEP_ALIVE, sComparator);

    private static final ThreadFactory sThreadFactory = new CacheThreadFactory();

    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXI_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

    /**
     * Add a download task to Thread execute.
     *
     * @param cacheTask
     */
    static void exec(CacheFutureTask cacheTask) {
        // Starts a new thread while fewer than five are running; otherwise the task waits in the
        // priority queue until a thread takes it.
        sExecutor.execute(cacheTask);
    }
}
