/*
 * Sends the payment client's request messages to a gateway over HTTP on background threads and
 * passes each parsed reply to a RequestCallback. Each public request method stamps the message
 * with a fresh message ID and, for most methods, the session token held by MyApplication. It then
 * packs the request, an empty response object of the reply type and the callback into a
 * PaymentRequestParam and runs a PaymentRequestTask. The task checks the network on the UI thread,
 * then on a worker thread serialises the request to JSON, signs it into a Body-Sign header by a
 * rule chosen from the CommandID, posts it to a module path, parses the reply and checks its
 * signature. Failures replace the response with a bare one that carries only an error RetCode, and
 * the callback fires at most once per task, on the UI thread.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.service;

import android.content.Context;
import android.os.AsyncTask;

import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.network.HttpConnector;
import com.pelsanex.pay.mobile.iapppaysecservice.network.HttpPackage;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyStore;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.request.BaseRequest;
import com.pelsanex.pay.mobile.message.request.BegSessionMessageRequest;
import com.pelsanex.pay.mobile.message.request.CardPayMsgRequest;
import com.pelsanex.pay.mobile.message.request.ConfigMessageRequest;
import com.pelsanex.pay.mobile.message.request.EndSessionMessageRequest;
import com.pelsanex.pay.mobile.message.request.GetChargeListMsgRequest;
import com.pelsanex.pay.mobile.message.request.InitMessageRequest;
import com.pelsanex.pay.mobile.message.request.OrderMsgRequest;
import com.pelsanex.pay.mobile.message.request.PayConfirmMessageRequest;
import com.pelsanex.pay.mobile.message.request.PayMessageRequest;
import com.pelsanex.pay.mobile.message.request.PricingMessageRequest;
import com.pelsanex.pay.mobile.message.request.QueryResultMessageRequest;
import com.pelsanex.pay.mobile.message.request.UserActiveMessageRequest;
import com.pelsanex.pay.mobile.message.request.UserAuthMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.BegSessionMessageResponse;
import com.pelsanex.pay.mobile.message.respones.CardPayMsgResponse;
import com.pelsanex.pay.mobile.message.respones.ConfigMessageResponse;
import com.pelsanex.pay.mobile.message.respones.EndSessionMessageResponse;
import com.pelsanex.pay.mobile.message.respones.GetChargeListMsgResponse;
import com.pelsanex.pay.mobile.message.respones.InitMessageResponse;
import com.pelsanex.pay.mobile.message.respones.OrderMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PayConfirmMessageResponse;
import com.pelsanex.pay.mobile.message.respones.PayMessageResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.pay.mobile.message.respones.QueryResultMessageResponse;
import com.pelsanex.pay.mobile.message.respones.UserActiveMessageResponse;
import com.pelsanex.pay.mobile.message.respones.UserAuthMessageResponse;
import com.pelsanex.plat.MyApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton created when the class loads. PaymentRequestTask is an inner class, so the keyStore
 * and tmpKeyStore fields are shared between the request methods and every running task.
 */
public class PaymentRequestManager {
	/**
	 * Message ID source for this class only; nextMessageId keeps it within 1..10000.
	 */
	private static AtomicInteger messageIdCounter = new AtomicInteger(1);

	private static PaymentRequestManager instance = new PaymentRequestManager();

	/**
	 * Created lazily on the first CommandID 1 request, then handed to the reply signature check of
	 * each later request.
	 */
	private PrefsHelper keyStore = null;
	/**
	 * Replaced with a new PrefsHelper over the pay_tmpkeyfile store by endSession, initSession and
	 * each task constructor; because all tasks share the field, the last one to write it wins.
	 */
	private PrefsHelper tmpKeyStore = null;

	private PaymentRequestManager() {
	}

	public static synchronized int nextMessageId() {
		// Synchronized so the range check and the increment act as one step. When the counter
		// holds 10000 the call returns 10000 and leaves 10001, and the next call resets it to 1,
		// so IDs cycle through 1..10000. A value at or below zero is also reset to 1.
		if (messageIdCounter.get() > 10000 || messageIdCounter.get() <= 0) {
			messageIdCounter.set(1);
		}
		return messageIdCounter.getAndIncrement();
	}

	/**
	 * Reads the whole stream as text in the platform default charset and drops line breaks, so
	 * lines "a" and "b" give "ab". A null stream or any read error returns null.
	 */
	public static String readStream(InputStream tInputStream) {
		try {
			BufferedReader tBufferedReader;
			if (tInputStream != null) {
				tBufferedReader = new BufferedReader(new InputStreamReader(tInputStream));
				StringBuffer tStringBuffer = new StringBuffer();
				String sTempOneLine = new String("");
				while ((sTempOneLine = tBufferedReader.readLine()) != null) {
					tStringBuffer.append(sTempOneLine);
				}
				return tStringBuffer.toString();
			}
		} catch (Exception ex) {
		}
		return null;
	}

	public static synchronized PaymentRequestManager getInstance() {
		// Returns the single instance made at class load.
		return instance;
	}

	/**
	 * 获取TOKEN流程访问请求：开始session请求
	 */
	public void beginSession(Context context, BegSessionMessageRequest request, RequestCallback listener) {
		// Unlike the other requests, no token is set before sending; the reply from the passport
		// module is parsed into a BegSessionMessageResponse.
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "passport", request, new BegSessionMessageResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 获取TOKEN流程访问请求：终止Session请求
	 */
	public void endSession(Context context, EndSessionMessageRequest request, RequestCallback listener) {
		tmpKeyStore = new PrefsHelper(context, "pay_tmpkeyfile");
		// Writes MsgID and TokenID straight to the fields instead of using setters; the token is
		// read from MyApplication at the moment of the call.
		request.MsgID = nextMessageId();
		request.TokenID = MyApplication.getInstance().TOKEN_ID;
		//请求不带token不会发给服务器
		if (request.TokenID == null || "".equals(request.TokenID)) {
			// No task is created here, so the listener gets neither onPreExecute nor onResponse,
			// not even an error code.
			return;
		}

		PaymentRequestParam requestParam = new PaymentRequestParam(context, "passport", request, new EndSessionMessageResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 用户认证请求
	 */
	public void userAuth(Context context, UserAuthMessageRequest request, RequestCallback listener) {
		// The token and message ID are stamped when the call is made, so a token obtained after
		// this point does not reach this request.
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "passport", request, new UserAuthMessageResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 平台提供配置信息请求
	 */
	public void requestConfig(Context context, ConfigMessageRequest request, RequestCallback listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "passport", request, new ConfigMessageResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 支付请求
	 */
	public void pay(Context context, PayMessageRequest request, RequestCallback listener) {
		// The node ID is set to "0" for every pay request. pay, getChargeList, createOrder,
		// queryResult and cardPay all go to the account module.
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		request.setNodeId("0");
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "account", request, new PayMessageResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 计费请求
	 */
	public void pricing(Context context, PricingMessageRequest request, RequestCallback listener) {
		// pricing and confirmPay are the only requests sent to the charge module.
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "charge", request, new PricingMessageResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 确认支付请求
	 */
	public void confirmPay(Context context, PayConfirmMessageRequest request, RequestCallback listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "charge", request, new PayConfirmMessageResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 初始化session请求
	 */
	public void initSession(Context context, InitMessageRequest request, RequestCallback listener) {
		// Sets no token. The task's CommandID 769 branch casts its request to InitMessageRequest
		// and signs with that request's SignKeySeq.
		tmpKeyStore = new PrefsHelper(context, "pay_tmpkeyfile");
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "passport", request, new InitMessageResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 获取充值面额列表
	 */
	public void getChargeList(Context context, GetChargeListMsgRequest request, RequestCallback listener) {
		// Logs only whether a token is present, not its value.
		Logger.e("tokenid set: " + (MyApplication.getInstance().TOKEN_ID != null));
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "account", request, new GetChargeListMsgResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 用户激活请求
	 */
	public void activateUser(Context context, UserActiveMessageRequest request, RequestCallback listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "passport", request, new UserActiveMessageResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 创建订单流程访问
	 */
	public void createOrder(Context context, OrderMsgRequest request, RequestCallback listener) {
		// The order reply is parsed into an OrderMsgResponse from the account module, using the
		// token current at call time.
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "account", request, new OrderMsgResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 查询交易结果请求
	 */
	public void queryResult(Context context, QueryResultMessageRequest request, RequestCallback listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "account", request, new QueryResultMessageResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * 卡支付请求
	 */
	public void cardPay(Context context, CardPayMsgRequest request, RequestCallback listener) {
		request.setTokenId(MyApplication.getInstance().TOKEN_ID);
		request.setMessageId(nextMessageId());
		PaymentRequestParam requestParam = new PaymentRequestParam(context, "account", request, new CardPayMsgResponse(), listener);
		PaymentRequestTask requestTask = new PaymentRequestTask(requestParam);
		requestTask.execute(new Void[0]);
	}

	/**
	 * Bundle passed from a request method to its task. The response field starts as an empty
	 * object of the reply type and is swapped for a bare BaseResponse with an error RetCode on
	 * failure. The delay field is milliseconds to wait before sending, and the constructor leaves
	 * it at 0.
	 */
	static class PaymentRequestParam {
		public Context context;
		public String module;
		public BaseRequest request;
		public BaseResponse response;
		public RequestCallback listener;
		public int delay = 0;

		public PaymentRequestParam(Context act, String module, BaseRequest request, BaseResponse response, RequestCallback listener) {
			this.context = act;
			this.module = module;
			this.request = request;
			this.response = response;
			this.listener = listener;
		}
	}

	/**
	 * Raw AsyncTask created once per request. onPreExecute and onPostExecute run on the UI thread
	 * and doInBackground on a worker thread, so netConnected is set before the background step
	 * reads it.
	 */
	class PaymentRequestTask extends AsyncTask {
		private PaymentRequestParam param;
		private boolean netConnected = false;
		private String randomKey;

		public PaymentRequestTask(PaymentRequestParam param) {
			this.param = param;
			// RANDOM_KEY is captured at construction, so the key used to sign this request and
			// check its reply stays fixed for this task even if MyApplication changes it later.
			tmpKeyStore = new PrefsHelper(param.context, "pay_tmpkeyfile");
			randomKey = MyApplication.getInstance().RANDOM_KEY;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast to Void[] succeeds because every request method calls execute with new
			// Void[0].
			return sendRequest((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// sendRequest always returns null, so the result carries nothing; the outcome is held
			// in param.response.
			deliverResult((Void) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When offline, the listener gets onResponse with RetCode -2 right here. deliverResult
			// later stays silent because netConnected is false, so this callback is not repeated.
			netConnected = ToolUtils.isNetworkAvailable(param.context);
			if (!netConnected) {
				Logger.log("YeepayManager", "onPreExecute()", "Network invalid, return RetCode = -2");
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

		protected Void sendRequest(Void... params) {
			if (!netConnected) // 网络不通，则不往下运行
				return null;

			// Sleeps on the worker thread; an interrupt only ends the wait early, and the request
			// is still sent.
			if (param.delay > 0) {
				try {
					Thread.sleep(param.delay);
				} catch (Exception ex) {
				}
			}
			try {
				HttpPackage httpPkg = null;
				HttpConnector wrapper = new HttpConnector(param.context);
				String moduleKey = null;
				String privateKey = null;

				String jsonPkg = null;
				try {
					// A serialisation failure is only logged; jsonPkg stays null and the rest of
					// the steps run with it.
					jsonPkg = param.request.toJson();
				} catch (Exception e) {
					Logger.log("YeepayManager", "doInBackground()", e.toString());
				}

				Logger.log("YeepayManager", "doInBackground()", "request CommandID = " + param.request.CommandID
								+ "  and this is response CommandID = " + param.response.getCommandID());
				// 打印requie包
				Logger.e("req length=" + (jsonPkg == null ? 0 : jsonPkg.length()));

				try {
					Hashtable<String, String> reqProperty = new Hashtable<String, String>();
					String encValue = null;

					// 命令1用客户端私钥签名，命令769用初始化密钥序号签名，其余用随机密钥签名
					if (1 == param.request.CommandID) {
						// The MD5 hex of the body is signed with the client private key and
						// modulus from InitKeyStore. keyStore is created here so later replies can
						// be checked against it.
						encValue = DesProxy.md5Hex(jsonPkg);
						if (keyStore == null) {
							keyStore = new PrefsHelper(param.context);
						}
						privateKey = InitKeyStore.getInstance().getClientPrivateKey();
						moduleKey = InitKeyStore.getInstance().getClientModulusKey();
						encValue = DesProxy.signBeginMsg(encValue, privateKey, moduleKey);
					} else if (769 == param.request.CommandID) {
						// If a request that is not an InitMessageRequest carries CommandID 769,
						// this cast throws. The catch below then leaves httpPkg null, and the
						// listener receives RetCode -99.
						InitMessageRequest initRequest = (InitMessageRequest) param.request;
						encValue = DesProxy.md5Hex(jsonPkg);
						encValue = DesProxy.signInitMsg(encValue, initRequest.SignKeySeq);
					} else {
						if (tmpKeyStore == null) {
							tmpKeyStore = new PrefsHelper(param.context, "pay_tmpkeyfile");
						}
						// The task's random key wraps the JSON on both sides: key K and body B
						// give md5Hex(K + B + K).
						encValue = DesProxy.md5Hex(randomKey + jsonPkg + randomKey);
					}
					reqProperty.put("Body-Sign", encValue);
					// The module name becomes the URL path, for example passport or account, on
					// the gateway's port 5988.
					String url = "http://pay-gateway.example:5988/" + param.module;
					httpPkg = wrapper.sendRequest(url, jsonPkg, reqProperty, param.request.CommandID);
				} catch (Exception ex) {
					// Any exception during signing or sending leaves httpPkg null and falls
					// through to the -99 branch below.
					Logger.log("YeepayManager", "doInBackground()", ex.toString());
				}

				if (httpPkg != null) {
					String str = httpPkg.getBody();
					// 打印收到的响应包
					Logger.e("resp=" + str);
					Logger.log("YeepayManager", "doInBackground()", "respones CommandID = " + param.response.getCommandID()
							+ "  and this is request CommandID = " + param.request.CommandID);

					//对比收到的响应包状态，验证签名
					param.response.parseJson(str);
					httpPkg.setCommandID(param.response.getCommandID());
					// Replies with CommandID 32785 and replies with a nonzero RetCode skip the
					// check and reach the listener as parsed.
					if (32785 != param.response.getCommandID()) {
						if (param.response.getRetCode() == 0) {
							boolean pass = httpPkg.checkBodySign2(randomKey, keyStore);
							if (!pass) {
								// A failed check throws away the parsed reply and reports RetCode
								// 996 in its place.
								param.response = new BaseResponse() {
								};
								param.response.setRetCode(996);
							}
						}

					}

				} else {
					Logger.log("YeepayManager", "doInBackground()", "no response!!");
					// Reached whenever no package was obtained, including after the exceptions
					// caught above.
					param.response = new BaseResponse() {
					};
					param.response.setRetCode(-99);
				}
			} catch (Exception ex) {
				// Failures outside the inner try, such as an exception thrown while parsing the
				// reply or checking its signature, give RetCode -1.
				param.response = new BaseResponse() {
				};
				param.response.setRetCode(-1);
			}
			return null;
		}

		protected void deliverResult(Void result) {
			// Runs on the UI thread after the background step and forwards param.response only
			// when the network check passed, because the offline case was already reported in
			// onPreExecute.
			super.onPostExecute(result);
			Logger.e("netConnect = " + netConnected);
			if (netConnected && param != null && param.listener != null)
				param.listener.onResponse(param.response);
		}
	}
}
