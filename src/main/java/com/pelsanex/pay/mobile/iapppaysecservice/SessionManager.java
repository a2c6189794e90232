/*
 * Negotiates a session with the payment server through chained asynchronous steps: key
 * initialization, session begin, an optional configuration fetch and user authentication. init
 * skips the key exchange when the stored key sequence is legal. Otherwise it sends a fresh client
 * RSA key pair and stores the returned server keys before it calls begSession. A successful begin
 * leads to handleBegSession, which saves the token, fetches configuration when the server's config
 * version differs from the cached one, then authenticates. Results reach callers through a
 * SessionListener, and the steps share state through the MyApplication and InitKeyStore singletons
 * and the preferences helper.
 */
package com.pelsanex.pay.mobile.iapppaysecservice;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.service.PaymentRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyStore;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyTool;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.RandomUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.BegSessionParamList;
import com.pelsanex.pay.mobile.message.request.BegSessionMessageRequest;
import com.pelsanex.pay.mobile.message.request.ConfigMessageRequest;
import com.pelsanex.pay.mobile.message.request.EndSessionMessageRequest;
import com.pelsanex.pay.mobile.message.request.InitMessageRequest;
import com.pelsanex.pay.mobile.message.request.UserAuthMessageRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.BegSessionMessageResponse;
import com.pelsanex.pay.mobile.message.respones.ConfigMessageResponse;
import com.pelsanex.pay.mobile.message.respones.InitMessageResponse;
import com.pelsanex.pay.mobile.message.respones.UserAuthMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;

import java.util.Map;

public class SessionManager {
	private Context context;
	/** 用户ID,该账户对应的唯一ID */
	private String userId;

	/**
	 * Holds the config version that getConfig sends and saves; handleBegSession sets it to the
	 * cached value first, then to the server's value when the two differ.
	 */
	private String CfgVersion;

	private PrefsHelper prefs;

	/**
	 * begSession sets this from the package name, while init only ever sets it to false. When a
	 * version URL comes back, true suppresses the callback for a non-mandatory upgrade in
	 * begSession and for any upgrade in init.
	 */
	private boolean isServicePackage=true;//true:AndroidService,false:AndroidPlug

	/**
	 * Static, so the single key-reset retry is shared by all instances, and this class never sets
	 * it back to true. Once the retry is used, a later return code 15 reports -1 instead.
	 */
	public static boolean canRetry = true;// 可以切换秘钥重试，如果重试失败，canRetry = false

	public SessionManager(Context activity) {
		if (context == null) {
			context = activity;
			prefs = new PrefsHelper(context);
		}
	}

	/**
	 * 生成随机秘钥
	 */
	public void generateRandomKey() {
		// Each call replaces RANDOM_KEY on the application singleton, which changes the key for
		// every later reader of that field.
		MyApplication.getInstance().RANDOM_KEY = RandomUtil.randomString(24, 24);
	}


	/**
	 * 会话协商，成功返回TokenID
	 */
	private void begSession(final SessionListener listener, final boolean goon) {

		Logger.trace("StartTask", "begSession()", "begSession start");

		// Must run before the temp key and the IMSI are built, because both read RANDOM_KEY; each
		// begin attempt therefore uses a new key.
		generateRandomKey(); // RANDOM_KEY
		BegSessionMessageRequest request = new BegSessionMessageRequest();
		request.setClientName(ToolUtils.getDeviceKey(context));
		// The server keys are read from InitKeyStore; init stores them there before it calls
		// begSession on its success path.
		String publicKey = InitKeyStore.getInstance().getServPublicKey();
		String moduleKey = InitKeyStore.getInstance().getServModulusKey();
		request.setTempKey(DesProxy.signBeginMsg(
				MyApplication.getInstance().RANDOM_KEY, publicKey, moduleKey));

		BegSessionParamList schema = new BegSessionParamList();
		// With no logged-in user id, the IMSI is sent DES-encrypted with RANDOM_KEY. The literal
		// "NOIMSI" is used when none is available, and the parameter count is 4 instead of 3.
		if (TextUtils.isEmpty(MyApplication.getInstance().mUID)) { // 不是白付宝登录，取imsi
			Logger.e("begsession 无账户需传imsi");
			if (TextUtils.isEmpty(ToolUtils.getImsi(context))) {
				schema.setIMSI(DesProxy.desEncrypt("NOIMSI",
						MyApplication.getInstance().RANDOM_KEY));
			} else {
				schema.setIMSI(DesProxy.desEncrypt(ToolUtils.getImsi(context),
						MyApplication.getInstance().RANDOM_KEY));
			}

			request.setParamNum(4);
		} else {
			Logger.e("begsession 有账户不用传imsi");
			request.setParamNum(3);
		}
		
		schema.setOSType("2");
		schema.setSMSC("0");
		
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			String clientPackageName = info.packageName;
			String clientVersion;
			
			// The package name picks both the client version string and isServicePackage; both
			// variants report version 2.3.1.
			if ("com.pelsanex.pay.mobile.iapppaysecservice".equals(clientPackageName)) { // AndroidService
				clientVersion = "AndroidService_2.3.1";
				isServicePackage = true;
			} else { // AndroidPlug
				clientVersion = "AndroidPlug_2.3.1";
				isServicePackage = false;
			}
			
			schema.setClientVersion(clientVersion);

		} catch (PackageManager.NameNotFoundException e) {
			Logger.trace("StartTask", "begSession()", "NameNotFoundException = "
					+ e.toString());
		}
		request.setParamList(schema);
		PaymentRequestManager.getInstance().beginSession(context, request,
				new RequestCallback() {
					@Override
					public void onPreExecute() {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onResponse(BaseResponse response) {
						// A null response, a non-zero return code or an empty token counts as
						// failure. It reports event 1104 with "1#" plus the code (or "error"),
						// fills a missing error message with a localized string, and normally
						// answers the listener with -1.
						if (response == null
								|| response.getRetCode() != 0
								|| response.getTokenID() == null
								|| "".equals(response.getTokenID())) {
							String retcode = "error";
							if (response != null) {
								retcode = response.getRetCode() + "";
							}
							EventReporter.getInstance(context).addEvent(
									1104, "1#"+retcode);
							if (response != null && TextUtils.isEmpty(response.ErrorMsg)) {
								response.ErrorMsg = ResourceLoader
										.getInstance(context).getString(
												"pay_network_unconnent");
							}
							// For command id 32768 the stored keys are reset and cleared. If the
							// code is 15 and the static retry is unused, init runs again with goon
							// forced to true instead of answering the listener.
							if (response != null && response.CommandID == 32768) {
								InitKeyStore.getInstance().init();
								InitKeyStore.getInstance().clean(context);
								if (canRetry && response.RetCode == 15) {
									canRetry = false;
									init(listener, true);
								} else {
									if (null != listener) {
										BaseResponse resp = new BaseResponse() {
										};
										resp.setRetCode(-1);
										listener.onResponse(resp);
									}
								}
							} else {
								if (null != listener) {
									BaseResponse resp = new BaseResponse() {
									};
									resp.setRetCode(-1);
									listener.onResponse(resp);
								}
							}
							return;
						}
						Logger.trace("StartTask", "begSession()",
								"begSession success");
						BegSessionMessageResponse bresponse = (BegSessionMessageResponse) response;

						try {
							//处理版本升级问题
							String versionUrl = bresponse.getVersionURL();

							// With no version URL, goon true continues to handleBegSession, while
							// goon false hands the begin response straight to the listener and
							// ends the chain there.
							if (versionUrl==null || "".equals(versionUrl)){
								if (goon){
									handleBegSession(bresponse, listener);
								}else {
									listener.onResponse(bresponse);
								}
							}else {
								int ifMust = bresponse.getIfMust();
								// With a version URL, a non-mandatory upgrade (ifMust 0) in the
								// service package gets no callback at all; every other case passes
								// the begin response to the listener.
								if (ifMust==0 && isServicePackage){//非强制
									//do nothing
								}else {
									if (null!=listener && null!=bresponse){
										listener.onResponse(bresponse);
									}
								}
							}
						} catch (Exception e1) {
							// Exceptions here, including any thrown by the listener, are only
							// printed, and the listener gets no further callback.
							e1.printStackTrace();
						}

					}
				});

	}

	// init -> begSession
	private void handleBegSession(BegSessionMessageResponse resp,
			final SessionListener listener) {

		// Marks the session as successful and stores the token on the application singleton, where
		// later requests can read it.
		MyApplication.getInstance().isFail2Begsession = false; // session成功

		userId = resp.getUserID();
		MyApplication.getInstance().TOKEN_ID = resp.getTokenID();

		String cfgVersion = resp.getCfgVersion();
		String cfgVer = "1.0";
		try {
			// The cached version defaults to "1.0" when absent, and a null from the helper becomes
			// "0.0", so any other non-empty server version triggers a config fetch.
			cfgVer = prefs.getString("CfgVersion", "1.0");
		} catch (Exception e1) {
		}
		if (cfgVer == null) {
			cfgVer = "0.0";
		}
		CfgVersion = cfgVer;

		// Cached "1.0" with server "1.0" or an empty value skips getConfig; server "1.1" fetches
		// configuration first and, on success, saves "1.1".
		if (CfgVersion.equals(cfgVersion)
				|| TextUtils.isEmpty(cfgVersion)) {
			// With neither a logged-in user id nor a server-issued user id, the flow stops after
			// logging, and the listener receives no callback on this path.
			if (TextUtils.isEmpty(MyApplication.getInstance().mUID)&&TextUtils.isEmpty(userId)) {
				Logger.e("静默注册 ");
			} else {
				userAuth(listener);
			}
		} else {
			CfgVersion = resp.getCfgVersion();
			getConfig(new ConfigListener() {
				
				@Override
				public void onConfigResult(int retCode) {
					// A failed config fetch answers the listener with -1 and skips authentication.
					if (retCode != 0) {
						Logger.e("获取配置文件失败 ");
						if (listener != null) {
							BaseResponse response = new BaseResponse();
							response.setRetCode(-1);
							listener.onResponse(response);
						}
					} else {
						
						if (TextUtils.isEmpty(MyApplication.getInstance().mUID)&&TextUtils.isEmpty(userId)) {
							Logger.e("静默注册 ");
						} else {
							Logger.e("用户登录 ");
							userAuth(listener);
						}
					}
				
				}
			});
		}

	}

	/**
	 * 获取当前配置信息
	 */
	private void getConfig(final ConfigListener callback) {
		// Sends CfgVersion, which handleBegSession sets to the server's version just before this
		// call, so the preferences end up storing that new version.
		Logger.trace("StartTask", "getConfig()", "getConfig start");
		final ConfigMessageRequest request = new ConfigMessageRequest();
		request.setCfgVersion(CfgVersion);
		PaymentRequestManager.getInstance().requestConfig(context, request,
				new RequestCallback() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onResponse(BaseResponse response) {
						System.out.println("config = " + response);
						// Failure reports event 1104 with "6#" plus the code (or "error") and
						// answers FAILED (1).
						if (response == null || response.getRetCode() != 0) {
							String retcode = "error";
							if (response != null) {
								retcode = response.getRetCode() + "";
							}
							EventReporter.getInstance(context).addEvent(
									1104, "6#"+retcode);
							callback.onConfigResult(ConfigListener.FAILED);
						} else {
							Logger.trace("StartTask", "getConfig()",
									"getConfig success");
							ConfigMessageResponse cresponse = (ConfigMessageResponse) response;
							System.out.println("config = " + cresponse.toString());
							// The version is saved even when the response carries no parameters;
							// client_version is written only together with a non-empty parameter
							// map.
							prefs.put("CfgVersion", CfgVersion);
							Map<String, String> params = cresponse.getParamList();
							if (params != null && params.size() > 0) {
								prefs.putAll(params);
								//更新版本
								prefs.put("client_version", "2.3.1");		
							}
							callback.onConfigResult(ConfigListener.SUCCESS);
						}
					}

				});
	}

	/**
	 * Authenticates by account when a user id is logged in (type 1, sent with the user name),
	 * otherwise silently by the server-issued userId (type 2).
	 */
	private void userAuth(final SessionListener listener) {
		Logger.trace("StartTask", "userAuth()", "userAuth start");

		final UserAuthMessageRequest request = new UserAuthMessageRequest();
		if (!TextUtils.isEmpty(MyApplication.getInstance().mUID)) { // 非静默
			Log.e("---","用户鉴权使用名："+MyApplication.getInstance().mUID +"  "+MyApplication.getInstance().mUserName );
			request.setAuthType(1);
			request.setAuthName(MyApplication.getInstance().mUID);
			request.setUserName(MyApplication.getInstance().mUserName);
			Logger.e("用户名登录 ");
		} else {
			request.setAuthType(2);
			request.setAuthName(userId);
			Logger.e("静默登录 ");
		}
		PaymentRequestManager.getInstance().userAuth(context, request,
				new RequestCallback() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onResponse(BaseResponse response) {
						if (response != null && response.getRetCode() == 0) {
							Logger.trace("StartTask", "userAuth()",
									"userAuth SUCCESS");
							UserAuthMessageResponse uresponse = (UserAuthMessageResponse) response;
							// A negative balance leaves the stored balance unchanged; IfActive
							// equal to 1 sets IFACTIVE true, and any other value sets it false.
							if (uresponse.Balance > -1) {
								MyApplication.getInstance().setmBalance(
										uresponse.Balance);
							}
							Logger.e("用户鉴权成功 是否激活 "
									+ (uresponse.IfActive == 1 ? true : false)
									+ " 用户名 " + uresponse.LoginName + " 金额 "
									+ uresponse.Balance);

							if (uresponse.IfActive == 1) {
								MyApplication.getInstance().IFACTIVE = true;
							} else {
								MyApplication.getInstance().IFACTIVE = false;
							}
						} else {
							Logger.e("鉴权失败 ");
							String retcode = "error";
							if (response != null) {
								retcode = response.getRetCode() + "";
							}
							// Failure reports event 1104 with "2#" plus the code (or "error"), and
							// fills a missing error message with a localized string.
							EventReporter.getInstance(context).addEvent(
									1104, "2#"+retcode);
							if (response != null && TextUtils.isEmpty(response.ErrorMsg)) {
								response.ErrorMsg = ResourceLoader
										.getInstance(context).getString(
												"pay_network_unconnent");
							}
							// Return codes 15 and 102 also reset and clear the stored keys before
							// the listener is told.
							if (response != null && ((15 == response.getRetCode()) || (102 == response.getRetCode()))) {
								InitKeyStore.getInstance().init();
								InitKeyStore.getInstance().clean(context);
							}
						}
						// Success and failure reach the same onResponse, so listeners tell them
						// apart by return code; a null response produces no callback.
						if (null != listener && response != null) {
							listener.onResponse(response);
						}
					}
				});
	}

	/**
	 * Sends an end-session request and ignores the reply; no local token or key state is cleared
	 * here.
	 */
	public void endSession() {
		Logger.trace("StartTask", "endSession()", "endSession...");
		final EndSessionMessageRequest request = new EndSessionMessageRequest();

		PaymentRequestManager.getInstance().endSession(context, request,
				new RequestCallback() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onResponse(BaseResponse response) {
					}
				});
	}

	/**
	 * 协商秘钥及密钥序列
	 */
	public void init(final SessionListener begSessionListener,
			final boolean goon) {

		// Entry point of the chain; goon is passed on to begSession and decides whether the flow
		// continues past the begin step.
		Logger.trace("StartTask", "init()", "init start");
		boolean isLelagal = InitKeyTool.isLegalKeySeq(context);
		Logger.trace("StartTask", "init()", "key seq is lelagal = " + isLelagal);
		Logger.e("init start key seq is lelagal = " + isLelagal);
		if (!isLelagal) {
			// Gathers the key index, the key range and a fresh client RSA key pair; the pair is
			// final because the success callback later stores its private and modulus keys.
			int signKeySeq = DesProxy.getEncIndex();
			String clientName = ToolUtils.getDeviceKey(context);
			DesProxy.KeyRange localKeyRange = DesProxy.getKeyRange();
			int keyBegSeq = localKeyRange.getMin();
			int keyEndSeq = localKeyRange.getMax();
			final DesProxy.KeyPair clientRsaKey = DesProxy.createClientKeyPair();
			String clientPublicKey = clientRsaKey.getPublicKey();
			String clientModKey = clientRsaKey.getModulusKey();
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				String clientPackageName = info.packageName;
				String clientVersion;
				
				if ("com.pelsanex.pay.mobile.iapppaysecservice".equals(clientPackageName)) { // AndroidService
					clientVersion = "AndroidService_2.3.1";
				} else { // AndroidPlug
					clientVersion = "AndroidPlug_2.3.1";
					// Unlike begSession, this branch never sets isServicePackage back to true, so
					// it keeps its initial or earlier value.
					isServicePackage = false;
				}
				InitMessageRequest initMessageRequest = new InitMessageRequest(
						clientName, signKeySeq, keyBegSeq, keyEndSeq,
						clientPublicKey, clientModKey, clientVersion);
				PaymentRequestManager.getInstance().initSession(context,
						initMessageRequest, new RequestCallback() {

							@Override
							public void onPreExecute() {
							}

							@Override
							public void onFinished() {
							}

							@Override
							public void onResponse(BaseResponse response) {
								// On failure it dismisses a loading dialog if there is one,
								// reports event 1104 with "0#", and passes a new response carrying
								// the server's code, or -1 when there was no response.
								if (response == null
										|| response.getRetCode() != 0) {
									Logger.e("init 返回结果失败 退出");
									if (begSessionListener != null
											&& begSessionListener instanceof LoadingDialogListener) {
										try {
											((LoadingDialogListener) begSessionListener)
													.dismiss();
										} catch (Throwable e) {
										}
									}

									String retcode = "error";
									if (response != null) {
										retcode = response.getRetCode() + "";
									}
									if (response != null && TextUtils.isEmpty(response.ErrorMsg)) {
										response.ErrorMsg = ResourceLoader
												.getInstance(context)
												.getString(
														"pay_network_unconnent");
									}
									EventReporter.getInstance(context)
											.addEvent(1104,
													"0#"+retcode);
									BaseResponse resp = new BaseResponse();
									resp.setRetCode(response == null ? -1 : response.getRetCode());
									begSessionListener.onResponse(resp);
									return;
								}
								Logger.trace("StartTask", "init()",
										"init SUCCESS");
								InitMessageResponse initRes = (InitMessageResponse) response;

								String versionUrl = initRes.VersionURL; // 版本升级判定依据
								// Only a response without a version URL replaces local key data.
								// Old data is cleared, DesProxy.initKey supplies the new sequence,
								// and the client and server keys are saved before begSession reads
								// them.
								if (TextUtils.isEmpty(versionUrl)) {
									Logger.e("init resp 清空缓存并初始化");
									InitKeyTool.clearKeyData(context);
									int keySeq = DesProxy.initKey();
									InitKeyStore.getInstance().setKeySeq(keySeq);
									InitKeyStore.getInstance().setClientPrivateKey(
											clientRsaKey.getPrivateKey());
									InitKeyStore.getInstance().setClientModulusKey(
											clientRsaKey.getModulusKey());
									InitKeyStore.getInstance().setServPublicKey(
											initRes.ServPublicKey);
									InitKeyStore.getInstance().setServModulusKey(
											initRes.ServModKey);
									InitKeyStore.getInstance().saveToStorage(context);

									begSession(begSessionListener, goon);
								}else {
									// With a version URL, plug packages pass the init response to
									// the listener, while service packages get no callback.
									if (!isServicePackage){//AndroidPlug
										if (null!=begSessionListener && null!=response){
											begSessionListener.onResponse(response);
										}
									}else {
										//on Android Service
										//DO NOTHING
									}

								}
								
							}
						});
				Logger.trace("StartTask", "init()", "init end");
			} catch (PackageManager.NameNotFoundException e) {
				Logger.trace("StartTask", "init()", "NameNotFoundException"
						+ toString());
			}
		} else {
			Logger.trace("StartTask", "init()", "init end");
			// A legal stored key sequence goes straight to begSession with the keys already in
			// InitKeyStore.
			begSession(begSessionListener, goon);
		}
	}

	/**
	 * Session listener that shows a non-cancelable loading dialog when built with a live activity
	 * and closes it on any callback; the no-argument form has no activity, so its callbacks return
	 * at once.
	 */
	public static class LoadingDialogListener implements SessionListener {

		public LoadingDialogListener(Activity activity, int txtId) {
			if (activity != null) {
				this.activity = activity;
				mDialog = new IPayLoadingDialog(this.activity);
				mDialog.setCancelable(false);
				mDialog.setMessage(activity.getString(txtId));
				if (!this.activity.isFinishing()) {
					try {
						mDialog.show();
					} catch (Throwable e) {
					}
				}
			}
		}
		
		public LoadingDialogListener() {
			
		}

		public LoadingDialogListener(Activity activity, String txt) {
			if (activity != null) {
				this.activity = activity;
				mDialog = new IPayLoadingDialog(this.activity);
				mDialog.setCancelable(false);
				mDialog.setMessage(txt);
				if (!this.activity.isFinishing()) {
					try {
						mDialog.show();
					} catch (Throwable e) {
					}
				}
			}
		}

		private Activity activity;
		private IPayLoadingDialog mDialog;

		@Override
		public void onResponse(BaseResponse response) {
			// The dialog is closed only while the activity is not finishing; any Throwable from
			// closing it is swallowed.
			if (null == activity) {
				return;
			}
			if (!activity.isFinishing()) {
				try {
					dismiss();
				} catch (Throwable e) {
				}
			}
		}

		@Override
		public void onFailed(int retCode) {
			if (null == activity) {
				return;
			}
			if (!activity.isFinishing()) {
				try {
					dismiss();
				} catch (Throwable e) {
				}
			}
		}

		/**
		 * Acts only while the dialog is showing, so calling it repeatedly does nothing more;
		 * init's failure path calls it and then onResponse calls it again.
		 */
		public void dismiss() {
			if (mDialog != null && mDialog.isShowing()) {
				try {
					mDialog.dismiss();
				} catch (Throwable e) {
				}
			}
		}

	}

	/**
	 * 方法回调
	 */
	public interface SessionListener {
		/**
		 * 回调成功信息
		 * 
		 * @param response
		 */
		void onResponse(BaseResponse response);

		/**
		 * 失败信息
		 * 
		 * @param retCode
		 */
		void onFailed(int retCode);
	}

	/**
	 * Result codes for onConfigResult; handleBegSession treats any value other than SUCCESS (0) as
	 * failure.
	 */
	public interface ConfigListener {
		int SUCCESS = 0;
		int FAILED = 1;

		void onConfigResult(int ret);
	}

}
