/*
 * First step of binding a card. isFormValid stores the card number and bind flag and tells the
 * handler whether the number passes the check. doPay then asks for that card's bank info as
 * request 40977, and the reply is parsed into a BindFastInfo. On success, or on a failure that
 * needs no exit dialog, bindNext puts that info into the activity's intent extras and sends
 * message 2 with arg1 4. isFormValid must run before doPay, since doPay sends the stored card
 * number.
 */
package com.baidu.android.pay.agent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.data.BindFastInfo;
import com.baidu.android.pay.model.BankInfoResponse;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;

import org.json.JSONException;

/**
 * 绑卡请求的第一个Agent，主要用于填写银行卡号
 */
public class BindFastFirstAgent extends AbstractPayAgent {

    private BindFastInfo mBindInfo = new BindFastInfo();
    private boolean isToBind;
    private String mCardNo;

    /**
     * 构造函数
     * @param context
     */
    public BindFastFirstAgent(Context context, int callingPid, Handler handler) {
        super(context, callingPid, handler);
    }

    /**
     * 验证卡号的合法性
     * @param bindCard true,需要绑卡
     * @return
     */
    public boolean isFormValid(String cardNum, boolean bindCard) {
        // Both values are stored even when the number is rejected. Message 32 carries arg1 1 for a
        // number CheckUtils accepts and 0 otherwise.
        boolean ret = true;

        mCardNo = cardNum;
        isToBind = bindCard;

        Message msg = mHandler.obtainMessage(32);
        if (!CheckUtils.isBandCardAvailable(cardNum)) {
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
            ret = false;
        } else {
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        }
        return ret;
    }

    /**
     * 执行绑卡操作
     */
    public void doPay() {
        mCacheManager.register(40977, ApiRequest.getBankInfoRequest(mCardNo), this);
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object object) {
        // Both callbacks start by sending message 12288 and then message 3 with arg1 1, before
        // looking at the request id. Message 12288 carries arg1 1 here and 0 on failure.
        mHandler.sendMessage(mHandler.obtainMessage(12288, 1, 0));
        Message msg = mHandler.obtainMessage(3, 1, 0);
        mHandler.sendMessage(msg);

        if (requestId == 40977) {
            analysisBankInfo(object);
            bindNext();
        } else {
            //其他请求交给父类处理
            super.onCacheSuccess(requestId, requestInfo, object);
        }
    }

    /**
     * 解析银行卡信息
     * @param object
     */
    private void analysisBankInfo(Object object) {
        BankInfoResponse mBankInfoResult;
        try {
            String json = (String) object;
            mBankInfoResult = JsonUtil.fromJson(json, BankInfoResponse.class);
            mBindInfo.setmBankInfo(mBankInfoResult.content);
            // A card type of 0 from the server is stored as 1, and any other value is kept. If
            // parsing throws, setmBankInfo is never reached and the earlier bank info stays.
            if (mBindInfo.getmBankInfo() != null&&mBindInfo.getmBankInfo().cardtype==0) {
                mBindInfo.getmBankInfo().cardtype=1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到录入绑卡信息界面
     */
    private void bindNext() {
        if (mBindInfo.getmBankInfo() != null) {

        }

        mBindInfo.setBindCard(isToBind);
        mBindInfo.setmBankCard(mCardNo);

        // mContext must be an Activity whose intent has extras. That same bundle is filled with
        // the bind info and sent as the message object.
        Bundle bundle = ((Activity) mContext).getIntent().getExtras();
        bundle.putSerializable("bankinfo", mBindInfo);

        //通过Handler消息实现跳转
        Message msg = mHandler.obtainMessage(2, 4, 0, bundle);
        mHandler.sendMessage(msg);
     }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException e) {
        mHandler.sendMessage(mHandler.obtainMessage(12288, 0, 0));
        Message msg = mHandler.obtainMessage(3, 1, 0);
        mHandler.sendMessage(msg);

        super.onCacheFailed(requestId, requestInfo, e);

        if (e.getErrorCode() != -8) {
            if (CheckUtils.isShowExitDialog(e)) {
                mHandler.sendMessage(mHandler.obtainMessage(0, 7, e.getErrorCode(), e.getMessage()));
            } else {
                // A failed bank-info request still moves on, with the bank info cleared to null.
                // The next screen therefore opens with only the card number and bind flag.
                if (requestId == 40977) {
                    mBindInfo.setmBankInfo(null);
                    bindNext();
                }
            }
        }
    }

}
