package com.baidu.android.pay.cache;

import java.io.Serializable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.util.LangUtils;

/**
 * Single Request info
 *
 */
public class RequestInfo implements Serializable {

    /**
     * Must stay unchanged while instances are serialized, or previously stored objects fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5233751164130877603L;

    public static final int AUTHLEVEL_PUBLIC = 0;
    public static final int AUTHLEVEL_CLIENT = 1;
    public static final int AUTHLEVEL_USER = 2;

    /**
     * Negative sentinels for setExpires; EXPIRES_NO_LIMIT has no branch there, so it is stored as
     * -2 like any other value.
     */
    public static final int EXPIRES_DEFAULT = -1;
    public static final int EXPIRES_NO_CACHE = -3;
    public static final int EXPIRES_NO_LIMIT = -2;

    /**
     * Resource type
     */
    public ResType mType;
    /**
     * RequestParams.
     */
    public List<NameValuePair> mRequestParams;
    /**
     * Resource Uri
     */
    public String mUri;
    /**
     * http method
     */
    public ResMethod mResMethod;
    /**
     * Expires time in milliseconds, set through {@link #setExpires(int)}
     */
    public long mExpires;
    /**
     * Authorized level
     */
    public int mAuthLevel;
    /**
     * Need compressed when request resource.
     */
    public boolean mCompress;
    /**
     * Request params, part of the hash code.
     */
    public List<NameValuePair> mParams;

    public Object mObject;
    /**
     * Sign the request or not.
     */
    public boolean mSign;

    /**
     * whether to use cache.
     */
    public boolean mUseCache;

    /**
     * bduss.
     */
    public String mbduss;

    /**
     * Defaults: type-based expiry, compression on, GET, client auth level, unsigned and not
     * cached. mType is set before setExpires because the default expiry depends on it.
     */
    public RequestInfo(ResType type, String u) {
        mType = type;
        mUri = u;
        setExpires(EXPIRES_DEFAULT);
        mCompress = true;
        mResMethod = ResMethod.get;
        mAuthLevel = AUTHLEVEL_CLIENT;
        mSign = false;
        mUseCache = false;
    }

    public RequestInfo setAuthLevel(int level) {
        mAuthLevel = level;
        return this;
    }

    /**
     * Set expire for cached data,
     *
     * @param expires
     *            <code>EXPIRES_DEFAULT</code> to use the default timeout of
     *            the resource type (3 days for api and image, 3 hours
     *            otherwise), <code>EXPIRES_NO_CACHE</code> for 0, any other
     *            value is stored as is. Time in milliseconds.
     * @return this
     */
    public RequestInfo setExpires(int expires) {
        // Example: api or image gives 3*24*3600000 = 259200000 ms (3 days); any other type,
        // including null, gives 3*3600000 = 10800000 ms (3 hours).
        if (expires == EXPIRES_DEFAULT) {
            if (mType == ResType.api) {
                mExpires = 3 * 24 * 3600000L;
            } else if (mType == ResType.image) {
                mExpires = 3 * 24 * 3600000L;
            } else {
                mExpires = 3 * 3600000L;
            }
        } else if (expires == EXPIRES_NO_CACHE) {
            mExpires = 0;
        } else {
            mExpires = expires;
        }
        return this;
    }

    public RequestInfo setUseCache(boolean cacheable) {
        mUseCache = cacheable;
        return this;
    }

    /**
     * Set compress.
     *
     * @param compress
     * @return this
     */
    public RequestInfo setCompress(boolean compress) {
        mCompress = compress;
        return this;
    }

    /**
     * Set Sign.
     *
     * @param sign
     * @return this
     */
    public RequestInfo setSign(boolean sign) {
        mSign = sign;
        return this;
    }

    /**
     * Set params.
     *
     * @param params
     * @return this
     */
    public RequestInfo setParams(List<NameValuePair> params) {
        mParams = params;
        return this;
    }

    /**
     * Set Method;
     *
     * @param method
     * @return this
     */
    public RequestInfo setMethod(ResMethod method) {
        mResMethod = method;
        return this;
    }

    @Override
    public int hashCode() {
        // Starts from the identity hash, so two instances with equal fields still hash
        // differently; equals is not overridden either.
        int hash = LangUtils.hashCode(super.hashCode(), mType);
        hash = LangUtils.hashCode(hash, mResMethod);
        hash = LangUtils.hashCode(hash, mUri);
        hash = LangUtils.hashCode(hash, mAuthLevel);
        hash = LangUtils.hashCode(hash, mExpires);
        // Only mParams is hashed; mRequestParams, mCompress, mSign and mUseCache do not affect the
        // hash.
        hash = LangUtils.hashCode(hash, mParams);
        return hash;
    }
}
