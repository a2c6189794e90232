/*
 * Drives a payment with a card the user has already bound: it keeps the list of bound cards and a
 * selected index, asks the server for an SMS code for the selected card, and submits the pay
 * request built from the post info in mContent plus that card's fields. Requests go through
 * mCacheManager with this agent as listener. Results come back in onCacheSuccess or onCacheFailed,
 * which turn them into mHandler messages for the UI. isDataValid must pass before doPay, because
 * buildParams reads mContent.pay.easypay.post_info without null checks, and mCurrPosition must
 * index a card in mBondCards.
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
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayPostInfo;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class BondCardAgent extends AbstractPayAgent {
	
	/**
	 * Server error codes on request 40968 that get the same handling as an SMS request failure:
	 * message 64 plus message 0 with arg1 10, instead of arg1 3.
	 */
	private static final int SEND_SMS_ERROR = 38509;
	private static final int SEND_SMS_ERROR2 = 38510;
	private static final int SEND_SMS_ERROR3 = 38513;
	private static final int SEND_SMS_ERROR4 = 38601;
	/**
	 * Index of the selected card in mBondCards, read by getSmsCode, getCurrBondCard and
	 * buildParams; only getCurrBondCard checks it against the list size.
	 */
	public int mCurrPosition = 0;
	public List<BondCard> mBondCards = new ArrayList<BondCard>();

	public BondCardAgent(Context context, int uid, Handler handler) {
		super(context, uid, handler);
	}

	@Override
	public boolean isDataValid(DirectPayContent content) {
		// A content set earlier is kept; the argument is used only while mContent is still null.
		if (null == mContent) {
			mContent = content;
		}
		// A null at any level down to post_info, or an empty bind_card_arr, ends the pay with code
		// 2 and returns false.
		if (null == mContent || null == mContent.user
		        || null == mContent.user.account
		        || null == mContent.pay
		        || null == mContent.pay.easypay
		        || null == mContent.pay.easypay.post_info
		        || null == mContent.pay.easypay.bind_card_arr
		        || 0 == mContent.pay.easypay.bind_card_arr.length) {
			finishPay(2, generatePayResult(2, null));
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces the contents, not the list reference, so holders of mBondCards see the new cards;
	 * mCurrPosition is not reset and may point past the end of a shorter list.
	 */
	public void setBondCards(List<BondCard> bondCards) {
		if (!mBondCards.isEmpty()) {
			mBondCards.clear();
		}
		mBondCards.addAll(bondCards);
	}
	
	@Override
	public void onCacheSuccess(int requestType, RequestInfo request, Object result) {
		
		// Pay response: message 3 with arg1 1 goes first, then the parsed FastPayResponse is put
		// into the hosting Activity's intent extras with pay type 4 and sent as message 5 (arg1 8,
		// arg2 20); mContext must be an Activity.
		if (requestType == 40968) {
			mHandler.sendMessage(mHandler.obtainMessage(
			        3, 1, 0));
			FastPayResponse fpr = null;
			try {
				fpr = JsonUtil.fromJson((String) result,
				        FastPayResponse.class);
			} catch (JSONException e) {
			}
			Bundle bundle = ((Activity) mContext).getIntent().getExtras();
			bundle.putSerializable("extra_pay_result", fpr);
			bundle.putInt("extra_pay_type", 4);
			mHandler.sendMessage(mHandler.obtainMessage(
			        5, 8,
			        20, bundle));
		} else if (requestType == 40965) {
			// A successful SMS request sends only message 4, without the message 3 that the pay
			// path sends.
			mHandler.sendEmptyMessage(4);
		} else {
			super.onCacheSuccess(requestType, request, result);
		}
	}
	
	@Override
	public void onCacheFailed(int requestType, RequestInfo request, CacheException exception) {
		// Message 3 with arg1 1 is sent for every failure, before the base handling and whatever
		// the request type.
		mHandler.sendMessage(mHandler.obtainMessage(
		        3, 1, 0));
		super.onCacheFailed(requestType, request, exception);
		// Error code -8 stops after the base class has handled it; no error message is posted.
		if (exception.getErrorCode() == -8) {
			return;
		}
		// Errors flagged for the exit dialog send message 0 with arg1 7, the code and the text,
		// and skip the per-request handling below.
		if (CheckUtils.isShowExitDialog(exception)) {
			mHandler.sendMessage(mHandler.obtainMessage(
			        0,
			        7, exception.getErrorCode(), exception.getMessage()));
		} else {
			if (requestType == 40968) {
				Message msg = mHandler.obtainMessage(0);
				msg.obj = exception.getMessage();
				msg.arg2 = exception.getErrorCode();
				// Example: code 38510 on the pay request sends message 64 and then message 0 with
				// arg1 10; any other code, such as 1000, sends only message 0 with arg1 3.
				if (SEND_SMS_ERROR == exception.getErrorCode()
						|| SEND_SMS_ERROR2 == exception.getErrorCode()
						|| SEND_SMS_ERROR3 == exception.getErrorCode()
						|| SEND_SMS_ERROR4 == exception.getErrorCode()) {
					msg.arg1 = 10;
					mHandler.sendEmptyMessage(64);
				} else {
					msg.arg1 = 3;
				}
				mHandler.sendMessage(msg);
			} else if(requestType == 40965) {
				// An SMS request failure always gets message 64 and arg1 10; other request types
				// get only message 3 and the base handling.
				mHandler.sendEmptyMessage(64);
				mHandler.sendMessage(mHandler.obtainMessage(
				        0,
				        10, exception.getErrorCode(), exception.getMessage()));
			}
		}
	}
	
	/** 获取已绑卡验证码 */
	public void getSmsCode(Context context) {
		// Throws IndexOutOfBoundsException when mCurrPosition is outside mBondCards; the result
		// returns to the callbacks as request type 40965.
		BondCard card = mBondCards.get(mCurrPosition);
		mCacheManager.register(40965, 
				ApiRequest.getSendSmsRequest(context, 
						card.mobile, card.account_no,
						String.valueOf(card.card_type), true, "", "", "", "", ""), 
				this);
	}
	
	/**
	 * 支付请求
	 * @param isAvoid 是否免密支付
	 * @param pwd 短信验证码
	 */
	public void doPay(boolean isAvoid, String pwd) {
		// The result returns to the callbacks as request type 40968.
		mCacheManager.register(40968,
		                       ApiRequest.getCashDeskRequest(buildParams(isAvoid, pwd)), this);
	}
	
	public BondCard getCurrBondCard() {
		// Returns null instead of throwing when the index is out of range, unlike getSmsCode and
		// buildParams.
		if (mBondCards != null && mBondCards.size() > mCurrPosition) {
			return mBondCards.get(mCurrPosition);
		} else {
			return null;
		}
	}
	
	/**
	 * Adds the order's post info fields, then the selected card's fields, then credentials chosen
	 * by isAvoid and the repaired flag, then fixed fields; fields with no value are sent as empty
	 * strings rather than left out.
	 */
	private List<NameValuePair> buildParams(boolean isAvoid, String pwd) {
		DirectPayPostInfo postInfo = mContent.pay.easypay.post_info;
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("reqip", postInfo.reqip));
		postParams.add(new BasicNameValuePair("post_noise_value",
		                                      postInfo.post_noise_value));
		postParams.add(new BasicNameValuePair("sign", postInfo.sign));
		postParams.add(new BasicNameValuePair("buyer_login_name",
		                                      postInfo.buyer_login_name));
		postParams.add(new BasicNameValuePair("buyer_user_id",
		                                      postInfo.buyer_user_id));
		postParams.add(new BasicNameValuePair("pay_type", postInfo.pay_type));
		postParams.add(new BasicNameValuePair("service", postInfo.service));
		postParams.add(new BasicNameValuePair("ret_url", postInfo.ret_url));
		// Numeric post info fields are sent as text through String.valueOf.
		postParams.add(new BasicNameValuePair("amount", String.valueOf(postInfo.amount)));
		postParams.add(new BasicNameValuePair("count", String.valueOf(postInfo.count)));
		postParams.add(new BasicNameValuePair("trans_need_to_pay",
		                                      postInfo.trans_need_to_pay));
		postParams.add(new BasicNameValuePair("every_amount_tpl",
		        String.valueOf(postInfo.every_amount_tpl)));
		postParams.add(new BasicNameValuePair("every_order_no",
		                                      postInfo.every_order_no));
		postParams.add(new BasicNameValuePair("first_sp_id_tpl",
		                                      postInfo.first_sp_id_tpl));
		postParams.add(new BasicNameValuePair("first_seller_login_name",
		                                      postInfo.first_seller_login_name));
		postParams.add(new BasicNameValuePair("first_seller_user_id",
		                                      postInfo.first_seller_user_id));
		postParams.add(new BasicNameValuePair("recv_type",
		                                      String.valueOf(postInfo.recv_type)));
		postParams.add(new BasicNameValuePair("card_type",
		        String.valueOf(mBondCards.get(mCurrPosition).card_type)));
		postParams.add(new BasicNameValuePair("deposit_amount",
		        String.valueOf(postInfo.deposit_amount)));
		// bank_code is always the fixed 1801; the card's own bank code goes in sub_bank_code.
		postParams.add(new BasicNameValuePair("bank_code", "1801"));
		postParams.add(new BasicNameValuePair("sub_bank_code", mBondCards.get(mCurrPosition).bank_code));
		postParams.add(new BasicNameValuePair("bank_name", mBondCards.get(mCurrPosition).bank_name));
		
		postParams.add(new BasicNameValuePair("bind_flag", "1"));
		postParams.add(new BasicNameValuePair("reser", mBondCards.get(mCurrPosition).mobile));
		postParams.add(new BasicNameValuePair("card_no", mBondCards.get(mCurrPosition).account_no));
		postParams.add(new BasicNameValuePair("true_name", ""));
		postParams.add(new BasicNameValuePair("u_total_amount", ""));
		postParams.add(new BasicNameValuePair("u_order_no", ""));
		postParams.add(new BasicNameValuePair("u_goods_name", ""));
		postParams.add(new BasicNameValuePair("u_seller_display_name", ""));
		// With isAvoid true, neither password nor code is sent. Otherwise a repaired flag in
		// preferences sends the SafePay encrypted password string and its key, and without it pwd
		// goes out as message_vcode; for example, isAvoid false, not repaired and pwd "123456" add
		// only message_vcode=123456.
		if (!isAvoid) {
			if (PreferencesManager.getPreferencesManager(
					        mContext).isRepaired()) {
				String spp = SafePay.getInstance().getSafeStr(1); //加密密码串
				postParams.add(new BasicNameValuePair("key", SafePay.getInstance()
				        .getpw()));
				postParams.add(new BasicNameValuePair("pay_password", spp));
			} else {
				postParams.add(new BasicNameValuePair("message_vcode", pwd));
			}
		}

		postParams.add(new BasicNameValuePair("need_bind_card", "0"));
		// The login name comes from stored preferences, not from mContent.user.
		postParams.add(new BasicNameValuePair("login_name", PreferencesManager
		        .getPreferencesManager(mContext).getUserName()));
		postParams.add(new BasicNameValuePair("repair_ture_name", "")); //修复密码的真实姓名

		postParams.add(new BasicNameValuePair("pay_pwd", ""));
		postParams.add(new BasicNameValuePair("confirm_pay_pwd", ""));
		postParams.add(new BasicNameValuePair("who", ""));
		postParams.add(new BasicNameValuePair("type", ""));

		return postParams;
	}
}
