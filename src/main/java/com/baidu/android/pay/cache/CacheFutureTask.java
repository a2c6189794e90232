package com.baidu.android.pay.cache;

import java.util.concurrent.FutureTask;

/**
 * This is inernal used for caching download mFileInfo. The download mFileInfo which is in the
 * download queue, can be seen as a type of CacheFutureTask.
 */
public class CacheFutureTask extends FutureTask<Object> {

    /**
     * Keeps the DownloadTask so queue code can reach it from the future.
     */
    private final DownloadTask mTask;

    /**
     * The DownloadTask runs as the Runnable, and value is what get() returns once it completes.
     */
    CacheFutureTask(DownloadTask task, Object value) {
        super(task, value);
        mTask = task;
    }

    DownloadTask getTask() {
        return mTask;
    }
}
