package com.baidu.android.pay.cache.exception;

/**
 * A failed cache request: a local code (-8 no network, -5 unparsable response) or the server's
 * error code, with its message.
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    public CacheException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
