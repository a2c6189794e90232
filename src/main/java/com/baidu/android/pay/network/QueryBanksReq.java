/*
 * Fetches the bank list through the cache manager under id 40978 and delivers it to the handler
 * given to query. On success the JSON string is parsed into a BankInfoResultResponse, and its
 * content object is bundled under extra_pay_result with result 3. A null payload or a failed parse
 * gives -57348. Failures that the base class's doCacheFailed does not handle are reported as
 * -57344 with the exception's code and message.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BankInfo;
import com.baidu.android.pay.model.BankInfoResult;
import com.baidu.android.pay.model.BankInfoResultResponse;
import com.baidu.android.pay.util.JsonUtil;

import org.json.JSONException;

/**
 * 查询银行列表
 * 
 */
public class QueryBanksReq extends BaseRequest {

    public QueryBanksReq(Context context) {
        super(context);
    }

    public void query(Handler handler) {
        mHandler = handler;
        RequestInfo request = ApiRequest.getBankInfoListRequest();
        mCacheManager.register(40978, request, this);
    }

    @Override
    public void onCacheFailed(int cacheId, RequestInfo requestInfo, CacheException com) {
        if (!super.doCacheFailed(cacheId, requestInfo, com)) {
            onResult(-57344, cacheId, com.getErrorCode(), com.getLocalizedMessage());
        }
    }

    @Override
    public void onCacheSuccess(int id, RequestInfo requestInfo, Object resultStr) {
        BankInfoResult mResultData = null;
        // A null payload skips parsing, so mResultData stays null and the error branch below runs.
        if (resultStr != null) {
            mResultData = parseBanks(resultStr);
        }

        if (mResultData != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_pay_result", mResultData);
            onResult(3, id, bundle);
        } else {
            onResult(-57348, id, "");
        }
    }

    // parse bank list result
    private BankInfoResult parseBanks(Object resultStr) {
        BankInfoResultResponse mBankInfoResult = null;
        // A JSONException is swallowed here. mBankInfoResult then stays null, the method returns
        // null, and onCacheSuccess reports -57348.
        try {
            mBankInfoResult = JsonUtil.fromJson((String) resultStr, BankInfoResultResponse.class);
        } catch (JSONException e) {
        }
        BankInfoResult mResultData = null;
        if (mBankInfoResult != null) {
            mResultData = mBankInfoResult.content;
        }

        BankInfo[] tmpCreditBanks = null;
        BankInfo[] tmpDebitBanks = null;
        BankInfo[] tmpUnicombankBanks = null;
        // Runs only when the response carried a content object. Each array is copied into a local
        // only when it is non-null, so null arrays stay null on the returned object.
        if (mResultData != null) {
            if (mResultData.credit != null)
                tmpCreditBanks = mResultData.credit;
            if (mResultData.debit != null)
                tmpDebitBanks = mResultData.debit;
            if (mResultData.unionpay != null)
                tmpUnicombankBanks = mResultData.unionpay;
            mResultData.credit = tmpDebitBanks;
            mResultData.debit = tmpCreditBanks;
            mResultData.unionpay = tmpUnicombankBanks;
        }
        return mResultData;
    }

}
