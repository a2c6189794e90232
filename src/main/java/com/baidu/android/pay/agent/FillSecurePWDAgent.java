/*
 * Sends the secure-password request (request type 40979) with the user's entered fields and the
 * token from mAccount, then reports the result to mHandler. Each callback first sends message 3
 * with arg1 1, then 28672 on success or 28673 on failure. On success the preferences are marked
 * repaired, and message 112 carries the parsed response. Once that flag is set,
 * BondCardAgent.buildParams sends the encrypted pay password in place of an SMS code.
 */
package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.OnCacheListener;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PreferencesManager;

import org.json.JSONException;

public class FillSecurePWDAgent extends BaseAgent implements OnCacheListener {
	/**
	 * A failure with this code counts as done: message 112 with a null obj, but the repaired flag
	 * is not set.
	 */
	private static final int STATUS_CODE_SUCCESS = 5114;

	public FillSecurePWDAgent(Context context, int uid, Handler handler) {
		super(context, uid, handler);
	}

	public void request(String account, String name, String
	        password, String who, String type, String mobile) {
		// The outcome arrives in onCacheSuccess or onCacheFailed below.
		mCacheManager.register(40979,
		                       ApiRequest.rePair(
		                               account, name, password,
		                               who, type, mobile, mAccount.getBfbToken()),
		                       this);
	}

	@Override
	public void onCacheSuccess(int requestType, RequestInfo request, Object result) {
		LogUtil.d("onCacheSuccess:" + JsonUtil.toJson(result));
		// 设定可以点击,去掉递增器，使递增器满足减一条件
		Message msg = mHandler.obtainMessage(3);
        msg.arg1 = 1;
		mHandler.sendMessage(msg);
		// 28672 is sent for every request type before the type is checked.
		msg = mHandler.obtainMessage(28672);
		mHandler.sendMessage(msg);
		if (requestType == 40979) {
			FastPayResponse fastPayResp = null;
			try {
				fastPayResp = (FastPayResponse) JsonUtil.fromJson((String) result, FastPayResponse.class);
			} catch (JSONException e) {
				fastPayResp = null;
				e.printStackTrace();
			}
			// The flag is set for any success of request 40979, before message 112 is sent.
			PreferencesManager.getPreferencesManager(mContext).setRepaired(true);
			msg = mHandler.obtainMessage(112);
			msg.obj = fastPayResp;
			mHandler.sendMessage(msg);
		} else {
			super.onCacheSuccess(requestType, request, result);
		}
	}

	@Override
	public void onCacheFailed(int requestType, RequestInfo request,
							  CacheException exception) {
		LogUtil.d("onCacheFailed:" + exception);
		// 设定可以点击,去掉递增器，使递增器满足减一条件
		Message msg = mHandler.obtainMessage(3);
		msg.arg1 = 1;
		mHandler.sendMessage(msg);
		msg = mHandler.obtainMessage(28673);
		mHandler.sendMessage(msg);
		super.onCacheFailed(requestType, request, exception);
		if (-8 == exception.getErrorCode()) {
			return;
		}
		// Errors flagged for the exit dialog send message 0 with arg1 7 for any request type and
		// skip the 5114 check.
		if (CheckUtils.isShowExitDialog(exception)) {
			msg = mHandler.obtainMessage(0);
			msg.arg1 = 7;
			msg.arg2 = exception.getErrorCode();
			msg.obj = exception.getMessage();
			mHandler.sendMessage(msg);
		} else {
			if(requestType == 40979) {
				if (exception.getErrorCode() == STATUS_CODE_SUCCESS) {
					msg = mHandler.obtainMessage(112);
					msg.obj = null;
					mHandler.sendMessage(msg);
				} else {
					// Other 40979 errors go out as message 0 with arg1 3, the code in arg2 and the
					// text in obj.
					msg = mHandler.obtainMessage(0);
					msg.arg1 = 3;
					msg.arg2 = exception.getErrorCode();
					msg.obj = exception.getMessage();
					mHandler.sendMessage(msg);
				}

			} else {
				super.onCacheFailed(requestType, request, exception);
			}
		}
	}
}
