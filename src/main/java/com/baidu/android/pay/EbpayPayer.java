/*
 * Runs one payment on the client side. doPay binds to the payment service, and a worker thread
 * waits on mLock until onServiceConnected supplies the IEbpay proxy. The worker then registers
 * mCallback, makes the blocking pay call, unregisters, unbinds and posts the outcome to the
 * caller's Handler. mCallback lets the service start an activity from mActivity and forwards the
 * result and dialog queries to PayCallBack. isPaying blocks a second doPay while one is running
 * and is cleared on both the success and the failure path.
 */
package com.baidu.android.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.baidu.android.pay.util.LogUtil;

/**
 * 本类是用于抽象所有分支的支付逻辑，外部调用只需要调用本类的接口。外界不用关系内部的调用细节
 */
public class EbpayPayer {
    private static final String TAG = "EbpaySecurePayer";
    private static final String KEY_CALLING_PID = "key_calling_pid";
    private Activity mActivity;
    private PayCallBack mPayCallBack;
    private IEbpay mEbpay;
    /**
     * Monitor shared by onServiceConnected and the worker thread; notifyAll wakes a worker blocked
     * while mEbpay is null.
     */
    private Integer mLock = 0;
    private boolean isPaying = false;

    public EbpayPayer(Activity context, PayCallBack callBack) {
        mActivity = context;
        mPayCallBack = callBack;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mEbpay = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(TAG, "### onServiceConnected. service");

            synchronized (mLock) {
                mEbpay = IEbpay.Stub.asInterface(service);
                mLock.notifyAll();
            }
        }
    };

    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {

        @Override
        public void startActivity(String packageName, String className, int callingPid, Bundle bundle)
                throws RemoteException {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            // 把calling pid传递给使用者，让使用者为跳转的activity传递回来。然后用于设置ebpayCallback中的pid，触发ebpay回调通知客户端
            if (null == bundle) {
                // Only a missing bundle gets the pid under KEY_CALLING_PID; a supplied bundle is
                // forwarded as is, so the service puts the pid in it itself, as
                // EbpayRemotePayer.pay does.
                bundle = new Bundle();
                bundle.putInt(KEY_CALLING_PID, callingPid);
            }
            try {
                intent.putExtras(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setClassName(packageName, className);
            mActivity.startActivity(intent);
        }

        @Override
        public void onPayEnd(boolean isSucceeded, String content) throws RemoteException {
            mPayCallBack.onPayResult(isSucceeded, content);
        }

        @Override
        public boolean isHideLoadingDialog() throws RemoteException {
            return mPayCallBack.isHideLoadingDialog();
        }
    };

    private boolean isEbpayPluginInstalled() {
        return false;
    }

    /**
     * 启动支付服务。
     * 
     * @param orderInfo
     *            签名参数
     * @param handler
     *            接收支付结果的Handler
     */
    public void doPay(final String orderInfo, final Handler handler) {
    	// A call made while a payment is in flight returns silently and posts nothing to its
    	// handler.
    	if(isPaying) {
    		return;
    	}
    	// The userinfo value is masked before logging; String.valueOf turns a null orderInfo into
    	// "null" instead of throwing.
    	LogUtil.d("PaySdk", "orderInfo:" + String.valueOf(orderInfo).replaceAll("userinfo=[^&]*", "userinfo=***"));
    	LogUtil.d("PaySdk", "mActivity:" + mActivity.getPackageName().toString());
    	isPaying = true;
        // Binding happens only when no proxy is held; every finished or failed payment sets mEbpay
        // to null, so each new payment binds again.
        if (mEbpay == null) {
            if (isEbpayPluginInstalled()) {
                mActivity.getApplicationContext().bindService(new Intent("com.baidu.android.pay.action.START_SERVICE"),
                        mConnection, Context.BIND_AUTO_CREATE);
            } else {
                mActivity.getApplicationContext().bindService(
                        new Intent(mActivity, BfbSdkRemoteService.class), mConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }

        Thread thread = new Thread() {
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    synchronized (mLock) {
                        // The loop skips waiting if the connection arrived before this thread took
                        // mLock, and it waits again after a spurious wakeup.
                        while (mEbpay == null) {
                            mLock.wait();
                        }
                    }
                    // Registering first lets the service find this callback by calling pid inside
                    // pay and start the activity through it.
                    mEbpay.registerCallback(mCallback);
                    
                    String result = mEbpay.pay(orderInfo);
                    
                    LogUtil.d("zhy", "result:" + result);

                    mEbpay.unregisterCallback(mCallback);
                    mActivity.getApplicationContext().unbindService(mConnection);
                    mEbpay = null;

                    isPaying = false;
                    
                    // what 0 carries the result string in obj; what 1 carries the thrown
                    // exception.
                    msg.what = 0;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    mEbpay = null;
                    isPaying = false;
                    msg.what = 1;
                    msg.obj = e;
                    handler.sendMessage(msg);
                    isPaying = false;
                }
            }
        };

        thread.start();
    }
}
