/*
 * Runs a balance payment against the cash-desk API. isDataValid checks that the direct-pay content
 * carries the balance post info. doPay turns that info plus the password choice into form
 * parameters and registers them with the cache manager under tag 40966. The cache callbacks then
 * report the outcome to the handler. On success the parsed response is put into the calling
 * Activity's intent extras and forwarded. On failure the error either raises a dialog message or
 * records whether it was a password error.
 */
package com.baidu.android.pay.agent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.BalancePayResponse;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Agent for paying with the account balance.
 */
public class SurplusPayAgent extends AbstractPayAgent {
    private static final int STATUS_NOT_REPAIR = 2122;

	/**
	 * 密码错误。<br/>
	 * */
	private static final int STATUS_PASS_ERROR = 2428;//支付密码错误
	/**
	 * Second error code that onCacheFailed also counts as a wrong payment password, alongside
	 * STATUS_PASS_ERROR.
	 */
	private static final int STATUS_PASS_ERROR2 = 38513;

    /**
     * 密码输错标记。
     */
    public boolean isPassError;

	public SurplusPayAgent(Context context, int pid, Handler handler) {
		super(context, pid, handler);
	}
	
	/**
	 * Keeps the first content ever passed in as mContent, since the assignment only happens while
	 * mContent is null. It then checks the whole chain down to pay.balance.post_info that
	 * buildParams dereferences. A null anywhere finishes the payment with result 2 and returns
	 * false, so doPay should only follow a true result.
	 */
	public boolean isDataValid(DirectPayContent content) {
	    if (mContent == null) {
	        mContent = content;
	    }
		if (content == null|| content.user == null  || content.user.account == null
				|| content.pay == null || content.pay.balance == null  || content.pay.balance.post_info == null) {
			finishPay(2, generatePayResult(2, null));
			return false;
		}
		return true;
	}
	
	@Override
	public void onCacheSuccess(int tag, RequestInfo requestInfo, Object o) {
		// Sent before the tag switch, so this message goes out for every tag, including tags
		// handed on to the base class.
		mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));
		switch (tag) {
		case 40966:
			BalancePayResponse resp = null;
			try {
				// A JSONException leaves resp null; the bundle is still built and sent, with that
				// null stored under extra_pay_result.
				resp = JsonUtil.fromJson((String) o, BalancePayResponse.class);
			} catch (JSONException e) {
			}
			// Requires mContext to be an Activity. The result is written into that Activity's own
			// intent extras, and that same bundle is sent as message 5 with args 8 and 20.
			Bundle bundle = ((Activity)mContext).getIntent().getExtras();
			bundle.putSerializable("extra_pay_result", resp);
			bundle.putInt("extra_pay_type", 1);
			mHandler.sendMessage(mHandler.obtainMessage(5, 8, 20, bundle));
			break;
		default:
			super.onCacheSuccess(tag, requestInfo, o);
			break;
		}

	}
	
	@Override
	public void onCacheFailed(int tag, RequestInfo requestInfo, CacheException e) {
		// The base handling runs before anything here, so error code -8 gets only that handling
		// plus the message 3 notice.
		super.onCacheFailed(tag, requestInfo, e);
		mHandler.sendMessage(mHandler.obtainMessage(3, 1, 0));

		switch (e.getErrorCode()) {
		case -8:
			break;
		default:
		    if (CheckUtils.isShowExitDialog(e)) {// 出错则显示对话框
                mHandler.sendMessage(mHandler.obtainMessage(0, 7, e.getErrorCode(), e.getMessage()));
            } else {
                // Set on each failure that shows no dialog: true only for codes 2428 or 38513,
                // false otherwise. It therefore reflects the latest such failure, not earlier
                // attempts.
                isPassError = e.getErrorCode() == STATUS_PASS_ERROR || e.getErrorCode() == STATUS_PASS_ERROR2;
                mHandler.sendMessage(mHandler.obtainMessage(20, 3,
                        e.getErrorCode(), e.getMessage()));
            }
			break;
		}
		
	}
	
	/**
	 * content must have passed isDataValid, because buildParams reads
	 * content.pay.balance.post_info without null checks. The result arrives later through
	 * onCacheSuccess or onCacheFailed with tag 40966.
	 */
	public void doPay(DirectPayContent content, String password, boolean waiter, boolean needpass) {
        mCacheManager.register(40966,
            ApiRequest.getCashDeskRequest(buildParams(content, password, waiter, needpass)), this);
	}

    private List<NameValuePair> buildParams(DirectPayContent content, String password, boolean waiter, boolean needpass) {
        DirectPayPostInfo info = content.pay.balance.post_info;
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("reqip", info.reqip));
    	params.add(new BasicNameValuePair("post_noise_value", info.post_noise_value));
    	params.add(new BasicNameValuePair("sign", info.sign));
    	params.add(new BasicNameValuePair("buyer_login_name", info.buyer_login_name));
    	params.add(new BasicNameValuePair("buyer_user_id", info.buyer_user_id));
    	params.add(new BasicNameValuePair("pay_type", info.pay_type));
    	params.add(new BasicNameValuePair("service", info.service));
    	params.add(new BasicNameValuePair("ret_url", info.ret_url));
    	// Numeric post-info fields are sent as their String.valueOf text. pc_mac is fixed to
    	// balance, and u_total_amount and u_order_no are sent empty.
    	params.add(new BasicNameValuePair("amount", String.valueOf(info.amount)));
    	params.add(new BasicNameValuePair("count", String.valueOf(info.count)));
    	params.add(new BasicNameValuePair("trans_need_to_pay", info.trans_need_to_pay));
    	params.add(new BasicNameValuePair("every_amount_tpl", String.valueOf(info.every_amount_tpl)));
    	params.add(new BasicNameValuePair("every_order_no", info.every_order_no));
    	params.add(new BasicNameValuePair("first_sp_id_tpl", info.first_sp_id_tpl));
    	params.add(new BasicNameValuePair("first_seller_login_name", info.first_seller_login_name));
    	params.add(new BasicNameValuePair("first_seller_user_id", info.first_seller_user_id));
    	params.add(new BasicNameValuePair("mobile_lock_idt", info.mobile_lock_idt));
    	params.add(new BasicNameValuePair("mobile_amount", String.valueOf(info.mobile_amount)));
    	params.add(new BasicNameValuePair("pc_mac", "balance"));
    	params.add(new BasicNameValuePair("noise_value", info.noise_value));
    	params.add(new BasicNameValuePair("u_total_amount", ""));
    	params.add(new BasicNameValuePair("u_order_no", ""));
    	// When needpass is true, the literal no_password is sent and no key field is added.
    	// Otherwise a key from SafePay.getpw is sent with the password. That password is the
    	// caller's text encrypted by SafePay when waiter is true, or getSafeStr(1) in place of the
    	// argument when waiter is false.
    	if(needpass){
    		params.add(new BasicNameValuePair("pay_password", "no_password"));
    	}else{
    		String workKey;
    		if (waiter) {
    			password = SafePay.getInstance().encrypt(password);
    		}else {
    			password = SafePay.getInstance().getSafeStr(1);
        	}
    		workKey = SafePay.getInstance().getpw();
        	params.add(new BasicNameValuePair("key", workKey));
        	params.add(new BasicNameValuePair("pay_password", password));
    	}
        return params;
    }
}
