/*
 * Runs the card-details step of a quick payment: loading the bank list, asking for an SMS code,
 * submitting the payment and checking the payment-password state. Each of these is a CacheManager
 * request whose id picks the branch in onCacheSuccess and onCacheFailed. The screen must fill the
 * public fields mBindInfo and mSelectBankInfo before calling getMessageCode or request(40968),
 * since both read them. Results reach the UI only as handler messages, and the pay result and
 * password step travel as bundles in the activity's intent extras.
 */
package com.baidu.android.pay.agent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.data.BindFastInfo;
import com.baidu.android.pay.model.BankInfo;
import com.baidu.android.pay.model.BankInfoResult;
import com.baidu.android.pay.model.BankInfoResultResponse;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.model.QueryPassModleResponse;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 快捷页面的业务逻辑处理类
 */
public class BindFastSecondAgent extends AbstractPayAgent {

    /**
     * Card holder details set by the screen. getMessageCode and buildParams read the card number,
     * phone, name, id number, SMS code and credit-card fields from here.
     */
    public BindFastInfo mBindInfo;

    /**
     * Server error codes for the pay request 40968 that are reported with arg1 10 instead of 3.
     */
    private static final int SEND_SMS_ERROR = 38509;
    private static final int SEND_SMS_ERROR2 = 38510;
    private static final int SEND_SMS_ERROR3 = 38513;
    private static final int SEND_SMS_ERROR4 = 38601;

    /**
     * Bank the user chose; its cardtype becomes the card_type sent, and type 1 adds the
     * credit-card fields. getMessageCode falls back to type 0 when it is null. buildParams reads
     * it directly, so it must be set before request(40968).
     */
    public BankInfo mSelectBankInfo;
    public int mSelectCardType = 0;//信用卡1，借记卡0
    /**
     * Bank list filled by parseBanks with its credit and debit arrays swapped. It is null when
     * parsing fails or the reply has no content.
     */
    public BankInfoResult mBanks;

    private FastPayResponse mResult;

    /**
     * 构造函数
     * @param context
     */
    public BindFastSecondAgent(Context context, int callingPid, Handler handler) {
        super(context, callingPid, handler);
    }

    /**
     * 绑卡支付
     *
     */
    public void doPay(DirectPayContent content) {
        // An earlier content is kept over the new one. The method then sends message 0 with arg1 8
        // and makes no request.
        if(mContent == null){
            mContent = content;
        }
        mHandler.sendMessage(mHandler.obtainMessage(0, 8, 0));
    }

    /**
     * 获取手机验证码
     * @param context
     * @param content 支付内容
     * @param telNum 验证码发送的手机号
     */
    public void getMessageCode(Context context, DirectPayContent content, String telNum) {
        if(mContent == null){
            mContent = content;
        }
        // The SMS request takes the card number from mBindInfo, which must already be set, and
        // sends the chosen bank's type, or 0 if none is chosen. The trailing text arguments go out
        // empty.
        int cardType = 0;
        if(mSelectBankInfo != null){
            cardType = mSelectBankInfo.cardtype;
        }
        mCacheManager.register(40965,
                ApiRequest.getSendSmsRequest(
                        context,
                        telNum,
                        mBindInfo.getmBankCard(),
                        cardType+"",
                        false,
                        "",
                        "",
                        "",
                        "",
						""
                    ),
                this);
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object object) {

        Message msg;
        // Every result first sends message 3 with arg1 1, before branching on the request id.
        msg = mHandler.obtainMessage(3, 1, 0);
        mHandler.sendMessage(msg);

        // Request 40984 only refreshes mBanks. Request 40978 does the same and also sends message
        // 0 with arg1 6.
        if (requestId == 40984) {
            parseBanks(object);
        } else if (requestId == 40978) {
            parseBanks(object);
            mHandler.sendMessage(mHandler.obtainMessage(0, 6, 0));
        } else if (requestId == 40965) {
            mHandler.sendEmptyMessage(4);
        } else if (requestId == 40968) {
            try {
                String json = (String) object;
                // A parse failure leaves mResult null, and startPayResult still runs with it, so
                // the next screen opens either way.
                mResult = JsonUtil.fromJson(json, FastPayResponse.class);
            } catch (JSONException e) {
                mResult = null;
                e.printStackTrace();
            }

            startPayResult(mResult);

        } else if ( requestId == 40976) {
            QueryPassModleResponse mBankInfoResult = null;
            try {
                String json = (String) object;
                mBankInfoResult = JsonUtil.fromJson(json, QueryPassModleResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A paypass of "0" opens the password screen. Any other value, a missing field or a
            // parse failure sends message 0 with arg1 8, the same message doPay sends.
            if (mBankInfoResult != null && mBankInfoResult.content != null
                    && mBankInfoResult.content.paypass != null&&"0".equals(mBankInfoResult.content.paypass)) {
                goToFillSecurePWD();
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(0, 8, 0));
            }
        }  else if (requestId == 40983) {
            QueryPassModleResponse mBankInfoResult = null;
            try {
                String json = (String) object;
                mBankInfoResult = JsonUtil.fromJson(json, QueryPassModleResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stores repaired as false for a paypass of "0" and true in every other case,
            // including a parse failure. Nothing is sent to the handler.
            if (mBankInfoResult != null && mBankInfoResult.content != null
                    && mBankInfoResult.content.paypass != null&&"0".equals(mBankInfoResult.content.paypass)) {
                PreferencesManager.getPreferencesManager(mContext).setRepaired(false);
            }else {
                PreferencesManager.getPreferencesManager(mContext).setRepaired(true);
            }
        } else {
            //其他请求交给父类处理
            super.onCacheSuccess(requestId, requestInfo, object);
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException e) {
        Message msg = mHandler.obtainMessage(3, 1, 0);
        mHandler.sendMessage(msg);

        // The base class handles -8, and everything below runs only for other codes. When
        // CheckUtils asks for an exit dialog, message 0 with arg1 7, the code and the text is sent
        // instead of the per-request handling.
        super.onCacheFailed(requestId, requestInfo, e);

        if (e.getErrorCode() != -8) {
            if (CheckUtils.isShowExitDialog(e)) {
                mHandler.sendMessage(mHandler.obtainMessage(0, 7, e.getErrorCode(), e.getMessage()));
            } else {
                if (requestId == 40984) {
                    //查询银行卡信息失败时不出错误提示
                } else if (requestId == 40978) {
                    // A failed bank list for 40978 sends message 3 again, then message 49 with
                    // arg1 9, the error code in arg2 and the text in obj.
                    msg = mHandler.obtainMessage(3, 1, 0);
                    mHandler.sendMessage(msg);
                    mHandler.sendMessage(mHandler.obtainMessage(49, 9, e.getErrorCode(), e.getMessage()));
                } else if (requestId == 40965) {
                    // A failed SMS request sends message 49 with arg1 10, followed by message
                    // 2048.
                    mHandler.sendMessage(mHandler.obtainMessage(49, 10, e.getErrorCode(), e.getMessage()));
                    mHandler.sendMessage(mHandler.obtainMessage(2048));
                }

                // get fast payresult
                if (requestId == 40968) {
                    msg = mHandler.obtainMessage(49);
                    msg.arg2 = e.getErrorCode();
                    msg.obj = e.getMessage();// 处理错误码
                    // For example, code 38510 gives arg1 10, while any code outside the four
                    // constants gives arg1 3.
                    if (SEND_SMS_ERROR == e.getErrorCode()
                            || SEND_SMS_ERROR2 == e.getErrorCode()
                            || SEND_SMS_ERROR3 == e.getErrorCode()
                            || SEND_SMS_ERROR4 == e.getErrorCode()) {
                        msg.arg1 = 10;

                    } else {
                        msg.arg1 = 3;
                    }
                    mHandler.sendMessage(msg);
                }  if (requestId == 40976) {
                    // A failed password check 40976 sends message 3 and then message 49 with arg1
                    // 9. A failed 40983 gets no handling beyond the base class.
                    msg = mHandler.obtainMessage(3, 1, 0);
                    mHandler.sendMessage(msg);
                    mHandler.sendMessage(mHandler.obtainMessage(49, 9, e.getErrorCode(), e.getMessage()));
                } 
            }
        }
    }

    /**
     * 解析查询银行列表的Json
     * @param object
     */
    private void parseBanks(Object object) {
        BankInfoResultResponse mBankInfoResult = null;
        try {
            String json = (String) object;
            mBankInfoResult = JsonUtil.fromJson(json, BankInfoResultResponse.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mBankInfoResult != null) {
            // A parse failure, or a reply whose content is null, leaves mBanks null, and the swap
            // below is skipped.
            mBanks = mBankInfoResult.content;
        } else {
            mBanks = null;
        }
        
        BankInfo[] c = null;
        BankInfo[] d = null;
    	if(mBanks!=null){
    		if(mBanks.credit!=null){
    			c = mBanks.credit;
    		}
    		if(mBanks.debit!=null){
    			d = mBanks.debit;
    		}
    		//交换信用卡和借记卡列表
    		mBanks.credit = d;
    		mBanks.debit = c;
    	}
		
    }

    /**
     * 发送请求
     * @param requestId
     */
    public void request(int requestId) {
        RequestInfo requestInfo = null;

        // Both bank-list ids send the same request and differ only in what onCacheSuccess does
        // with the reply. Request 40968 builds the pay request from buildParams, and any other id
        // registers nothing.
        if (requestId == 40978 || requestId == 40984) {
            requestInfo = ApiRequest.getBankInfoListRequest();
        } else if (requestId == 40968) {
            LogUtil.d("request. content = " + mContent);
            requestInfo = ApiRequest.getCashDeskRequest(buildParams());

        }

        if (requestInfo != null) {
            mCacheManager.register(requestId, requestInfo, this);
        }
    }

    /**
     * 创建支付的请求参数
     * @return
     */
    private List<NameValuePair> buildParams() {
        LogUtil.d("buildParams. content = " + mContent);
        LogUtil.d("buildParams. pay = " + mContent.pay);
        LogUtil.d("buildParams. easypay = " + mContent.pay.easypay);

        LogUtil.d("buildParams. post info = " + mContent.pay.easypay.post_info);
        // mContent must carry the easypay option with post_info, since the order fields below are
        // copied from it. Numeric fields are turned into text with String.valueOf.
        DirectPayPostInfo postInfo = mContent.pay.easypay.post_info;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("reqip", postInfo.reqip));
        params.add(new BasicNameValuePair("post_noise_value", postInfo.post_noise_value));
        params.add(new BasicNameValuePair("sign", postInfo.sign));
        params.add(new BasicNameValuePair("buyer_login_name", postInfo.buyer_login_name));
        params.add(new BasicNameValuePair("buyer_user_id", postInfo.buyer_user_id));

        params.add(new BasicNameValuePair("pay_type", postInfo.pay_type));
        params.add(new BasicNameValuePair("service", postInfo.service));
        params.add(new BasicNameValuePair("ret_url", postInfo.ret_url));
        params.add(new BasicNameValuePair("amount", String.valueOf(postInfo.amount)));
        params.add(new BasicNameValuePair("count", String.valueOf(postInfo.count)));
        params.add(new BasicNameValuePair("trans_need_to_pay", postInfo.trans_need_to_pay));
        params.add(new BasicNameValuePair("every_amount_tpl", String.valueOf(postInfo.every_amount_tpl)));
        params.add(new BasicNameValuePair("every_order_no", postInfo.every_order_no));
        params.add(new BasicNameValuePair("first_sp_id_tpl", postInfo.first_sp_id_tpl));
        params.add(new BasicNameValuePair("first_seller_login_name", postInfo.first_seller_login_name));
        params.add(new BasicNameValuePair("first_seller_user_id", postInfo.first_seller_user_id));
        params.add(new BasicNameValuePair("recv_type", String.valueOf(postInfo.recv_type)));

        // card_type and sub_bank_code come from the chosen bank, while bank_code is fixed at
        // "1801" and bind_flag at "0".
        params.add(new BasicNameValuePair("card_type", mSelectBankInfo.cardtype+""));
        params.add(new BasicNameValuePair("deposit_amount", String.valueOf(postInfo.deposit_amount)));
        params.add(new BasicNameValuePair("bank_code","1801"));
        params.add(new BasicNameValuePair("sub_bank_code", mSelectBankInfo.bankcode));
        params.add(new BasicNameValuePair("bank_name", mSelectBankInfo.bankname));
        params.add(new BasicNameValuePair("bind_flag", "0"));

        params.add(new BasicNameValuePair("message_vcode", mBindInfo.mSmsVCode));
        params.add(new BasicNameValuePair("reser", mBindInfo.getmPhone()));
        params.add(new BasicNameValuePair("card_no", mBindInfo.getmBankCard()));
        params.add(new BasicNameValuePair("true_name", mBindInfo.getmName()));
        params.add(new BasicNameValuePair("identity_type", "1"));
        params.add(new BasicNameValuePair("identity_code", mBindInfo.getmIdCard()));
        // Only card type 1 (credit) adds the expiry date, joined as year followed by month, along
        // with the key and the cvv2 the screen kept, encrypted by SafePay.
        if(mSelectBankInfo != null){
            if(mSelectBankInfo.cardtype == 1){
                params.add(new BasicNameValuePair("valid_date", mBindInfo.getmYear()+mBindInfo.getmMonth()));
                String securdCvv = SafePay.getInstance().encrypt(mBindInfo.getmCvv());

                params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
                params.add(new BasicNameValuePair("cvv2", securdCvv));
            }
        }

        // need_bind_card is "1" when the first step's bind flag was set, and "0" otherwise. The u_
        // fields and pay_password go out empty.
        params.add(new BasicNameValuePair("need_bind_card", mBindInfo.isBindCard() ? "1" : "0"));

        params.add(new BasicNameValuePair("u_total_amount", ""));
        params.add(new BasicNameValuePair("u_order_no", ""));
        params.add(new BasicNameValuePair("u_goods_name", ""));
        params.add(new BasicNameValuePair("u_seller_display_name", ""));
        params.add(new BasicNameValuePair("pay_password", ""));
        return params;
    }

    private void startPayResult(FastPayResponse result) {
        // Writes into the activity's own intent extras, as bindNext does. Message 5 carries arg1
        // 8, arg2 40964 and the bundle, with extra_pay_type set to 4 and the result possibly null.
        Bundle bundle = ((Activity) mContext).getIntent().getExtras();
        bundle.putSerializable("extra_pay_result", result);
        bundle.putInt("extra_pay_type", 4);
        //通过Handler消息实现跳转
        mHandler.sendMessage(mHandler.obtainMessage(5, 8, 40964, bundle));
    }

    /**
     * Called when the password check returns a paypass of "0". It sends the card details as
     * bankinfo in the intent extras, using message 5 with arg1 7 and arg2 40965.
     */
    public void goToFillSecurePWD(){
        Bundle bundle = ((Activity) mContext).getIntent().getExtras();
        bundle.putSerializable("bankinfo", mBindInfo);

        //通过Handler消息实现跳转
        Message msg = mHandler.obtainMessage(5, 7, 40965, bundle);
        mHandler.sendMessage(msg);
    }


}
