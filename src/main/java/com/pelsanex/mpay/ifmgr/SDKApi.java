/*
 * Static facade that host apps call. init loads the engine class by name through the app's class
 * loader and keeps the instance in m_IPayManager. startPay stores its arguments in static fields
 * and starts PayManagerActivity, which reads them. loginUIEx wraps the caller's callback so that
 * only one login runs at a time. All state is static and shared, so init must succeed before the
 * other calls do anything.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.mobstat.a_2;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.StatisticsReporter;

public class SDKApi {
	
	/**
	 * Logs at error level with a fixed tag and a "+++++++" prefix.
	 */
	public static void e2cp(String zh_cn_msg) {
		
		Log.e("baidupay", "+++++++"+zh_cn_msg);
	}

	
	public static void setLoginSuccessCallBack(LoginSuccessCallback call) {
		MyApplication.getInstance().mSuccessCallback = call;
	}
	/**
	 * The second argument is ignored; only the first is logged.
	 */
	@SuppressWarnings("unused")
	public static void e2cp(String zh_cn_msg, String en_cn_msg) {

		Log.e("baidupay", "+++++++"+zh_cn_msg);
	}
	public final static int ENTRY_USERCENTER = 0;
	public final static int ENTRY_PAYHUB = 1;
	/**
	 * Read by PayManagerActivity.onCreate to choose what to open; startPay sets it to
	 * ENTRY_PAYHUB.
	 */
	public static int mEntryType = ENTRY_USERCENTER;
	
	public static String mParamUrl = null;
	
	public static int mActSdkType;
	public static IPayManager m_IPayManager = null;
	public static IPayResultCallback m_iAppCallbackListener=null;
	
	public final static int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	public final static int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	public final static String MAIN_CLASS = "com.pelsanex.plat.PayProxy";

	public static final int PAY_SUCCESS = 1001;
	public static final int PAY_FAIL = 1002;
	public static final int PAY_CANCEL = 1003;
	public static final int PAY_HANDLING = 1004;
	
	/**
	 * False while a login is running. It becomes true again only when the engine calls the wrapped
	 * callback, so if the engine never calls back, every later loginUIEx call is ignored.
	 */
	private static boolean isHandleOK = true;

	/**
	 * 初始化游戏插件
	 *
	 * @param activity 当前界面
	 * @param type     sdk类型
	 * @param waresId  商品id
	 */
	public static void init(Activity activity, int type, String waresId) {
		Context app = activity.getApplicationContext();
		MyApplication.getInstance().mAppcontext  = app;
		// A statistics failure is swallowed so init still goes on.
		try{
			//统计进入应用
			a_2.c(activity, "app_start",Res.getString(activity, "aipay_enter_app"));
		}catch(Exception ex){
			
		}
		mActSdkType = type;

		// The engine is created only once, but every init call still reaches its init method.
		if (m_IPayManager == null) {
			SDKApi.e2cp("开始静态加载");
			try {
				// newInstance needs a public no-argument constructor; on any failure the error is
				// logged and m_IPayManager stays null, which makes the later entry points no-ops.
				Class<?> cls = app.getClassLoader().loadClass(MAIN_CLASS);
				m_IPayManager = (IPayManager) cls.newInstance();
			} catch (Exception e) {
				SDKApi.e2cp("静态模式调用代码抛出异常!!!" + e.toString());
			}
		}

		if (m_IPayManager != null) {
			m_IPayManager.init(activity, waresId, type);
			SDKApi.e2cp("开始调用应用init接口!!");
		}
	}

	/**
	 * 启动充值
	 *
	 * @param activity             当前界面
	 * @param paramUrl             支付参数
	 * @param iAppCallbackListener 支付结果回调
	 */
	public static void startPay(Activity activity, String paramUrl,
			IPayResultCallback iAppCallbackListener) {
		// Both checks run before the static fields change, so a rejected call keeps the earlier
		// URL and listener.
		if (iAppCallbackListener == null) {
			SDKApi.e2cp("startPay 回调地址不能为空");
			return;
		}
		if (paramUrl == null) {
			SDKApi.e2cp("startPay paramUrl 参数不能为空");
			return;
		}
		mParamUrl = paramUrl;
		m_iAppCallbackListener = iAppCallbackListener;
		// Without an engine, the arguments are still stored, but no activity is started.
		if (m_IPayManager != null) {
			mEntryType = ENTRY_PAYHUB;
			Intent intent = new Intent(activity, PayManagerActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * 启动登录界面，重复调用时忽略
	 */
	public static void loginUIEx(Activity activity, String app_key, String partner_key, String timeStamp,final ILoginCallbackEx iAppCallbackListener,boolean bloginonly,boolean iscallcenter) {
		if (iAppCallbackListener == null) {
			SDKApi.e2cp("loginUI 回调地址不能为空");
			return;
		}
		if(isHandleOK == false){
			SDKApi.e2cp("重复调用!!");
			return;
		}
		
		if (m_IPayManager == null) {
			SDKApi.e2cp("loginUI m_IPayManager 未初始化");
			return;
		}
		// The flag is cleared only after the caller's callback returns. A callback that calls
		// loginUIEx again is therefore rejected as a repeated call.
		isHandleOK = false;
		m_IPayManager.loginUIEx(activity, app_key, partner_key, timeStamp,
				new ILoginCallbackEx() {

					@Override
					public void onCallBack(int rtnCode, String uid,
							String userName, String sessionId, String payToken) {
						

						iAppCallbackListener.onCallBack(rtnCode,
								uid, userName, sessionId, payToken);
						isHandleOK = true;

					}
				},bloginonly,iscallcenter);
	}

	public static void userCenter(Activity activity,
			UserCenterManager.OnLogoutLinstener ls) {
		// Without a network connection, a toast is shown and the method returns before any dialog
		// is created.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			Toast.makeText(activity,
					Res.string(activity, "ebpay_no_network"),
					Toast.LENGTH_LONG).show();
			return;
		}
		// Each call builds a new manager and replaces the stored one, so closeUserCenter can
		// cancel only the latest.
		mUserCenterManager = new UserCenterManager(activity);
		mUserCenterManager
				.setOnLogoutListener(ls);
		try {
			mUserCenterManager.show();
		} catch (Throwable t) {
		}
	}
	private static UserCenterManager mUserCenterManager;

	public static void closeUserCenter() {
		if (mUserCenterManager != null && mUserCenterManager.isShowing()) {
			mUserCenterManager.cancel();
		}
	}

	public static void closeHub() {
		if ((m_IPayManager != null)) {
			m_IPayManager.onCloseHub();
			
		}
	}
	public static void appExit(Activity activity,String appID)
	{
		StatisticsReporter manager = new StatisticsReporter();
		// Sends a statistics report with code "3" and then closes the payment hub through the
		// engine.
		manager.reportAllInfo("3", activity, appID, "");		
		closeHub();
	}
	
	
}
