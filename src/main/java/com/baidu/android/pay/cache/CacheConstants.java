/*
 * Shared constants for the pay cache: log switches, a row cap and lifetimes in milliseconds,
 * download destinations, status codes, HTTP defaults and buffer sizing.
 */
package com.baidu.android.pay.cache;

import com.baidu.android.pay.util.IOUtils;

/**
 * This constants are consts of plug-in specialties.
 */
public interface CacheConstants {

    public static final String API_SECRET = "";

    public static final boolean LOGV  = false;

    public static final boolean LOGD  = false;

    public static final boolean LOGW  = false;

    public static final boolean LOGI  = false;

    /**
     * Row cap enforced by CacheFiles.removeExpiredEntries after expired rows are pruned.
     */
    public static final int MAX_CACHES = 2000;

    public static final String TAG = "PayCache";

    /**
     * Three days in milliseconds: 3*24*60*60*1000 = 259,200,000. DEF_FOR_API uses the same span.
     */
    public static final long DEF_FOR_IMG = 3 * 24 * 60 * 60 * 1000L;

    public static final long DEF_FOR_API = 3 * 24 * 60 * 60 * 1000L;

    /**
     * Three hours: 3*60*60*1000 = 10,800,000 ms.
     */
    public static final long DEF_FOR_RAW = 3 * 60 * 60 * 1000L;

    public static final int DESTINATION_EXTERNAL = 0;

    public static final int DESTINATION_CACHE = 1;

    /**
     * Computed once, when the interface is initialised, by calling IOUtils.getExternalDir and
     * appending "/cache".
     */
    public static final String DEFAULT_DL_SUBDIR = IOUtils.getExternalDir().getAbsolutePath() +
            "/cache";

    public static final int STATUS_SUCCESS = 200;

    public static final int STATUS_UNKNOWN_ERROR = 491;

    public static final int STATUS_FILE_ERROR = 492;

    public static final boolean DATA_COMPRESS = true;

    public static final String PACKAGE_NAME = "com.baidu.android.pay";

    public static final String DEFAULT_USER_AGENT = "Apache-HttpClient/Android";

    public static final int BUFFER_SIZE = 2048;

    public static final String FILENAME_SEQUENCE_SEPARATOR = "-";
}
