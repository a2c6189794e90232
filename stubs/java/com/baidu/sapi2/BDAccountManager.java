/*
 * Stand-in for the passport (SAPI) sign-in SDK's account manager: it holds the session that the
 * last successful SapiHelper login, registration or social login started, as its BDUSS, in memory.
 */
package com.baidu.sapi2;

import android.app.Activity;
import android.os.Handler;

public class BDAccountManager {
    private static BDAccountManager sInstance;

    private final SapiContext mSapiContext = new SapiContext();
    private String mBduss;

    private BDAccountManager() {
    }

    public static synchronized BDAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new BDAccountManager();
        }
        return sInstance;
    }

    public SapiContext getSapiContext() {
        return mSapiContext;
    }

    public boolean isLogin() {
        return mBduss != null;
    }

    /**
     * Ends the session. The flag (every caller passes false) changes nothing here: the stand-in
     * keeps one session and shares it with no other app.
     */
    public void logout(boolean shared) {
        mBduss = null;
    }

    /**
     * Answers on the activity's main thread with the session's BDUSS, or null when nobody is
     * signed in.
     */
    public void getAuthTokenAsync(final ITokenCallback callback, Activity activity) {
        final String bduss = mBduss;
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(bduss);
            }
        });
    }

    void startSession(String bduss) {
        mBduss = bduss;
    }
}
