/*
 * Hook installed through CacheManager.setUrlTranslator; it is given a request and returns nothing.
 */
package com.baidu.android.pay.cache;

import android.content.Context;

public interface IUrlTranslator {
	
	public void decodeUrl(Context context, RequestInfo request);
}
