package com.baidu.android.pay.cache;

import android.content.Context;
import android.net.Uri;

/**
 * Turns a fetched or cached URI into the object passed to listeners; a null return is reported as
 * failure -5.
 */
public interface IDataTranslator {
    /**
     * @param dataUri : The result of the task request or the cache file matching the request.
     */
    public Object translator(Context context, RequestInfo request, Uri dataUri);
}
