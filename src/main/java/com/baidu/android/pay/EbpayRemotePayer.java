/*
 * Service-side IEbpay that runs one blocking payment per calling process id. pay strips the
 * userinfo and custom_paytype tails from the order string and parses them into a User and a
 * PayType. It then stores the PayType and the original order string under the pid and starts
 * WelcomeActivity, either through a PendingIntent or through the client's callback. Next it waits
 * on the order string until the payment screen takes it with getSync, stores a result with
 * setResult and notifies it. All maps are static, so every instance of this stub shares them.
 */
package com.baidu.android.pay;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.android.pay.ui.WelcomeActivity;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 核心逻辑。服务端支付功能的具体实现都是在此。
 */
@SuppressLint("UseSparseArrays")
public class EbpayRemotePayer extends IEbpay.Stub {
    /**
     * Keyed by Binder calling pid, so each client process has one callback; a later registration
     * from the same process replaces the earlier one.
     */
    private static Map<Integer, IRemoteServiceCallback> mCallbacks = new HashMap<Integer, IRemoteServiceCallback>();
    /** 各个pid等待支付结果时使用的同步对象（签名参数）。 */
    private static Map<Integer, Object> mObject = new ConcurrentHashMap<Integer, Object>();
    /** 保存各pid的支付结果。 */
    private static Map<Integer, String> mResult = new HashMap<Integer, String>();
    
    private static Map<Integer, PayType> mPayType = new HashMap<Integer, PayType>();
    private Context mContext;

    public EbpayRemotePayer(Context context) {
        mContext = context;
    }
   
    @Override
    public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
        if (callback != null) {
            mCallbacks.put(getCallingPid(), callback);
        }
    }

    @Override
    public void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException {
        if (callback != null) {
            // Removal goes by pid; the callback argument only has to be non-null.
            if (mCallbacks.containsKey(getCallingPid())) {
                mCallbacks.remove(getCallingPid());
            }
        }
    }

    @Override
    public String pay(String orderInfo) throws RemoteException {
    	User user = resolveUserInfo(orderInfo);
    	String signedParams = orderInfo;
    	// Example: for "a=1&userinfo=x" indexOf gives 4 and substring(0, 3) keeps "a=1", dropping
    	// the ampersand and everything from userinfo on.
    	if(orderInfo.contains("userinfo")) {
    		int index = signedParams.indexOf("userinfo");
    		signedParams = orderInfo.substring(0, index - 1); 
    	}
    	// Parsed from the string with userinfo already removed, so custom_paytype is found only
    	// when it comes before userinfo.
    	PayType payType = resolvePayTypeInfo(signedParams);
    	if(signedParams.contains("custom_paytype")) {
    		int index = signedParams.indexOf("custom_paytype");
    		signedParams = signedParams.substring(0, index - 1); 
    	}
    	if(payType != null) {
    	    LogUtil.d("payType:" + payType.type + "parameter1:" + payType.parameter1 + "parameter2:" + payType.parameter2);
    	}
    	mPayType.put(getCallingPid(), payType);
    	IRemoteServiceCallback callback = getCallback(getCallingPid());
    	// The orderInfo reference itself is both the map entry and the monitor pay waits on, so
    	// the notifier must use the object returned by getSync.
    	mObject.put(getCallingPid(), orderInfo);
    	// With no registered callback the activity is launched from this service's context; with
    	// one, the client starts it by package and class name. Both paths pass the stripped
    	// parameters, the pid and the pay type, and sync a parsed user into Account first.
    	if(callback == null) {
    	   try {
    	        Intent intent = new Intent();
                intent.setClass(mContext, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("extra_sign_param", signedParams);
                bundle.putInt("key_calling_pid", getCallingPid());
                bundle.putSerializable("custom_pay_type", payType);
                if(user != null) {
                    Account mAccount = Account.getInstance(mContext, user);
                    mAccount.sync(user);
                }
                intent.putExtras(bundle);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this activity; if
                // sending fails, pay returns state code 3 at once without waiting.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                pendingIntent.send();
    	   } catch (PendingIntent.CanceledException e) {
    	       return PayStateManager.getPayResult(3, null);
            }
    	} else {
    		Bundle data = new Bundle();
    		data.putInt("key_calling_pid", getCallingPid());
    		data.putString("extra_sign_param", signedParams);
    		if(user != null) {
    			Account mAccount = Account.getInstance(mContext, user);
                mAccount.sync(user);
    		}
    		data.putSerializable("custom_pay_type", payType);
    		callback.startActivity(mContext.getPackageName(), WelcomeActivity.class.getName(), getCallingPid(), data);
    	}
    	
        // 等待支付界面通过getSync取得该对象并通知结果
        try {
            // The wait has no timeout, so this Binder thread blocks until notified; an interrupt
            // falls through to reading whatever result is stored, possibly null.
            synchronized(orderInfo) {
            	orderInfo.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Removing this pid's sync object, result and pay type leaves the next payment from the
        // same process starting empty.
        mObject.remove(getCallingPid());
        String result = mResult.get(getCallingPid());
        mResult.remove(getCallingPid());
        mPayType.remove(getCallingPid());
        return result;
    }
    
    @Override
    public void prePay(String orderInfo) throws RemoteException {
        CheckUtils.checkParams(orderInfo);
    }

    public static Map<Integer, IRemoteServiceCallback> getCallbacks() {
        return mCallbacks;
    }
    
    public static IRemoteServiceCallback getCallback(int callingPid) {
        return mCallbacks.get(callingPid);
    }
    
    public static Object getSync(int callingPid) {
        return mObject.get(callingPid);
    }
    
    public static void setResult(int callingPid, String ebpayResult) {
        mResult.put(callingPid, ebpayResult);
    }

    public static String getResult(int callingPid) {
        return mResult.get(callingPid);
    }
    
    public static PayType getPayType(int callingPid) {
    	return mPayType.get(callingPid);
    }
    
    public User resolveUserInfo(String orderInfo) {
        String userInfo = null;
        int userType = -1; 
        String tokenValue = null;
    	// Pairs are split on "&" and then "="; the first pair whose key is exactly userinfo and
    	// has a value is URL-decoded with the default charset.
    	if(!TextUtils.isEmpty(orderInfo) && orderInfo.contains("userinfo")) {
            String[] params = orderInfo.split("&"); // 获取各个参数键值对
            for (String str : params) {
                LogUtil.d("str:" + (str.startsWith("userinfo") ? "userinfo=***" : str));
                String[] kv = str.split("=");
                if (kv == null || TextUtils.isEmpty(kv[0]))
                    continue;
                String key = kv[0];
                if ("userinfo".equals(key)
                        && kv.length > 1) {
                	userInfo = URLDecoder.decode(kv[1]);
                	break;
                }
            }
        }
    	LogUtil.logd("value:" + (TextUtils.isEmpty(userInfo) ? userInfo : "***"));
    	if(!TextUtils.isEmpty(userInfo)) {
    		try {
                // Expects a JSON object with integer user_type and string token_value; any
                // JSONException resets userType to -1, so no User is built.
                JSONObject jsonObj = (JSONObject) new JSONTokener(userInfo).
                                     nextValue();
            
                userType = jsonObj.getInt("user_type");
                LogUtil.d("user_type:" + userType);
                tokenValue = jsonObj.getString("token_value");
                LogUtil.d("token_value:" + (TextUtils.isEmpty(tokenValue) ? tokenValue : "***"));
            } catch (JSONException e) {
            	userType = -1;
                LogUtil.e("PaySdk", "Exception", e);
            }
    	}
    	User user = null;
    	// Only user types 0 and 1 produce a User; any other number or a missing userinfo returns
    	// null.
    	if(userType != -1) {
            if( userType == 1 ||
                userType == 0)
        	user = new User(userType, tokenValue);
    	}
    	return user;
    }

    public PayType resolvePayTypeInfo(String orderInfo) {
    	String payType = null;
    	if(!TextUtils.isEmpty(orderInfo) && orderInfo.contains("custom_paytype")) {
            String[] params = orderInfo.split("&"); // 获取各个参数键值对
            for (String str : params) {
                LogUtil.d("str:" + str);
                String[] kv = str.split("=");
                if (kv == null || TextUtils.isEmpty(kv[0]))
                    continue;
                String key = kv[0];
                if ("custom_paytype".equals(key)
                        && kv.length > 1) {
                	payType = URLDecoder.decode(kv[1]);
                	break;
                }
            }
        }
    	PayType mPayType = null;
    	// The decoded value is mapped onto PayType by JsonUtil; a parse error is printed and
    	// yields null.
    	if(payType != null && !"".equals(payType)) {
    		try {
				mPayType = JsonUtil.fromJson(payType,PayType.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return mPayType;
    }
}
