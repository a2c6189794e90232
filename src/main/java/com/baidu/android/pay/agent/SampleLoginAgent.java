/*
 * After a login, exchanges a bduss string for tokens. loginSucced calls a_2.c with the tag
 * login_statistics and registers request 40994, and the callbacks turn the reply into handler
 * messages. A success posts 3 with arg1 1 and, for 40994, posts 244 with a Bundle of token and
 * user fields. A failure posts 245 with the error code and message.
 */
package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.AccessTokenResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.mobstat.a_2;

import org.json.JSONException;

public class SampleLoginAgent extends AbstractPayAgent{

    /**
     * Hides the mContext inherited from AbstractPayAgent and is set from the constructor argument.
     */
    Context mContext;

    public SampleLoginAgent(Context context, int sourceId, Handler handler) {
        super(context, sourceId, handler);
        mContext = context;
    }
    /**
     * 登录成功调用，获取accessToken
     * @param bduss
     */
    public void loginSucced(String bduss){
        // The a_2.c call with the ebpay_login_success string is made before the request is
        // registered.
        a_2.c(mContext, "login_statistics", Res.getString(mContext, "ebpay_login_success"));
        mCacheManager.register(40994, ApiRequest.getUserInfo(bduss), this);
    }
    
    @Override
    public void onCacheSuccess(int id, RequestInfo requestInfo, Object result) {
        super.onCacheSuccess(id, requestInfo, result);
        // This call is made for every successful reply, before the id check and even if the
        // parsing below fails.
        a_2.c(mContext,"login_statistics",Res.getString(mContext, "ebpay_login_token_success"));
        mHandler.sendMessage(mHandler.obtainMessage(3,1,0));
        if(id == 40994){
            AccessTokenResponse response = null;
            try {
                response =  JsonUtil.fromJson((String) result, AccessTokenResponse.class);
            } catch (JSONException e) {
            }
            Bundle data = new Bundle();
            // When parsing fails, response is null and message 244 goes out with an empty bundle.
            // The uid key is filled from content.udi.
            if(response!=null){
                data.putString("expires_in", response.content.expires_in);
                data.putString("refresh_token", response.content.refresh_token);
                data.putString("access_token", response.content.access_token);
                data.putString("session_key", response.content.session_key);
                data.putString("session_secret", response.content.session_secret);
                data.putString("uid", response.content.udi);
                data.putString("uname", response.content.uname);
                data.putString("activetoken", response.content.activetoken);
            } 
            Message msg = mHandler.obtainMessage(244);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCacheFailed(int id, RequestInfo requestInfo, CacheException exception) {
        super.onCacheFailed(id, requestInfo, exception);
        Bundle data = new Bundle();
        // A null exception yields an empty bundle in message 245, although the base handling above
        // has already received it.
        if(exception != null){
            data.putInt("error_code", exception.getErrorCode());
            data.putString("error_message", exception.getMessage());
        }
        Message msg = mHandler.obtainMessage(245);
        msg.setData(data);
        mHandler.sendMessage(msg);        
    }
    
}
