/*
 * Sends the entry-module requests (app info check, app check and token fetch) on background
 * threads and passes each parsed reply to a RequestCallback. Each public method stamps a message
 * ID from this class's own counter, pairs the request with an empty response object of the reply
 * type in a RequestParam, and runs a RequestTask. The task checks the network, signs the JSON body
 * with an MD5 over SIGN_KEY placed on both sides of it, posts it to the entry path, records the
 * reply's Body-Sign in lastResponse and parses the reply. Error outcomes are RetCode -2 when
 * offline, -99 when no reply arrives and -1 for other failures, while a server code of 15 is
 * passed on without parsing the rest.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.service;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.network.HttpConnector;
import com.pelsanex.pay.mobile.iapppaysecservice.network.HttpPackage;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.request.AppCheckRequest;
import com.pelsanex.pay.mobile.message.request.BaseRequest;
import com.pelsanex.pay.mobile.message.request.CheckAppInfoRequest;
import com.pelsanex.pay.mobile.message.request.GetTokenMessageRequest;
import com.pelsanex.pay.mobile.message.respones.AppCheckResponse;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.CheckAppInfoResponse;
import com.pelsanex.pay.mobile.message.respones.GetTokenMessageRespone;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton created at class load; the sign and lastResponse fields are shared by every task it
 * starts.
 */
public class SecureRequestManager {
    /**
     * 请求体签名密钥
     */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /**
     * Kept separate from PaymentRequestManager's counter, so both classes can hand out the same ID
     * at the same time.
     */
    private static AtomicInteger messageIdCounter = new AtomicInteger(1);

    private static SecureRequestManager instance = new SecureRequestManager();

    private String sign = "";
    /**
     * Written on the worker thread of whichever task gets a reply, so with several requests in
     * flight it holds the Body-Sign of the last one to reach this point.
     */
    public String lastResponse = "";

    /**
     * 在后台线程发送请求，并把结果回调给监听者
     */
    class RequestTask extends AsyncTask {
        private RequestParam param;
        private boolean netConnected = false;

        public RequestTask(RequestParam param) {
            this.param = param;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((Void) result);
        }

        /*
         * 检查网络是否可用，不可用时直接回调错误码 -2
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline, the result is delivered here with RetCode -2; deliverResult then skips
            // the listener, so it is called only once.
            netConnected = ToolUtils.isNetworkAvailable(param.context);
            if (!netConnected) {
                Logger.log("YeepayManager", "onPreExecute()",
                        "Network invalid, return RetCode = -2");
                param.response = new BaseResponse() {
                };
                param.response.setRetCode(-2);
                if (param.listener != null)
                    param.listener.onResponse(param.response);
            } else {
                if (param != null && param.listener != null)
                    param.listener.onPreExecute();
            }
        }

        /*
         * 在后台线程中对请求加签并发送，解析响应
         */
        protected Void sendRequest(Void... params) {
            if (!netConnected) // 网络不通，则不往下运行
                return null;

            // The delay is in milliseconds, and an interrupt only cuts the wait short.
            if (param.delay > 0) {
                try {
                    Thread.sleep(param.delay);
                } catch (Exception e) {
                }
            }
            try {
                HttpPackage httpPkg = null;
                HttpConnector wrapper = new HttpConnector(param.context);
                String jsonPkg = null;

                try {
                    jsonPkg = param.request.toJson();
                }
                catch (Exception e) {
                    Logger.log("YeepayManager", "doInBackground()", e.toString());
                }
                Logger.log("YeepayManager", "doInBackground()",
                        "request CommandID = " + param.request.CommandID + "  and this is response CommandID = " + param.response.getCommandID());
                // 打印requie包
                Logger.e("req=" + jsonPkg);

                try {
                    Hashtable<String, String> reqProperty = new Hashtable<String, String>();

                    String encValue = null;
                    // Every command here uses the same fixed key on both sides of the body; unlike
                    // the payment path, no per-session key is involved.
                    encValue = DesProxy.md5Hex(SIGN_KEY + jsonPkg + SIGN_KEY);//对JSON包加签
                    reqProperty.put("Body-Sign", encValue);
                    String url = "http://pay-gateway.example:5191/" + param.module;

                    // A CommandID 1027 request is never sent; httpPkg stays null and the listener
                    // receives RetCode -99.
                    if (param.request.CommandID != 1027) {
                        httpPkg = wrapper.sendRequest(url, jsonPkg, reqProperty,
                                param.request.CommandID);
                    }
                } catch (Exception ex) {
                    Logger.log("YeepayManager", "doInBackground()", ex.toString());
                }

                if (httpPkg != null) {
                    // Saved before the body is parsed, so it is set even if parsing later throws.
                    lastResponse = httpPkg.getBodySign();

                    String str = httpPkg.getBody();
                    // 打印收到的响应包
                    Logger.e("resp=" + str);
                    Logger.log("YeepayManager", "doInBackground()",
                            "respones CommandID = " + param.response.getCommandID() + "  and this is request CommandID = " + param.request.CommandID);

                    // A bare BaseResponse is parsed first only to read RetCode, so code 15 can be
                    // detected before the typed response is filled.
                    BaseResponse base = new BaseResponse();

                    base.parseJson(str);

                    // 返回码为15时只带回该返回码，不解析完整响应
                    if (base.getRetCode() == 15) {
                        // Only the RetCode of the typed response changes; its other fields stay as
                        // they were created.
                        param.response.setRetCode(15);
                    } else {
                        // Any other code, including error codes, is parsed fully into the typed
                        // response, and its CommandID is copied onto the package.
                        param.response.parseJson(str);
                        httpPkg.setCommandID(param.response.getCommandID());
                        if (32785 != param.response.getCommandID()) {
                            if (param.response.getRetCode() == 0) {
                            }
                        }
                    }

                } else {
                    Logger.log("YeepayManager", "doInBackground()",
                            "no response!!");
                    // Reached whenever no package was obtained, including the 1027 case and the
                    // exceptions caught above.
                    param.response = new BaseResponse() {
                    };
                    param.response.setRetCode(-99);
                }
            } catch (Exception ex) {
                // Exceptions outside the inner try, for example while parsing the reply, become
                // RetCode -1.
                param.response = new BaseResponse() {
                };
                param.response.setRetCode(-1);
            }
            return null;
        }

        /*
         * 把请求结果回调给监听者
         */
        protected void deliverResult(Void result) {
            super.onPostExecute(result);
            Logger.e("netConnect = " + netConnected);
            // Only the online case reaches the listener here; the offline case was already
            // reported in onPreExecute.
            if (netConnected && param != null && param.listener != null)
                param.listener.onResponse(param.response);
        }
    }

    public static synchronized int nextMessageId() {
        // Same cycle as the payment counter: 10000 is returned, then the next call resets to 1, so
        // IDs stay within 1..10000.
        if (messageIdCounter.get() > 10000 || messageIdCounter.get() <= 0) {
            messageIdCounter.set(1);
        }
        return messageIdCounter.getAndIncrement();
    }

    static class RequestParam {
        public Context context;
        public String module;
        public BaseRequest request;
        public BaseResponse response;
        public RequestCallback listener;
        /**
         * Milliseconds to wait before sending; the constructor leaves it at 0.
         */
        public int delay = 0;

        public RequestParam(Context act, String module, BaseRequest request, BaseResponse response, RequestCallback listener) {
            this.context = act;
            this.module = module;
            this.request = request;
            this.response = response;
            this.listener = listener;
        }
    }

    public static synchronized SecureRequestManager getInstance() {
        return instance;
    }

    /**
     * 校验应用信息请求
     */
    public void checkAppInfo(Context context, CheckAppInfoRequest request, RequestCallback listener) {
        // Goes to the entry module with no token attached, as do the other two methods in this
        // class.
        request.setMessageId(nextMessageId());

        RequestParam requestParam = new RequestParam(context, "entry", request, new CheckAppInfoResponse(), listener);//返回结果
        //执行请求
        RequestTask requestTask = new RequestTask(requestParam);
        requestTask.execute(new Void[0]);
    }

    /**
     * 应用检查请求
     */
    public void appCheck(Context context, AppCheckRequest request, String sign, RequestCallback listener) {
        // Stores the caller's sign on the shared instance, replacing any earlier value.
        this.sign = sign;
        request.setMessageId(nextMessageId());
        RequestParam requestParam = new RequestParam(context, "entry", request, new AppCheckResponse(), listener);
        //执行请求
        RequestTask requestTask = new RequestTask(requestParam);
        requestTask.execute(new Void[0]);
    }

    /**
     * 获取TOKEN
     */
    public void getToken(Context context, GetTokenMessageRequest request, RequestCallback listener) {
        request.setMessageId(nextMessageId());
        // The token reply is parsed into a GetTokenMessageRespone from the entry module.
        RequestParam requestParam = new RequestParam(context, "entry", request, new GetTokenMessageRespone(), listener);
        //执行请求
        RequestTask requestTask = new RequestTask(requestParam);
        requestTask.execute(new Void[0]);
    }

}
