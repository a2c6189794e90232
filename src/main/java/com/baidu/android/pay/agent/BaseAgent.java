/*
 * Shared base of the pay agents. The constructor wires the shared CacheManager with URL and data
 * translators and fetches the Account, while the methods report to the UI through mHandler
 * messages. finishPay ends a payment by storing the result for the calling process id, calling
 * that process's callback, waking the thread waiting on its sync object and broadcasting the exit
 * intent, in that order. Subclasses register requests with this agent as the listener, and destroy
 * unregisters it.
 */
package com.baidu.android.pay.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.EbpayRemotePayer;
import com.baidu.android.pay.IRemoteServiceCallback;
import com.baidu.android.pay.PayStateManager;
import com.baidu.android.pay.cache.CacheManager;
import com.baidu.android.pay.cache.OnCacheListener;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.cache.impl.DataTranslatorImpl;
import com.baidu.android.pay.cache.impl.UrlTranslatorImpl;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.LogUtil;

/**
 * 基础代理类，代理处理和用户的交互，并完成核心处理逻辑
 */
public class BaseAgent implements Constants, OnCacheListener {

    protected Context mContext;
    protected CacheManager mCacheManager;
    protected Account mAccount;
    protected Handler mHandler;
    protected int mCallingPid;

    /**
     * 构造函数
     * @param context
     */
    public BaseAgent(Context context, int callingPid) {
        mContext = context;
        mCallingPid = callingPid;

        // Each construction sets fresh URL and data translator instances on the manager that
        // getInstance returns.
        mCacheManager = CacheManager.getInstance(mContext);
        mCacheManager.setUrlTranslator(new UrlTranslatorImpl());
        mCacheManager.setDataTranslator(new DataTranslatorImpl());

        mAccount = Account.getInstance(mContext, null);
    }

    /**
     * mHandler stays null with the two-argument constructor. onCacheFailed with code -8 and the
     * non-1 branch of login both send through it, so agents that reach those paths are built with
     * this constructor.
     */
    public BaseAgent(Context context, int callingPid, Handler handler) {
        this(context, callingPid);
        mHandler = handler;
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object object) {
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException e) {
        //由cgi返回的时候，只需要在此处理-8
        if (e.getErrorCode() == -8) {
            LogUtil.d("onCacheFailed. no network.");
            Message msg = mHandler.obtainMessage(0);
            msg.arg1 = 173;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 保存登录信息。
     * @param bduss : 登录返回的百度USS加密值
     */
    public void saveBduss(String bduss) {
        mAccount.saveBduss(bduss);
    }

    /**
     * 登录
     */
    public void login() {
        // Login type 1 sends message 129 when a handler exists and then ends the payment with code
        // 5. Any other type sends message 1 and leaves the payment open.
        int loginType = mAccount.getLoginType();
        if (loginType == 1) {
            // 登录类型为1时，弹出登录窗口
            if (mHandler != null) {
                mHandler.sendEmptyMessage(129);
            }
            finishPay(5, null);
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 登出
     */
    public void logout() {
        mAccount.logout();
        // Code 3 serves both as the finish code and as input to the result text, so onPayEnd
        // reports false, since only code 0 counts as success.
        finishPay(3, generatePayResult(3, null));
    }

    /**
     * 在广播中写入支付结果并退出
     * @param code
     * @param result
     */
    public void finishPay(int code, String result) {
        Intent exitBroadcast = new Intent("com.baidu.android.pay.EXIT");
        Bundle bundle = new Bundle();
        bundle.putInt("key_calling_pid", mCallingPid);
        exitBroadcast.putExtras(bundle);

        // A null or empty result is replaced by the text generatePayResult builds from the code
        // alone, with no pay state.
        if (TextUtils.isEmpty(result)) {
            EbpayRemotePayer.setResult(mCallingPid, generatePayResult(code, null));
        } else {
            EbpayRemotePayer.setResult(mCallingPid, result);
        }

        // The caller's callback hears the result too, before pay() returns and it unregisters.
        IRemoteServiceCallback callback = EbpayRemotePayer.getCallback(mCallingPid);
        if (callback != null) {
            try {
                // Success means code 0 only. The text passed is read back from EbpayRemotePayer,
                // so it is whichever of the two strings was just stored.
                callback.onPayEnd(code == 0, EbpayRemotePayer.getResult(mCallingPid));
            } catch (RemoteException e) {
                LogUtil.e("PaySdk", "finishPay. onPayEnd", e);
            }
        }

        //唤醒等待支付结果的线程
        Object object = EbpayRemotePayer.getSync(mCallingPid);
        if (object != null) {
            synchronized (object) {
                object.notify();
            }
        }

        //发送退出广播
        mContext.sendBroadcast(exitBroadcast);
    }

    /**
     * 根据结果码拼装返回给客户调用程序的信息。
     * @param code
     * @param payState
     * @return
     */
    public static String generatePayResult(int code, PayStateContent payState) {
        return PayStateManager.getPayResult(code, payState);
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * Removes this agent as a listener from the CacheManager that its requests were registered
     * with.
     */
    public void destroy() {
        mCacheManager.unregister(this);
    }

}
