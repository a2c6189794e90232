/*
 * Plain holder for one cache_content row, filled and sorted during
 * CacheFiles.removeExpiredEntries.
 */
package com.baidu.android.pay.cache;

public final class CacheInfo {
    int id;

    String filePath;

    long updateTime;

    long expires;

    long accessTime;
}
