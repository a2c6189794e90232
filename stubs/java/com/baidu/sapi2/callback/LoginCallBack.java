/*
 * Stand-in for the passport (SAPI) sign-in SDK's login callback: the login screens extend it and
 * get SapiHelper.login's result code through onEvent.
 */
package com.baidu.sapi2.callback;

import android.app.Activity;

import com.baidu.sapi2.SapiCallBack;

public abstract class LoginCallBack implements SapiCallBack {
    // The screen that asked for the login. The stand-in has no login-protection page to start
    // from it (request 1000 in the screens), so it is only kept.
    protected final Activity mActivity;

    public LoginCallBack(Activity activity) {
        mActivity = activity;
    }

    @Override
    public abstract void onEvent(int code, Object obj);
}
