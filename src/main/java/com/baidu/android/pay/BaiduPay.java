package com.baidu.android.pay;

import android.app.Activity;
import android.content.Intent;

import com.baidu.android.pay.ui.SampleLoginActivity;

/**
 * Entry to the wallet's own sign-in: login() opens the login screens, which report to the
 * listener kept here.
 */
public class BaiduPay {

    private static BaiduPay sInstance;

    private AccountListener mAccountListener;
    private boolean mIsThird;
    private boolean mIsDuoku;

    private BaiduPay() {
    }

    public static synchronized BaiduPay getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduPay();
        }
        return sInstance;
    }

    /**
     * Opens the login screen.
     *
     * @param appId the host app's id
     * @param appKey the host app's key
     * @param isThird whether the login screen also offers sign-in with other accounts (QQ, Weibo)
     * @param isDuoku MyApplication.mIsDuoku of the host
     */
    public void login(Activity activity, AccountListener listener, String appId, String appKey,
            boolean isThird, boolean isDuoku) {
        mAccountListener = listener;
        mIsThird = isThird;
        mIsDuoku = isDuoku;
        activity.startActivity(new Intent(activity, SampleLoginActivity.class));
    }

    public AccountListener getAccountListener() {
        return mAccountListener;
    }

    public boolean getIsThird() {
        return mIsThird;
    }
}
