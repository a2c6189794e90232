/*
 * Downloads one request on a ThreadManager worker and reports the outcome to CacheManager. A
 * non-empty file goes to onDownloadSuccess, an empty or missing file goes to onDownloadFailed, and
 * no network goes to onDownloadFailed with error -8. It runs wrapped in a CacheFutureTask, through
 * which CacheManager cancels it.
 */
package com.baidu.android.pay.cache;

import android.content.Context;

import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;

import java.io.File;

public class DownloadTask implements Runnable {

	final RequestInfo mTaskInfo;
	private final Context mContext;
	private final CacheManager mCacheManager;
	private final CacheFutureTask mTask;

	protected DownloadTask(Context context, CacheManager cacheManager,
			RequestInfo taskInfo) {
		
		if (context == null || cacheManager == null || taskInfo == null) {
			throw new IllegalArgumentException();
		}
		mContext = context;
		mCacheManager = cacheManager;
		mTaskInfo= taskInfo;
		// Wraps this Runnable; start and cancel both act on this wrapper.
		mTask = new CacheFutureTask(this, null);
	}
	
	void cancel() {
		// Passing true lets a download that is already running be interrupted.
		mTask.cancel(true);
	}
	
	RequestInfo getTaskInfo() {
		return mTaskInfo;
	}
	
	@Override
	public void run() {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
            String url = Helpers.decodeUrl(mContext, mCacheManager, mTaskInfo);
            Downloader downloader = new Downloader(mContext);
            File cacheFile = downloader.downloadFile(mTaskInfo, url);
            // A zero-length file is treated the same as a missing one.
            if (cacheFile != null && (cacheFile.exists()) && (cacheFile.length() > 0)) {
            	mCacheManager.onDownloadSuccess(mTaskInfo, cacheFile);
			} else {
			    LogUtil.d("cachefile doesn't exists");
			    mCacheManager.onDownloadFailed(mTaskInfo);
			}
		} else {
		    CacheException e = new CacheException(-8, 
                    "network is not available", null);
		    mCacheManager.onDownloadFailed(mTaskInfo, e);
		}
	}
	
	protected void start() {
		ThreadManager.exec(mTask);
	}
}
