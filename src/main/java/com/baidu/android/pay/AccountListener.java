package com.baidu.android.pay;

import android.os.Bundle;

/**
 * Hears the end of a sign-in through the wallet's login screens (BaiduPay.login).
 */
public interface AccountListener {

    /**
     * @param values access_token, expires_in, refresh_token, session_key, session_secret, uid,
     *            uname and activetoken of the signed-in user
     */
    void onComplete(Bundle values);

    void onFail();

    /**
     * A statistics event of the login screens.
     */
    void onStatistics(int eventId);
}
