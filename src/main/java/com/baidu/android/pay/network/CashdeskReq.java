/*
 * Sends the cashdesk request for an order and pay type, then posts the raw response string to the
 * handler with the pay type and sign attached in a Bundle. Type, sign and handler are kept in
 * fields between request and callback, so a second request on the same instance overwrites them
 * before the first answer is handled.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;

/**
 * 调用cashdesk接口
 */
public class CashdeskReq extends BaseRequest {
    
    /**
     * Bundle keys set on REQUEST_OK results; the response text itself goes under
     * "extra_pay_result".
     */
    public static final String RESULT_SIGN = "sign";
    public static final String RESULT_TYPE = "type";
    
    private String mSign;
    private int mPayType;

    public CashdeskReq(Context context) {
        super(context);
    }

    /**
     * cashdesk统一调用，支付类型通过type字段区分
     */
    public void request(String bfb_order_no, int type, String sign, Handler handler) {
        mPayType = type;
        // A null sign is stored as "" for the Bundle, while the request itself is built with sign
        // as passed.
        mSign = sign == null ? "" : sign;
        mHandler = handler;
        mCacheManager.register(40964, ApiRequest.getCashdeskRequest(bfb_order_no, type, sign), this);
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
        // Success is REQUEST_OK with arg1 = requestId and arg2 = -1; the response is cast to
        // String, so any other type throws here.
        Bundle data = new Bundle();
        data.putString("extra_pay_result", (String) response);
        data.putInt(RESULT_TYPE, mPayType);
        data.putString(RESULT_SIGN, mSign);
        onResult(REQUEST_OK, requestId, data);
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
        // Failures that doCacheFailed does not map are sent as ERROR_CODE_BASE, with the server
        // code in arg2; arg1 carries the pay type, which PayUtil's handler reads there.
        if (!doCacheFailed(mPayType, requestInfo, error)) {
            onResult(ERROR_CODE_BASE, mPayType, error.getErrorCode(), error.getMessage());
        }
    }

}
