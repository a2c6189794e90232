/*
 * Hosts the payment binder for clients: onBind lazily creates one EbpayRemotePayer and returns
 * that same instance to every later bind, while the other lifecycle callbacks only log process ids
 * and the size of the payer's static callback map.
 */
package com.baidu.android.pay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.baidu.android.pay.util.LogUtil;

public class BfbSdkRemoteService extends Service {
    
	private static final String TAG = "EbpayRemoteService";
	private IEbpay.Stub mBinder;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "onCreate. my pid = " + Process.myPid() + ", my tid = " + Process.myTid());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Reusing the binder gives one stub per service instance; the callback, sync and result
		// maps are static in EbpayRemotePayer either way.
		if (mBinder == null) {
			mBinder = new EbpayRemotePayer(this);
		}
		LogUtil.d(TAG, "### onBind. calling pid = " + EbpayRemotePayer.getCallingPid() 
				+ ", listener size = " + EbpayRemotePayer.getCallbacks().size());
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
        LogUtil.d(TAG, "### onUnbind. calling pid = " + EbpayRemotePayer.getCallingPid()
                + ", listener size = " + EbpayRemotePayer.getCallbacks().size());
        return super.onUnbind(intent);
    }

    @Override
	public void onDestroy() {
		LogUtil.d(TAG, "### onDestroy. listener size = " + EbpayRemotePayer.getCallbacks().size());
		super.onDestroy();
	}
}
