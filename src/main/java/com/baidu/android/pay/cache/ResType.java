package com.baidu.android.pay.cache;

/**
 * Kind of resource a request fetches; it sets the download priority and how the result is
 * translated.
 */
public enum ResType {
    api, raw, image, unknow
}
