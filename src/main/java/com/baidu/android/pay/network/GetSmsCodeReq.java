/*
 * Sends card SMS requests and payment-status queries through the inherited cache manager, and
 * turns each callback into an onResult call for the handler stored in mHandler. Both get and
 * checkPayReslut store the handler before they register, so whichever call starts a request
 * decides who receives its result. Success payloads are parsed by request id: 40969 into a
 * QueryTransResponse and 40981 into a NoEasyResponse. Any other id, including the SMS request
 * 40965, returns only the RequestInfo.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.NoEasyResponse;
import com.baidu.android.pay.model.QueryTransResponse;
import com.baidu.android.pay.util.JsonUtil;

import org.json.JSONException;

/**
 * 取smscode
 * 
 */
public class GetSmsCodeReq extends BaseRequest {

    public String phoneNume;

    public GetSmsCodeReq(Context context) {
        super(context);
    }

    /**
     * Registers the SMS request under id 40965, so its success lands in the final branch of
     * onCacheSuccess and the response body is not parsed.
     */
    public void get(final String phone, final String cardno, final String cardtype, final boolean isBinded,
            final String name, final String id, Handler handler, String orderNo, String spNo,
            String totalAmount) {
        mHandler = handler;
        this.mCacheManager.register(40965, ApiRequest.getSendSmsRequest(mContext, phone,
                cardno, cardtype, isBinded, name, id, orderNo, spNo, totalAmount), this);
    }

    @Override
    public void onCacheFailed(int cacheId, RequestInfo requestInfo, CacheException com) {
        // When doCacheFailed returns true, the base class has dealt with the failure. Otherwise
        // the exception's code and message are forwarded with result -57351.
        if (!super.doCacheFailed(cacheId, requestInfo, com)) {
            onResult(-57351, cacheId, com.getErrorCode(), com.getLocalizedMessage());
        }
    }

    @Override
    public void onCacheSuccess(int id, RequestInfo requestInfo, Object resultStr) {
        if (id == 40969) {
            QueryTransResponse mPaymentResult = null;
            try {
                mPaymentResult = JsonUtil.fromJson((String) resultStr, QueryTransResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If fromJson threw, mPaymentResult is still null, and the failure is reported as
            // -57348 with an empty message instead of a bundle.
            if (mPaymentResult != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_pay_result", mPaymentResult);
                onResult(3, id, bundle);
            } else {
                onResult(-57348, id, "");
            }
        } else if (id == 40981) {
            NoEasyResponse mPaymentResult = null;
            try {
                mPaymentResult = JsonUtil.fromJson((String) resultStr, NoEasyResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mPaymentResult != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_pay_result", mPaymentResult);
                onResult(3, id, bundle);
            } else {
                onResult(-57348, id, "");
            }
        } else {
            Bundle bundleTmp = new Bundle();
            bundleTmp.putSerializable("request_info", requestInfo);
            onResult(3, id, bundleTmp);
        }
    }

    /**
     * 检查支付结果
     * 
     * @param requestType
     * @param orderNo
     * @param band_no
     * @param handler
     */
    public void checkPayReslut(int requestType, String orderNo, String band_no, Handler handler) {
        // The caller picks the request id. Passing 40969 or 40981 selects the matching parser in
        // onCacheSuccess, and any other id gets only the RequestInfo back.
        mHandler = handler;
        RequestInfo request = ApiRequest.getPayResultRequest("get_easypay_trans_state_android", orderNo, band_no);
        mCacheManager.register(requestType, request, this);
    }
}
