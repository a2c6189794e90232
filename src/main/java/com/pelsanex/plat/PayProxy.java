package com.pelsanex.plat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.pelsanex.init.AppInitManager;
import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.mpay.ifmgr.ILoginCallbackEx;
import com.pelsanex.mpay.ifmgr.IPayManager;
import com.pelsanex.mpay.ifmgr.IPayResultCallback;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.mpay.ifmgr.UserCenterManager;
import com.pelsanex.openid.AccountManager;
import com.pelsanex.openid.IntoAppDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayController;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Constants2;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.statistics.StatisticsReporter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 的实现类，由 SDKApi 按类名加载（SDKApi.MAIN_CLASS）。整个进程只有一个实例；
 * PayManagerActivity 的生命周期、按键、对话框和界面结果都转给当前的 PayController。
 */
public class PayProxy implements IPayManager {

	private PayController controller;

	public PayProxy() {
	}

	/**
	 * 初始化：记下应用 id，开始应用检查（服务信息、多酷、1025、ACID、升级、公告），上报应用启动。
	 * type 是界面方向（SDKApi.LANDSCAPE / PORTRAIT），横屏时收银台用横屏布局（Constants2.isLandscape）。
	 */
	@Override
	public void init(Activity activity, String mWaresId, int type) {
		MyApplication.getInstance().mAppID = mWaresId;
		Constants2.isLandscape = (type == SDKApi.LANDSCAPE);
		AppInitManager.getInstance().checkAppInfo(activity, mWaresId);
		new StatisticsReporter().reportAllInfo(StatisticsReporter.TYPE_START,
				activity, mWaresId, "");
	}

	/**
	 * 登录；除仅登录外，成功后显示欢迎对话框（进入游戏 / 切换账号）。每次调用 callback 只回调一次。
	 */
	@Override
	public void loginUIEx(final Activity activity, String app_key,
			String partner_key, String timeStamp,
			final ILoginCallbackEx iAppCallbackListener,
			final boolean isLoginOnly, boolean iscallcenter) {
		String sign = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_key", app_key);
		params.put("timestamp", timeStamp);
		try {
			sign = AccountManager.getSignature(params, partner_key);
		} catch (IOException e) {
			Logger.e("login sign: " + e.toString());
		}

		IAccountCallback loginCallback = new IAccountCallback() {
			@Override
			public void onCallBack(int rtnCode, String userName, long uid,
					String sessionId) {
				if (rtnCode == IAccountCallback.RETCODE_SUCCESS) {
					MyApplication.getInstance().mUID = uid + "";
					MyApplication.getInstance().mUserName = userName;
					if (!isLoginOnly) {
						showIntoAppDialog(activity, userName, uid, sessionId,
								this, iAppCallbackListener);
						return;
					}
				}
				deliverLogin(iAppCallbackListener, rtnCode, userName, uid,
						sessionId);
			}
		};
		AccountManager.getInstance().login4App(activity, app_key, timeStamp,
				sign, loginCallback);
	}

	private void showIntoAppDialog(final Activity activity,
			final String userName, final long uid, final String sessionId,
			final IAccountCallback loginCallback,
			final ILoginCallbackEx iAppCallbackListener) {
		final IntoAppDialog dialog = new IntoAppDialog(activity,
				AppInitManager.getInstance().afficheInfo, userName,
				loginCallback);
		dialog.intoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dialogDissmiss();
				deliverLogin(iAppCallbackListener,
						IAccountCallback.RETCODE_SUCCESS, userName, uid,
						sessionId);
			}
		});
		dialog.chageButn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dialogDissmiss();
				AccountManager.getInstance().login4Switch(activity,
						loginCallback);
			}
		});
		dialog.dialogShow();
	}

	private void deliverLogin(ILoginCallbackEx iAppCallbackListener,
			int rtnCode, String userName, long uid, String sessionId) {
		if (rtnCode == IAccountCallback.RETCODE_SUCCESS) {
			iAppCallbackListener.onCallBack(rtnCode, String.valueOf(uid),
					userName, sessionId, MyApplication.getInstance().mAccessToken);
		} else {
			iAppCallbackListener.onCallBack(rtnCode, "", userName, sessionId, "");
		}
	}

	/**
	 * paramUrl 是 PayRequest 生成的 "k=v&k=v&...&signvalue=..."：按 & 拆开，在第一个 = 处分成键和值，
	 * 值按 PayRequest 的百分号编码（UTF-8）解码回原值（签名按原值计算）。
	 */
	@Override
	public void startpay(Activity activity, boolean isFullScreen,
			String paramUrl, Handler mHandler,
			IPayResultCallback iAppCallbackListener) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : paramUrl.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				params.put(pair.substring(0, index), Uri.decode(pair.substring(index + 1)));
			}
		}
		controller = new PayController();
		controller.startPay(activity, isFullScreen, params, mHandler,
				iAppCallbackListener);
	}

	@Override
	public void userCenter(final Activity activity) {
		new UserCenterManager(activity).setOnLogoutListener(
				new UserCenterManager.OnLogoutLinstener() {
					@Override
					public void noLoginState() {
						activity.finish();
					}

					@Override
					public void logoutSuc() {
						activity.finish();
					}

					@Override
					public void logoutFail() {
						activity.finish();
					}

					@Override
					public void logoutCancle() {
						activity.finish();
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (controller != null) {
			controller.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (controller != null) {
			controller.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return controller != null ? controller.onCreateDialog(id) : null;
	}

	@Override
	public void onDestroy() {
		if (controller != null) {
			controller.onDestroy();
			controller = null;
		}
	}

	@Override
	public void onPause() {
		if (controller != null) {
			controller.onPause();
		}
	}

	@Override
	public void onResume() {
		if (controller != null) {
			controller.onResume();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (controller != null) {
			controller.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onStart() {
		if (controller != null) {
			controller.onStart();
		}
	}

	@Override
	public void onStop() {
		if (controller != null) {
			controller.onStop();
		}
	}

	@Override
	public void onRestart() {
		if (controller != null) {
			controller.onRestart();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return controller != null && controller.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭打开着的收银台：游戏得到 PAY_CANCEL。
	 */
	@Override
	public void onCloseHub() {
		if (controller != null && !controller.mActivity.isFinishing()) {
			controller.finishWithResult(SDKApi.PAY_CANCEL);
		}
	}

	/**
	 * PayManagerActivity 的 Handler 消息；收银台不经它通信。
	 */
	@Override
	public void onHandler(Message msg) {
	}
}
