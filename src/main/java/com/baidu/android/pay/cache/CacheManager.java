/*
 * Process-wide cache manager that resolves a RequestInfo's URI either from a cached file or by
 * downloading it, then reports the translated data to OnCacheListener callbacks. Non-network URIs
 * are translated immediately on the caller's thread. Network requests go through a priority queue
 * drained by a single background thread, which answers cache hits at once and otherwise groups
 * notes for the same request behind one DownloadTask. Finished downloads come back through
 * onDownloadSuccess or onDownloadFailed, which store or discard the file, detach every waiting
 * note and the task, and call each listener. Unregistration is queued on the same thread, while
 * registerSync does the whole fetch on the calling thread.
 */
package com.baidu.android.pay.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.util.IOUtils;
import com.baidu.android.pay.util.NetworkUtil;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class CacheManager {

	/**
	 * Sentinel notify id that makes the listener-wide _unregister match that listener's notes
	 * under every notify id.
	 */
	private static final int REQUEST_ID_IMPOSSIBLE = 0xFFFF2710;
	private static final int MSG_CACHE_FAILED = 1;
    private static final int MSG_CACHE_FETCHED = 2;
    private static final HashSet<String> sNetworkScheme;
    /**
     * Holds one DownloadTask per request. An entry outlives its notes when they are unregistered
     * without interrupt, and it is dropped when the download reports back.
     */
    private final ConcurrentHashMap<RequestInfo, DownloadTask> mTasks;
    /**
     * Notes waiting on each request. Because this is a set, an equal note registered twice is kept
     * once.
     */
    private final ConcurrentHashMap<RequestInfo, HashSet<CacheNote>> mCacheNotes;
    /**
     * Pending register and unregister tasks, polled by their rank from sTypeMap rather than in
     * arrival order.
     */
    private final PriorityBlockingQueue<CacheTask> mTaskQueue;
	private static CacheManager INSTANCE = null;
    private final Context mContext;
    private IDataTranslator mDataTranslator;
    private IUrlTranslator mUrlTranslator;
    /**
     * Created by the first register call made from a thread with a Looper, and bound to that
     * thread, so every callback posted to it runs there.
     */
    private static CallbackHandler sCallbackHandler = null;
    /**
     * The single queue-draining thread, started lazily by doHandleTask; the shown code never
     * resets it.
     */
    private Thread mMainThread;
    private static HashMap<ResType, Integer> sTypeMap = null;
    
	private static final Comparator<CacheTask> sComparator = new Comparator() {
		@Override
		public int compare(Object x, Object y) {
			return compareTasks((CacheTask) x, (CacheTask) y);
		}

		public int compareTasks(CacheTask x, CacheTask y) {
			RequestInfo rx = x.mAddDownloadTask ? x.mCacheNote.mInfo
					: x.mRequestInfo;
			RequestInfo ry = y.mAddDownloadTask ? y.mCacheNote.mInfo
					: y.mRequestInfo;
			// A task's rank is its request type's value in sTypeMap, or 0 when it has no request,
			// as with listener-wide unregister tasks. Lower ranks are polled first, and
			// PriorityBlockingQueue gives no order among equal ranks.
			int rankx = (rx == null) ? 0 : sTypeMap.get(rx.mType);
			int ranky = (ry == null) ? 0 : sTypeMap.get(ry.mType);
			return (rankx - ranky);
		}
	};
    
    static {
    	// Only these schemes are queued for download; any other scheme, such as file or content,
    	// goes straight to the data translator.
    	sNetworkScheme = new HashSet<String>();
    	sNetworkScheme.add("http");
    	sNetworkScheme.add("ftp");
    	sNetworkScheme.add("https");
    	sTypeMap = ThreadManager.sTypeMap;
    }
    
	/**
	 * Concatenates the items with no separator, and null yields an empty string.
	 */
	private String joinParam(Iterable<String> list) {
		if (list == null) {
			return "";
		}
		return TextUtils.join("", list);
	}
    
	private CacheManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException(
					"Context is null,to get the CacheManager,Context is necessary");
		}
		mContext = context;
		// The 10 is only the initial capacity; the queue grows without bound.
		mTaskQueue = new PriorityBlockingQueue<CacheTask>(10, sComparator);
		mTasks = new ConcurrentHashMap<RequestInfo, DownloadTask>();
		mCacheNotes = new ConcurrentHashMap<RequestInfo, HashSet<CacheNote>>();
	}
	
	private void addRegisterTask(CacheNote note) {

		CacheTask t = new CacheTask(true);
		t.mCacheNote = note;
		mTaskQueue.add(t);
		// Starts the worker on first use; on later calls it is already running and only the queue
		// add matters.
		doHandleTask();
	}
	
	private void doHandleTask() {
		// Locking on the manager keeps two first callers from starting two workers; the worker
		// checks this same field and throws if it is not the recorded thread.
		synchronized (this) {
			if (mMainThread == null) {
				mMainThread = new TaskQueueThread();
				mMainThread.start();
			}
		}
	}
	
	public void register(final int notifyID, RequestInfo request,
			final OnCacheListener listener) {
		
		if (TextUtils.isEmpty(request.mUri)) {
			throw new IllegalArgumentException("The download url is empty.");
		}
		Uri uri = Uri.parse(request.mUri);
		String scheme = uri.getScheme();
		if (TextUtils.isEmpty(scheme)) {
			throw new IllegalArgumentException("The download url scheme is empty.");
		}
		// True on any thread that has a Looper, not only the main thread; such notes are later
		// posted to sCallbackHandler.
		boolean inUIThread = (Looper.myLooper() != null);
		if (sCallbackHandler == null && inUIThread) {
			sCallbackHandler = new CallbackHandler() ;
		}
		CacheNote cacheNote = new CacheNote(request, notifyID, listener, inUIThread);
		// Lower-casing lets a scheme such as HTTPS match. Network URIs are queued, and any other
		// scheme is translated and answered before register returns.
		if (sNetworkScheme.contains(scheme.toLowerCase())) {
			addRegisterTask(cacheNote);
		} else {
			makeCallBack(cacheNote, uri);
		}
	}
	
	public void registerSync(final int notifyID, RequestInfo request,
			final OnCacheListener listener) {
		
		// Cache lookup and download block this thread, so the main thread is refused.
		if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("Can not be invoked registerSync in the Main Thread.");
		}
		
		if (TextUtils.isEmpty(request.mUri)) {
			throw new IllegalArgumentException("The download url is empty.");
		}
		Uri uri = Uri.parse(request.mUri);
		String scheme = uri.getScheme();
		if (TextUtils.isEmpty(scheme)) {
			throw new IllegalArgumentException("The download url scheme is empty.");
		}
		// Marked as not coming from a looper thread, so the listener is called directly on this
		// thread.
		CacheNote cacheNote = new CacheNote(request, notifyID, listener, false);
		if (!sNetworkScheme.contains(scheme.toLowerCase())) {
			makeCallBack(cacheNote, uri);
		} else {
			// Unlike the queued path, the cache is consulted even when mUseCache is false, and a
			// hit goes through makeCallBacks, so api responses are checked.
			File cacheFile = CacheFiles.getCacheFile(mContext, this, request);
            if (cacheFile != null && cacheFile.exists()) {
                makeCallBacks(request, cacheFile, cacheNote);
            } else if (NetworkUtil.isNetworkAvailable(mContext)) {
            	String url = Helpers.decodeUrl(mContext, this, request);
                Downloader downloader = new Downloader(mContext);
                cacheFile = downloader.downloadFile(request, url);
                // An empty or absent file counts as failure; passing null makes the listener
                // receive error -5.
                if (cacheFile != null && (cacheFile.exists()) && (cacheFile.length() > 0)) {
                	makeCallBacks(request, cacheFile, cacheNote);
                } else {
                    makeCallBacks(request, null, cacheNote);
                }
            } else {
                CacheException e = new CacheException(-8, 
		        "network is not available", null);
                // The failure goes only to the listener passed in here.
                _makeCallBacks(request, cacheNote, e);
            }
		}
	}
	
	private void makeCallBack(CacheNote note, Uri uri) {
		// With no translator set or no URI, the result is null, which _makeCallBack reports as
		// failure -5.
		Object obj = (mDataTranslator != null && uri != null) ? 
				mDataTranslator.translator(mContext, note.mInfo, uri) : null;
		_makeCallBack(note, obj);
	}
	
	/**
	 * Translates the file, and for api requests validates the text with Helpers.checkResponse. A
	 * valid response, or any non-api result, is inserted into the cache when mUseCache is set;
	 * otherwise the file is deleted. A failed check replaces the result with the CacheException
	 * and still deletes the file if not caching. A null translation leaves the file as it is and
	 * becomes failure -5. With cacheNote null, the result goes to every note of the request.
	 */
	private void makeCallBacks(RequestInfo request, File cacheFile, CacheNote cacheNote) {
		
        if (request != null) {
        	Object obj = null;
        	if (cacheFile != null) {
        		obj = mDataTranslator.translator(mContext, request, Uri.fromFile(cacheFile));
        	}
            if (obj != null) {
                if (request.mType == ResType.api) {
                    try {
                    	Helpers.checkResponse(mContext, (String)obj);
                        if (request.mUseCache) {
                            CacheFiles.insertCache(mContext, request, cacheFile);
                        } else {
                        	cacheFile.delete();
                        }
                    } catch (CacheException e) {
                    	if (!request.mUseCache ) {
                    		cacheFile.delete();
                    	}
                    	obj = e;
                    }
                } else {
                    if (request.mUseCache) {
                        CacheFiles.insertCache(mContext, request, cacheFile);
                    } else {
                    	cacheFile.delete();
                    }
                }
            }
            _makeCallBacks(request, cacheNote, obj);
        }
    }
    
	/**
	 * With a note, answers only that note. With none, it first removes the request's note set and
	 * task, so a later register starts a fresh download instead of joining this finished one, then
	 * calls each detached note. This runs under the manager lock that makeDownloadTask also takes,
	 * so no note can be added between detaching and answering.
	 */
	private void _makeCallBacks(RequestInfo request, CacheNote cacheNote, Object obj) {
		synchronized (this) {
			if (cacheNote != null) {
				_makeCallBack(cacheNote, obj);
			} else {
				HashSet<CacheNote> notes = mCacheNotes.get(request);
				if (notes != null) {
                	_unregister(request, false);
                	mTasks.remove(request);
	                Iterator<CacheNote> iter = notes.iterator();
	                while (iter.hasNext()) {
	                	_makeCallBack(iter.next(), obj);
	                }
	            } else {
                	_unregister(request, false);
                	mTasks.remove(request);
	            }
			}
		}
	}
	
	private void _makeCallBack(CacheNote note, Object obj) {
		if (note.mCacheListener != null) {
			int msgId = MSG_CACHE_FETCHED;
			// A null result, from a failed translation or download, becomes failure -5, so the
			// listener still gets onCacheFailed.
			if (obj == null) {
				CacheException cacheException = new CacheException(-5,
						"unable parse response", null);
				note.mResult = cacheException;
				msgId = MSG_CACHE_FAILED;
			} else if (obj instanceof CacheException) {
				note.mResult = obj;
				msgId = MSG_CACHE_FAILED;
			} else {
				note.mResult = obj;
			}
			// The note itself is the payload, and its mResult carries the outcome to
			// handleCallBackMsg.
			Message msg = Message.obtain(sCallbackHandler, msgId, note);
			// Only notes registered from a looper thread are posted, and they go to the thread
			// that created sCallbackHandler; all other notes are called back right here on the
			// current thread.
			if (note.mInUIThread && sCallbackHandler != null) { // inUIThread
				msg.sendToTarget();
			} else {
				handleCallBackMsg(msg);
				// This message was handled synchronously and never queued, so it is recycled at
				// once.
				msg.recycle();
			}
		}
	}
	
	private void handleCallBackMsg(Message msg) {
		final CacheNote note = (CacheNote) msg.obj;
        switch(msg.what) {
        case MSG_CACHE_FAILED:
            note.mCacheListener.onCacheFailed(note.mNotifyID, note.mInfo, 
					(CacheException) note.mResult);
        	break;
        case MSG_CACHE_FETCHED:
			note.mCacheListener.onCacheSuccess(note.mNotifyID, note.mInfo,
                    note.mResult);
			break;
		default:
			break;
        }
	}
    
	/**
	 * Without interrupt, the download keeps running and its task entry stays; when it finishes, it
	 * finds no notes and drops the task.
	 */
	private void _cleanTask(RequestInfo request, boolean interupt) {
		DownloadTask task = mTasks.get(request);
        if (task != null && interupt) {
    		task.cancel();
    		mTasks.remove(request);
        }
        mCacheNotes.remove(request);
	}
	
	/**
	 * Only queues the removal, which the worker applies later. A download that finishes first
	 * still calls this listener, and a null request or listener throws on the worker, not here.
	 */
	public void unregister(int notifyID, RequestInfo request, OnCacheListener listener, boolean interupt) {
		CacheTask t = new CacheTask(false);
		t.mNotifyId = notifyID;
		t.mRequestInfo = request;
		t.mCacheListener = listener;
		t.mInterrupt = interupt;
		mTaskQueue.add(t);
		doHandleTask();
	}
	
	public void unregister(OnCacheListener listener) {
		// The sentinel id matches every notify id, so this listener is removed from all requests.
		unregister(REQUEST_ID_IMPOSSIBLE, listener, false);
	}
	
	public void unregister(int notifyID, OnCacheListener listener, boolean interupt) {
		CacheTask t = new CacheTask(false);
		t.mNotifyId = notifyID;
		t.mCacheListener = listener;
		t.mInterrupt = interupt;
		mTaskQueue.add(t);
		doHandleTask();
	}

	private void _unregister(int notifyID, RequestInfo request, OnCacheListener listener, boolean interupt) {
		
		if (request == null || listener == null) {
			throw new IllegalArgumentException();
		}
		synchronized(this) {
			// The request's task and note set are cleaned only once no note is left for it.
			HashSet<CacheNote> noteList = mCacheNotes.get(request);
			if (noteList != null && noteList.size() > 0) {
				Iterator<CacheNote> iter = noteList.iterator();
				while (iter.hasNext()) {
					CacheNote note = iter.next();
					// Removes each note with this notify id whose listener equals the given one;
					// other listeners on the same request keep waiting.
					if (note.mNotifyID != notifyID || !listener.equals(note.mCacheListener)) {
						continue;
					}
					iter.remove();
				}
			}
			if (noteList == null || noteList.isEmpty()) {
				_cleanTask(request, interupt);
			}
		}
	}
	
	/**
	 * Scans every request. Removing entries through _cleanTask while iterating is allowed, because
	 * ConcurrentHashMap iterators are weakly consistent.
	 */
	private void _unregister(int notifyID, OnCacheListener listener, boolean interupt) {
		
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		synchronized (this) {
			Set<Map.Entry<RequestInfo, HashSet<CacheNote>>> entrySet = mCacheNotes.entrySet();
			Iterator<Map.Entry<RequestInfo, HashSet<CacheNote>>> it = entrySet.iterator();
			while (it.hasNext()) {
				Map.Entry<RequestInfo, HashSet<CacheNote>> entry = it.next();
				RequestInfo request = entry.getKey();
				HashSet<CacheNote> noteList = mCacheNotes.get(request);
				if (noteList != null && noteList.size() > 0) {
					Iterator<CacheNote> iter = noteList.iterator();
					while (iter.hasNext()) {
						CacheNote note = iter.next();
						// REQUEST_ID_IMPOSSIBLE skips the notify-id test, so only the listener has
						// to match.
						if ((notifyID != REQUEST_ID_IMPOSSIBLE && note.mNotifyID != notifyID)
								|| !listener.equals(note.mCacheListener)) {
							continue;
						}
						iter.remove();
						// The request's task and note set are cleaned only once its last note
						// is gone.
						if (noteList.isEmpty()) {
							_cleanTask(request, interupt);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same effect as _cleanTask; _makeCallBacks calls it with interrupt false once a download has
	 * reported back.
	 */
	private void _unregister(RequestInfo request, boolean interupt) {
		if (interupt) {
			DownloadTask task = mTasks.get(request);
			if (task != null) {
				task.cancel();
				mTasks.remove(request);
			}
		}
		mCacheNotes.remove(request);
	}
	
	void makeDownloadTask(CacheNote note) {
		RequestInfo request = note.mInfo;
		// Locks on the manager, the same lock under which finished downloads detach the notes.
		synchronized(this) {
			HashSet<CacheNote> noteList = mCacheNotes.get(request);
			if (noteList == null) {
				noteList = new HashSet<CacheNote>();
				mCacheNotes.put(request, noteList);
			}	
			// Equal notes collapse in the set, so a repeated identical register yields one
			// callback.
			noteList.add(note);
			DownloadTask task = mTasks.get(request);
			// Requests already downloading share the existing task, and start is called again
			// either way.
			if (task == null) {
	    		task = new DownloadTask(mContext, this, request);
	    		mTasks.put(request, task);
			}
			task.start();
		}
	}
	
	/**
	 * Lazy singleton created under the class lock. Only the first caller's Context is kept, later
	 * ones are ignored, and a null Context on the first call throws.
	 */
	public static CacheManager getInstance(Context context) {
		synchronized (CacheManager.class) {
			if (INSTANCE == null) {
				INSTANCE = new CacheManager(context);
			}
		}
		
		return INSTANCE;
	}
	
	void onDownloadFailed(RequestInfo request) {
		// No file means nothing to translate, so every waiting note gets failure -5.
		makeCallBacks(request, null, null);
	}

    void onDownloadFailed(RequestInfo request, CacheException exception) {
        // Skips translation and hands the given exception, such as -8 for no network, to every
        // waiting note.
        _makeCallBacks(request, null, exception);
    }
	
	void onDownloadSuccess(RequestInfo request, File cacheFile) {
		makeCallBacks(request, cacheFile, null);
	}
	
	/**
	 * Besides the matching entries, always empties the picture, temp, app cache and default
	 * download directories, whatever the where clause selects.
	 */
	public void cleanCache(String where, String[] whereArgs) {
		CacheFiles.removeCache(mContext, where, whereArgs);
		
		IOUtils.clearPictureDir();
		IOUtils.clearTempDir();
		IOUtils.deleteFile(mContext.getCacheDir());
		IOUtils.deleteFile(new File(CacheConstants.DEFAULT_DL_SUBDIR));
	}
	
	void cleanExpiredCache() {
		
		CacheFiles.removeExpiredEntries(mContext);
	}
	
    public void setDataTranslator(IDataTranslator translator) {
    	mDataTranslator = translator;
    }
    
    public void setUrlTranslator(IUrlTranslator translator) {
    	mUrlTranslator = translator;
    }
    
    IUrlTranslator getUrlTranslator() {
    	return mUrlTranslator;
    }
    
	/**
	 * Delivers callbacks on the looper thread that created it.
	 */
	final class CallbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			handleCallBackMsg(msg);
		}

		private CallbackHandler() {
		}
	}
	
	class TaskQueueThread extends Thread {
		
		@Override
		public void run() {
			// Background priority keeps this worker from competing with foreground threads.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			while (true) {
				synchronized (CacheManager.this) {
					// Only the recorded worker may keep draining the queue; any other thread
					// running this loop throws.
					if (mMainThread != this) {
						throw new IllegalStateException(
								"multiple MainThreads in CacheManager");
					}
				}
				// Polls instead of blocking, so the loop runs forever and wakes every 100 ms while
				// idle.
				if (mTaskQueue.isEmpty()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					continue;
				}
				CacheTask t = mTaskQueue.poll();
				if (t.mAddDownloadTask) {
					RequestInfo tmpRequest = t.mCacheNote.mInfo;
					// A cache hit is answered here through makeCallBack, without the api response
					// check or cache insert done after downloads. With mUseCache false, the cache
					// is not consulted at all.
					if (tmpRequest.mUseCache) {
						File cacheFile = CacheFiles.getCacheFile(mContext,
								CacheManager.this, tmpRequest);
						if (cacheFile != null && cacheFile.exists()) {
							makeCallBack(t.mCacheNote, Uri.fromFile(cacheFile));
						} else {
							makeDownloadTask(t.mCacheNote);
						}
					} else {
						makeDownloadTask(t.mCacheNote);
					}
				} else {
					// A null request means a listener-wide unregister.
					if (t.mRequestInfo == null) {
						_unregister(t.mNotifyId, t.mCacheListener, t.mInterrupt);
					} else {
						_unregister(t.mNotifyId, t.mRequestInfo,
								t.mCacheListener, t.mInterrupt);
					}

				}
			}
		}
	}

	class CacheTask {
		/**
		 * Selects the variant: true uses only mCacheNote, while false uses the notify id, request,
		 * listener and interrupt fields.
		 */
		private final boolean mAddDownloadTask;
		int mNotifyId;
		RequestInfo mRequestInfo;
		OnCacheListener mCacheListener;
		boolean mInterrupt;
		CacheNote mCacheNote;

		private CacheTask(boolean addDownloadTask) {
			mAddDownloadTask = addDownloadTask;
		}
	}
}
