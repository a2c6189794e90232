/*
 * Base for the pay network requests: a subclass registers a request with the CacheManager, passing
 * itself as the OnCacheListener, and turns each success or failure callback into a Message posted
 * to the Handler in mHandler. The onResult overloads fill in default arguments and all end in the
 * five-argument form. doCacheFailed maps known failure codes onto ERROR_CODE_* values and returns
 * whether it sent a message, so subclasses report only what it leaves unmapped.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pay.cache.CacheManager;
import com.baidu.android.pay.cache.OnCacheListener;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.cache.impl.DataTranslatorImpl;
import com.baidu.android.pay.cache.impl.UrlTranslatorImpl;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.CheckUtils;

/**
 * 网络请求操作基类
 */
public abstract class BaseRequest implements OnCacheListener {

    /**
     * As an int this is -57344, and the codes below count down from it, so every ERROR_CODE_* is
     * negative while REQUEST_OK is 3; the sign of Message.what separates failure from success.
     */
    public static final int ERROR_CODE_BASE = 0xFFFF2000;
    public static final int ERROR_CODE_NETORK = ERROR_CODE_BASE - 1;
    public static final int ERROR_CODE_NOT_LOGIN = ERROR_CODE_BASE - 2;
    public static final int ERROR_CODE_NOT_DATA = ERROR_CODE_BASE - 4;
    public static final int ERROR_CODE_EXIT = ERROR_CODE_BASE - 5;
    public static final int ERROR_CODE_PASS = ERROR_CODE_BASE - 6;
    public static final int ERROR_CODE_SEND_SMS = ERROR_CODE_BASE - 7;
    public static final int ERROR_CODE_VERIFY_SMS = ERROR_CODE_BASE - 8;
    public static final int ERROR_CODE_LOCAL = ERROR_CODE_BASE - 9;
    
    /**
     * Equal to -61439 as an int; DoPayReq sends it when a response arrives for a pay type it has
     * no case for.
     */
    public static final int ERROR_CODE_NUKNOW = 0xFFFF1001;
    
    public static final int REQUEST_OK = 3;

    private static final int SERVICE_ERROR_NOT_LOGIN = 5003;
    protected static final int SERVICE_ERROR_PASS = 2428;
    /**
     * Same value as SERVICE_ERROR_SEND_SMS3 below.
     */
    protected static final int SERVICE_ERROR_PASS2 = 38513;
    
    private static final int SERVICE_ERROR_SEND_SMS = 38509;
    private static final int SERVICE_ERROR_SEND_SMS2 = 38510;
    private static final int SERVICE_ERROR_SEND_SMS3 = 38513;
    private static final int SERVICE_ERROR_SEND_SMS4 = 38601;
    
    protected Context mContext;
    /**
     * Target of every onResult message; subclasses assign it when a request starts
     * (CashdeskReq.request, DoPayReq.doPay), and while it is null onResult sends nothing.
     */
    protected Handler mHandler;
    protected CacheManager mCacheManager;
    protected Account mAccount;
    
    public BaseRequest(Context context) {
        // Keeping the application context stops the request from holding on to the caller's
        // Activity; the CacheManager and Account are looked up with it.
        mContext = context.getApplicationContext();
        mCacheManager = CacheManager.getInstance(mContext);
        // The translators are set on the CacheManager instance each time a request object is
        // built, replacing any set before.
        mCacheManager.setUrlTranslator(new UrlTranslatorImpl());
        mCacheManager.setDataTranslator(new DataTranslatorImpl());
        mAccount = Account.getInstance(mContext, null);
    }
    
    /**
     * The shorter overloads pass -1 for requestId and errorCode and "" for obj, and all end in the
     * five-argument form.
     */
    protected void onResult(int msg) {
        onResult(msg, -1, -1, "");
    }
    
    protected void onResult(int msg, Object obj) {
        onResult(msg, -1, -1, obj);
    }
    
    protected void onResult(int msg, int reuestId, Object obj) {
        onResult(msg, reuestId, -1, obj);
    }
    
    protected void onResult(int msg, int reuestId, Bundle addData) {
        onResult(msg, reuestId, -1, "", addData);
    }
    
    protected void onResult(int msg, int reuestId, int errorCode, Object obj) {
        onResult(msg, reuestId, errorCode, obj, null);
    }
    
    protected void onResult(int msg, int reuestId, int errorCode,
            Object obj, Bundle addData) {
        // Null obj is replaced by "", so Message.obj is never null.
        if (obj == null) obj = "";
        if (mHandler != null) {
            // what is the status code, arg1 the request id (CashdeskReq puts its pay type there),
            // arg2 the server code or -1/0, obj the text; addData may be null.
            Message message = mHandler.obtainMessage(msg, reuestId, errorCode, obj);
            message.setData(addData);
            message.sendToTarget();
        }
    }
    
    /**
     * Checks run in order and the first match wins; returns true only when a message was sent.
     */
    public boolean doCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
        boolean handleCode = true;
        int code = error.getErrorCode();
        String tmpMsg = error.getLocalizedMessage();
        // -8 is reported as ERROR_CODE_NETORK with no code or text.
        if (code == -8) {
            onResult(ERROR_CODE_NETORK, requestId, "");
        } else if (code == SERVICE_ERROR_NOT_LOGIN) {
            onResult(ERROR_CODE_NOT_LOGIN, requestId, "");
        } else if (CheckUtils.isShowExitDialog(error)) {
            onResult(ERROR_CODE_EXIT, requestId, code, tmpMsg);
        } else if (code == SERVICE_ERROR_PASS || code == SERVICE_ERROR_PASS2) {
            onResult(ERROR_CODE_PASS, requestId, code, tmpMsg);
        } else if (code == SERVICE_ERROR_SEND_SMS || code == SERVICE_ERROR_SEND_SMS2 
                || code == SERVICE_ERROR_SEND_SMS3 || code == SERVICE_ERROR_SEND_SMS4) {
            onResult(ERROR_CODE_VERIFY_SMS, requestId, code, tmpMsg);
        } else if (code == -2 || code == -5) {
            onResult(ERROR_CODE_NOT_DATA, requestId, code, tmpMsg);
        } else if (code < -1) {
            onResult(ERROR_CODE_LOCAL, requestId, code, tmpMsg);
        } else {
            // -1, 0 and unlisted positive codes are left to the caller.
            handleCode = false;
        }
        
        return handleCode;
    }
    
}
