/*
 * Host activity with no layout of its own. In onCreate it opens either the user center or the
 * payment panel of the shared SDKApi.m_IPayManager, chosen by SDKApi.mEntryType. After that it
 * forwards its lifecycle, key, dialog, result and handler events to that engine. A receiver
 * registered in onCreate and removed in onDestroy closes the hub when a "logout_success" broadcast
 * arrives. Without an engine the activity finishes itself.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

public class PayManagerActivity extends Activity {

	/**
	 * The action string must match the broadcast sent on logout; a null engine makes the broadcast
	 * a no-op.
	 */
	private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("logout_success".equals(action)) {
				// 退出登录成功
				if ((SDKApi.m_IPayManager != null)) {
					SDKApi.m_IPayManager.onCloseHub();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the window first appears; it is set before
		// super.onCreate.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onCreate: ");	
		IntentFilter filter = new IntentFilter();
		filter.addAction("logout_success");
		registerReceiver(mExitReceiver, filter);
		try{
			if ((SDKApi.m_IPayManager != null)) {
				// SDKApi.startPay sets ENTRY_PAYHUB before launching this activity, and the
				// default is ENTRY_USERCENTER; any other value does nothing and leaves an empty
				// activity.
				switch(SDKApi.mEntryType){
					case SDKApi.ENTRY_USERCENTER://用户中心
						SDKApi.m_IPayManager.userCenter(this);
						SDKApi.e2cp("#######调用userCenter成功");
						break;
					case SDKApi.ENTRY_PAYHUB://支付面板
					   // Passes this activity's mHandler, so messages the engine posts come back
					   // through onHandler on the UI thread.
					   SDKApi.m_IPayManager.startpay(this, true,
						       SDKApi.mParamUrl, mHandler,
						       SDKApi.m_iAppCallbackListener);
					   SDKApi.e2cp("#######调用startpay成功");
					   break;	
				}
			} else {
				//正常的话不会到这里来
				finish();
			}
		} catch (Exception e) {
			// A failure is only logged; the activity stays open with nothing shown.
			SDKApi.e2cp("########PayManagerActivity startpay失败 "
					+ e.toString());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if ((SDKApi.m_IPayManager != null)) {
			SDKApi.m_IPayManager.onActivityResult(requestCode, resultCode,
					intent);
		}
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onActivityResult: " + resultCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (SDKApi.m_IPayManager != null) {
			// If the engine returns true the key is consumed; otherwise default handling applies,
			// where Back finishes the activity.
			boolean rsl = SDKApi.m_IPayManager.onKeyDown(keyCode, event);
			if (rsl) {
				return rsl;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (SDKApi.m_IPayManager != null) {
			// Returning null means no dialog is created for that id.
			return SDKApi.m_IPayManager.onCreateDialog(id);
		} else {
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		if (SDKApi.m_IPayManager != null) {
			SDKApi.m_IPayManager.onDestroy();
		}
		if (mExitReceiver != null) {
			// Pairs with registerReceiver in onCreate; it must run before super.onDestroy to avoid
			// leaking the receiver.
			unregisterReceiver(mExitReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onPause: ");
		if (SDKApi.m_IPayManager != null) {
			SDKApi.m_IPayManager.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onResume: ");
		if (SDKApi.m_IPayManager != null) {
			SDKApi.m_IPayManager.onResume();
		} else {
			// Resuming without an engine, for example after static state is lost, closes the
			// activity instead of showing an empty screen.
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onRestart: ");
		if (SDKApi.m_IPayManager != null) {
			SDKApi.m_IPayManager.onRestart();
		}
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onSaveInstanceState: ");
		if (SDKApi.m_IPayManager != null) {
			SDKApi.m_IPayManager.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onStart: ");
		if (SDKApi.m_IPayManager != null) {
			SDKApi.m_IPayManager.onStart();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onStop: ");
		if (SDKApi.m_IPayManager != null) {
			SDKApi.m_IPayManager.onStop();
		}
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {//翻转屏幕时做些界面处理调用
		SDKApi.e2cp("!!!!!!!!!!!!!!!!!!!onConfigurationChanged: "
				+ newConfig.toString());
		if (SDKApi.m_IPayManager != null) {
			SDKApi.m_IPayManager.onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Created during activity construction on the main thread, so engine messages are handled on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (SDKApi.m_IPayManager != null) {
				SDKApi.m_IPayManager.onHandler(msg);
			}
			super.handleMessage(msg);
		}
	};

}
