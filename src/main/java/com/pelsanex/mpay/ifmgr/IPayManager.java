/*
 * Contract for the payment engine that SDKApi loads by class name and PayManagerActivity drives.
 * init, loginUIEx, startpay and userCenter are the entry points; the remaining methods receive the
 * hosting activity's lifecycle, key, dialog, result and handler events, which that activity
 * forwards one to one.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public interface IPayManager {

    /**
     * 初始化sdk，启动接入应用
     */
    abstract public void init(Activity activity, String mWaresId, int type);

    // 启动登陆界面（新UI）
    abstract public void loginUIEx(Activity activity, String app_key, String partner_key, String timeStamp,
                                   ILoginCallbackEx iAppCallbackListener, boolean isLoginOnly, boolean iscallcenter);

    // 启动充值界面
    abstract public void startpay(Activity activity, boolean isFullScreen,
                                  String paramUrl, Handler mHandler,
                                  IPayResultCallback iAppCallbackListener);

    abstract public void userCenter(Activity activity);

    abstract public void onActivityResult(int requestCode, int resultCode,
                                          Intent intent);

    abstract public void onConfigurationChanged(
            Configuration newConfig);

    abstract public Dialog onCreateDialog(int id);

    abstract public void onDestroy();

    abstract public void onPause();

    abstract public void onResume();

    abstract public void onSaveInstanceState(Bundle outState);

    abstract public void onStart();

    abstract public void onStop();

    abstract public void onRestart();

    abstract public boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * Called when a "logout_success" broadcast arrives in PayManagerActivity and from
     * SDKApi.closeHub.
     */
    abstract public void onCloseHub();

    /**
     * Receives each message sent to the Handler that PayManagerActivity passes to startpay.
     */
    abstract public void onHandler(Message msg);
}
