/*
 * Fetches the direct-pay order for a signed request and decides which payment route, if any, may
 * follow. setData must run first, since it supplies the sign parameter, the bundle later sent to
 * the UI and the login-page flag. setupData either starts a login or calls getDirectPay, which
 * registers request tag 40964. The cache callbacks then route a success to resolvePayInfo and a
 * failure to handler messages or finishPay. For a caller whose pay type is 1 with parameter2 ipay,
 * a failed request, a malformed response and a valid response all end through finishPay with code
 * 9632 instead of a route.
 */
package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.EbpayRemotePayer;
import com.baidu.android.pay.PayType;
import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.DirectPayContentResponse;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.NoBankMode;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PreferencesManager;

import java.math.BigDecimal;

import org.json.JSONException;

public class WelcomeAgent extends BaseAgent {
	/**
	 * Error code on request 40964 that onCacheFailed treats as the user not being logged in.
	 */
	private static final int STATUS_LOGIN_ERROR = 5003;
	
	/**
	 * Guards setupData so that it starts login only once. setData sets it from is_login_page, so
	 * arriving from the login page skips that login.
	 */
	public boolean mFlag = false;

	/**
	 * Set by setData. resolvePayInfo swaps the sign parameter in it for the parsed content and
	 * sends it as the message object, so setData must have run before a response arrives.
	 */
	private Bundle mBundle;

	private String mSignParam;

    public WelcomeAgent(Context context, int pid, Handler handler) {
        super(context, pid, handler);
    }
    
	/**
	 * bundle must be non-null. Calling this again replaces the bundle and resets mFlag from the
	 * new one.
	 */
	public void setData(Bundle bundle) {
		mBundle = bundle;
		mSignParam = bundle.getString("extra_sign_param");
		mFlag = bundle.getBoolean("is_login_page", false);
	}
	
	/**
	 * When the user is not logged in and mFlag is already true, this does nothing: no login and no
	 * request.
	 */
	public void setupData() {
	    // 登录未成功或未登录
		if (!mAccount.isLogin()) {
		    // 如果是从登录页面跳转过来的，则不需要再登录，否则需要登录
			if (!mFlag) {
				mFlag = true;
				login();
			}
		} else {// 已经登录成功
		    // 请求数据
			getDirectPay();
		}
	}

	@Override
	public void onCacheSuccess(int tag, RequestInfo requestInfo, Object o) {
		switch (tag) {
		case 40964:
			resolvePayInfo(o);
			break;
		default:
			super.onCacheSuccess(tag, requestInfo, o);
			break;
		}
	}

	@Override
	public void onCacheFailed(int tag, RequestInfo requestInfo, CacheException e) {
	    // Runs before the tag switch, so an ipay caller finishes with 9632 on a failure of any
	    // tag, and the base class handling is skipped.
	    PayType payType = EbpayRemotePayer.getPayType(mCallingPid);
	    if (payType != null) {
	    	int payWay = payType.getType();
	    	if (payWay == 1 && "ipay".equals(payType.getParameter2())) {
	    		finishPay(9632, generatePayResult(9632, null));
	    		return;
	    	}
	    }
		switch (tag) {
		case 40964:
			if (e.getErrorCode() == -8) {
				mHandler.sendMessage(mHandler.obtainMessage(0, 173, 0));
			} else if (e.getErrorCode() == STATUS_LOGIN_ERROR) {
                LogUtil.d("onCacheFailed. not login.");
				// Login type 1 sends message 129 and ends the payment with code 5 and no result.
				// Other types only send message 0 with arg1 15, and the payment is not finished
				// here.
				if (mAccount.getLoginType() == 1) {
				    LogUtil.d("onCacheFailed. not login.1111");
                    mHandler.sendMessage(mHandler.obtainMessage(129));
                    finishPay(5, null);
				} else {
	                LogUtil.d("onCacheFailed. not login222");
					mHandler.sendMessage(mHandler.obtainMessage(0, 15, 0));
				}
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(128, 27, 0));
			}
			break;
		default:
			super.onCacheFailed(tag, requestInfo, e);
			break;
		}
	}

	public void getDirectPay() {
		LogUtil.logd("signed param = " + mSignParam);
		// The response comes back through onCacheSuccess or onCacheFailed with tag 40964, which
		// route it to resolvePayInfo or to the failure branches.
		mCacheManager.register(40964, ApiRequest.getDirectPayRequest(mSignParam), this);
	}
	
	/**
	 * The first check rejects a response missing content, pay or user. Success needs ret 0 and msg
	 * OK together. A failed response whose user.is_login is anything but "1" starts a new login,
	 * without consulting mFlag. Other failures go to handleDataIssue with the server message.
	 */
	private void resolvePayInfo(Object o) {
		DirectPayContentResponse direct_response = null;
		try {
			direct_response = JsonUtil.fromJson((String) o, DirectPayContentResponse.class);
		} catch (JSONException e) {
		    e.printStackTrace();
		}

		if (direct_response == null || direct_response.content == null || direct_response.content.pay == null
				|| direct_response.content.user == null) {
			handleDataIssue(null);
	        return;
		}
		if (direct_response.ret == 0 && "OK".equals(direct_response.msg)) {
			DirectPayContent content = direct_response.content;
			if (content != null && content.pay != null && content.user != null && content.user.account != null) {
				// Stores whether user.is_repaired equals 1 before any pay-type decision, so the
				// value is saved even when the pay type later turns out unsupported.
				PreferencesManager.getPreferencesManager(mContext).setRepaired(
						content.user.is_repaired == 1);
				
				// The sign parameter is dropped and the parsed content stored in its place, so the
				// bundle sent with message 2 carries the order itself.
				mBundle.remove("extra_sign_param");
	            mBundle.putSerializable("extra_direct_pay_content", content);
	            
	            DirectPayPay payInfo = content.pay;
	            Message message = mHandler.obtainMessage(2);
	            // arg1 records the chosen route. -1 means none was chosen, as after noSupport, and
	            // stops the send below. 0 means no pay type was given, 1 is balance, 2 and 3 are
	            // easy pay with and without bound cards, and 6 is a card or SMS mode recorded
	            // under extra_from_where.
	            message.arg1 = -1;
	            // 判断支付方式
	    		PayType payType = EbpayRemotePayer.getPayType(mCallingPid);
	            if (payType != null) {
		        	int payWay = payType.getType();
	                if (payWay == 1) {
		            	if ("ipay".equals(payType.getParameter2())) {
		                    PayStateContent mPayContent = new PayStateContent();
	            			if (payInfo.balance != null) {
	            				// For ipay, the balance amount is returned in the result's notify
	            				// field. notify stays unset when pay.balance is absent.
	            				mPayContent.notify = payInfo.balance.balance_amount;
	            			}
	                        finishPay(9632, generatePayResult(9632, mPayContent));
	                        return;
	                    }else{
		                    //判断余额支付
		                	if (payInfo.balance != null && content.user.account != null) {
	    	                    // Amounts are compared as BigDecimal, and an empty string counts
	    	                    // as zero. compareTo returns 1 only when the total is larger, so
	    	                    // equal amounts pass. Example: total 10.00 against can_amount
	    	                    // 25.50 gives -1 and arg1 1; total 30 against 25.50 gives 1 and
	    	                    // leads to noSupport.
	    	                    BigDecimal bigTotalAmount;
	    	                    if (TextUtils.isEmpty(payInfo.balance.total_amount)) {
	    	                        bigTotalAmount = BigDecimal.ZERO;
	    	                    } else {
	    	                        bigTotalAmount = new BigDecimal(payInfo.balance.total_amount);
	    	                    }
	    	                    BigDecimal bigCanAmount;
	    	                    if (TextUtils.isEmpty(content.user.account.can_amount)) {
	    	                        bigCanAmount = BigDecimal.ZERO;
	    	                    } else {
	    	                        bigCanAmount = new BigDecimal(content.user.account.can_amount);
	    	                    }
	    	                    // 可用余额不小于计价金额则可继续进行余额支付
	    	                    if (bigTotalAmount.compareTo(bigCanAmount) != 1) {
	    	                        message.arg1 = 1;
	    	                    } else {// 计价金额大于可用余额则不支持
	    	                        // noSupport does not return from this method. arg1 stays -1,
	    	                        // so message 2 is not sent below.
	    	                        noSupport(null);
	    	                    }
	    	                } else {
	    	                    noSupport(null);
	    	                }
	                    }
	                } else if (payWay == 4) {// easy pay
	                    if (payInfo.easypay != null && payInfo.easypay.bind_card_arr != null
	                            && payInfo.easypay.bind_card_arr.length != 0) {
	                        message.arg1 = 2;
	                    } else {
	                        message.arg1 = 3;
	                    }
	                }else if(payWay == 5){
	                    if (payInfo.pcard != null) {
	                        boolean disable = modeDisabled(payInfo, 5);
	                        if (disable) {
	                        	noSupport(null);
	                        } else {
	                            mBundle.putInt("com.baidu.android.pay.extra_from_where", 5);
	                            message.arg1 = 6;
	                        }
	                    } else {
	                    	noSupport(null);
	                    }
	                }else if(payWay == 6){
	                    if (payInfo.yxcard != null) {
	                        boolean disable = modeDisabled(payInfo, 6);
	                        if (disable) {
	                            noSupport(null);
	                        } else {
	                            mBundle.putInt("com.baidu.android.pay.extra_from_where", 6);
                                message.arg1 = 6;
	                        }
	                    } else {
	                    	noSupport(null);
	                    }
	                }else if(payWay == 7){
                        // A positive result from getSystemOperator is the test for a SIM card;
                        // with none, the SMS mode is unsupported.
                        if (NoBankMode.getSystemOperator(mContext) > 0) {// 判断有无sim卡
                        	// 有sim卡
                            if (payInfo.nobanksms != null) {
                                boolean disable = modeDisabled(payInfo, 7);
                                if (disable) {
                                    noSupport(null);
                                } else {
                                    mBundle.putInt("com.baidu.android.pay.extra_from_where", 7);
                                    message.arg1 = 6;
                                }
                            } else {
                            	noSupport(null);
                            }
                        } else {
                        	// 没有sim卡
                            noSupport(null);
                        }
                    }else {
	                	// 其他支付方式不支持
	        			noSupport(null);
	                }
	    		}else{
		    		// 缺省支付方式，即不指定支付方式,不进行任何判断，直接显示内容
		        	message.arg1 = 0;
		        }
	            
				if (message.arg1 == -1) {
					return;
				}
				// arg2 is 1 on every message sent from this point.
				message.arg2 = 1;
				message.obj = mBundle;
				mHandler.sendMessage(message);
			} else {
			    handleDataIssue(direct_response.msg);
			}
		} else if(direct_response.content!=null &&direct_response.content.user!=null&& !"1".equals(direct_response.content.user.is_login)){
			login();
		}else {
			handleDataIssue(direct_response.msg);
		}
	}

	/**
	 * Returns false only when the mode's getMaxFaceValue is at least its total_amount, which
	 * longValue truncates to a whole number. Example: a total of 99.90 becomes 99, so a max face
	 * value of 99 enables the mode. An empty total counts as 0. Any mode other than 5, 6 or 7
	 * stays disabled. The matching pcard, yxcard or nobanksms field must be non-null, which the
	 * callers check first.
	 */
	protected boolean modeDisabled(DirectPayPay payInfo, int mode) {
        boolean result = true;
        if (mode == 5) {
            long pcardAmount = 0l;
            if (!TextUtils.isEmpty(payInfo.pcard.total_amount)) {
                pcardAmount = new BigDecimal(payInfo.pcard.total_amount).longValue();
            }
            if (payInfo.pcard.getMaxFaceValue() >= pcardAmount) {
                result = false;
            }
        } else if (mode == 6) {
            long yxcardAmount = 0l;
            if (!TextUtils.isEmpty(payInfo.yxcard.total_amount)) {
                yxcardAmount = new BigDecimal(payInfo.yxcard.total_amount).longValue();
            }
            if (payInfo.yxcard.getMaxFaceValue() >= yxcardAmount) {
                result = false;
            }
        } else if (mode == 7) {
        	long nobanksmsAmount = 0l;
        	if(!TextUtils.isEmpty(payInfo.nobanksms.total_amount)){
        		nobanksmsAmount = new BigDecimal(payInfo.nobanksms.total_amount)
    			.longValue();
        	}
        	if (payInfo.nobanksms.getMaxFaceValue() >= nobanksmsAmount) {
               result = false;
        	}
        }
        return result;
    }
	
	/**
	 * 提示不支持并结束支付
	 * @param errorMsg
	 */
	private void noSupport(String errorMsg) {
		// Message 130 goes out before finishPay ends the payment with code 4 and the given
		// message; every caller here passes null.
		mHandler.obtainMessage(130).sendToTarget();
	    finishPay(4, errorMsg);
	}
	
	/**
	 * 数据返回有问题
	 */
	private void handleDataIssue(String errorMsg) {
		// Handles malformed or rejected responses. An ipay caller gets finishPay with 9632 and no
		// content. Any other caller gets message 128 with arg1 9 and the server message, which is
		// null when the response could not be parsed.
		PayType payType = EbpayRemotePayer.getPayType(mCallingPid);
	    if (payType != null && payType.getType() == 1 && "ipay".equals(payType.getParameter2())) {
	        finishPay(9632, generatePayResult(9632, null));
	    } else {
	        Message message = mHandler.obtainMessage(128, 9, 0, errorMsg);
	        mHandler.sendMessage(message);
	    }
	}
}
