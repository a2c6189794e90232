/*
 * One listener's registration for one request: the notify id, the listener, the request and
 * whether it came from a looper thread, plus the result filled in just before the callback.
 * Equality covers everything but the result, so CacheManager's per-request sets treat an identical
 * re-registration as one note.
 */
package com.baidu.android.pay.cache;

import org.apache.http.util.LangUtils;

public final class CacheNote {
	final RequestInfo mInfo;
	final int mNotifyID;
	final OnCacheListener mCacheListener;
	final boolean mInUIThread;
	Object mResult;

	CacheNote(RequestInfo info, int notifyID, OnCacheListener cacheListener, 
			boolean fromUIThread) {
		mInfo = info;
		mNotifyID = notifyID;
		mCacheListener = cacheListener;
		mInUIThread = fromUIThread;
	}
	
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A non-CacheNote fails the cast and null fails at note.mInfo; both land in the catch and
        // return false.
        try {
            CacheNote note = (CacheNote) o;

            if(!LangUtils.equals(mInfo, note.mInfo)) {
            	return false;
            }
            if (mNotifyID != note.mNotifyID) {
            	return false;
            }
            if (mInUIThread != note.mInUIThread) {
            	return false;
            }
            return LangUtils.equals(mCacheListener, note.mCacheListener);
        } catch (Exception e) {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal notes hash alike and a HashSet
        // keeps one of them.
        int hash = LangUtils.hashCode(LangUtils.HASH_SEED, mInfo);
        hash = LangUtils.hashCode(hash, mNotifyID);
        hash = LangUtils.hashCode(hash, mInUIThread);
        hash = LangUtils.hashCode(hash, mCacheListener);

        return hash;
    }
}
