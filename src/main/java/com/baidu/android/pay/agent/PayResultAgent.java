/*
 * Queries the outcome of a payment. request registers one of two lookups, 40969 or 40981, and
 * replies come back through the cache callbacks as handler messages. Every reply, success or
 * failure, first posts message 3 with arg1 1. On success, 40969 then posts 96 and 40981 posts 97,
 * each carrying the parsed response, which is null when parsing fails. On failure, only 40981
 * posts 98, and only when the error code is not 9999.
 */
package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.OnCacheListener;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.NoEasyResponse;
import com.baidu.android.pay.model.QueryTransResponse;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.LogUtil;

import org.json.JSONException;

public class PayResultAgent extends AbstractPayAgent implements Constants, OnCacheListener {
    
    /**
     * Error code for which a failed 40981 request posts no 98 message.
     */
    private static final int STATUS_SYSTEM_BUSY = 9999;

    public PayResultAgent(Context context, int sourceId, Handler handler) {
        super(context, sourceId, handler);
    }    

    /**
     * Any other id registers nothing. For 40969 the orderId and flag are both sent. For 40981 the
     * orderId is the only argument and flag is not used.
     */
    public void request(int id,String orderId,String flag) {
        if (id == 40969) {
            mCacheManager.register(
                    40969, 
                    ApiRequest.getPayResultRequest("get_easypay_trans_state_android",orderId,flag), this);
        } else if (id == 40981) { //刚好顺便用这个参数名一用，故同样传orderId
            mCacheManager.register(
                    40981, 
                    ApiRequest.getPayResultRequest(orderId), this);
        }
    }
    
    @Override
    public void onCacheSuccess(int id, RequestInfo requestInfo, Object result) {
        LogUtil.d("onCacheSuccess:" + JsonUtil.toJson(result));
        //关闭等待对话框
        Message msg = mHandler.obtainMessage(3);
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
        // Ids other than these two get only the message 3 and no result message.
        if (id == 40969) {
            QueryTransResponse response = null;
            try {
                response =  JsonUtil.fromJson((String) result, QueryTransResponse.class);
            } catch (JSONException e) {
                   e.printStackTrace();
            }
            msg = mHandler.obtainMessage(96);
            msg.obj = response;
            mHandler.sendMessage(msg);
        } else if (id == 40981) {
            NoEasyResponse response = null;
            try {
                response =  JsonUtil.fromJson((String) result, NoEasyResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg = mHandler.obtainMessage(97);
            msg.obj = response;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCacheFailed(int id, RequestInfo requestInfo, CacheException exception) {
        LogUtil.d("onCacheFailed:" + exception);
        Message msg = mHandler.obtainMessage(3);
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
        super.onCacheFailed(id, requestInfo, exception);
        if (id == 40981) {
            // Here arg1 carries the error code and obj carries the message text.
            if (exception.getErrorCode() != STATUS_SYSTEM_BUSY) {
                msg = mHandler.obtainMessage(98);
                msg.arg1 = exception.getErrorCode();
                msg.obj = exception.getMessage();
                mHandler.sendMessage(msg);
            }
        }
       
    }

}
