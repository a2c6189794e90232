/*
 * Sends an unbinding request for one card number under cache id 40993 and reports to the handler
 * passed to unbinding. Success sends result 3 without reading the response. Failures that the base
 * class does not handle send -57344.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Handler;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;

/**
 * 解绑请求
 * 
 */
public class UnbindingCardReq extends BaseRequest {

    public UnbindingCardReq(Context context) {
        super(context);
    }

    public void unbinding(Handler handler, String cardNo) {
        mHandler = handler;
        RequestInfo request = ApiRequest.unbindingCardRequest(cardNo);
        mCacheManager.register(40993, request, this);
    }

    @Override
    public void onCacheFailed(int cacheId, RequestInfo requestInfo, CacheException com) {
        if (!super.doCacheFailed(cacheId, requestInfo, com)) {
            onResult(-57344);
        }
    }

    @Override
    public void onCacheSuccess(int id, RequestInfo requestInfo, Object resultStr) {
        onResult(3);
    }

}
