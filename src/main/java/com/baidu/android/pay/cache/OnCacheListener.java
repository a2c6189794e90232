/*
 * Receives each answered note with its notify id, its request, and either the translated result or
 * a CacheException.
 */
package com.baidu.android.pay.cache;

import com.baidu.android.pay.cache.exception.CacheException;

public interface OnCacheListener {

	public void onCacheSuccess(int requestId, RequestInfo request, Object result);

	public void onCacheFailed(int requestId, RequestInfo request, CacheException exception);
}
