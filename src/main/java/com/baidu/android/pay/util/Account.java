package com.baidu.android.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pay.User;

/**
 * The signed-in wallet user of this process. The token comes either from the caller (sync, with
 * the User it passes in), or from the wallet's own login (saveBduss). Requests carry it in their
 * "atbc" cookie.
 */
public class Account {

    /** The caller signed the user in; a new sign-in is the caller's job. */
    public static final int LOGIN_TYPE_CALLER = 1;
    /** The wallet signs the user in with its own login screens. */
    public static final int LOGIN_TYPE_WALLET = 0;

    private static Account sInstance;

    private int mTokenType = -1;
    private String mTokenValue;
    private int mLoginType = LOGIN_TYPE_WALLET;

    private Account() {
    }

    /**
     * @param user the caller's user, or null to get the account as it stands
     */
    public static synchronized Account getInstance(Context context, User user) {
        if (sInstance == null) {
            sInstance = new Account();
        }
        if (user != null) {
            sInstance.sync(user);
        }
        return sInstance;
    }

    public static Account getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Takes over the caller's user.
     */
    public synchronized void sync(User user) {
        mTokenType = user.getUserType();
        mTokenValue = user.getTokenValue();
        mLoginType = LOGIN_TYPE_CALLER;
    }

    /**
     * Keeps the BDUSS of a login through the wallet's own screens.
     */
    public synchronized void saveBduss(String bduss) {
        mTokenType = User.TYPE_BDUSS;
        mTokenValue = bduss;
        mLoginType = LOGIN_TYPE_WALLET;
    }

    public synchronized void logout() {
        mTokenType = -1;
        mTokenValue = null;
    }

    public synchronized boolean isLogin() {
        return !TextUtils.isEmpty(mTokenValue);
    }

    /**
     * LOGIN_TYPE_CALLER when the current user came from the caller, else LOGIN_TYPE_WALLET.
     */
    public synchronized int getLoginType() {
        return mLoginType;
    }

    /**
     * User.TYPE_BDUSS or User.TYPE_ACCESS_TOKEN, or -1 when nobody is signed in.
     */
    public synchronized int getTokenType() {
        return mTokenType;
    }

    public synchronized String getTokenValue() {
        return mTokenValue;
    }

    /**
     * The wallet's own token, sent as "token": the access token the wallet server handed out
     * (login_ab), or "" while the user is known only by a BDUSS.
     */
    public synchronized String getBfbToken() {
        return mTokenType == User.TYPE_ACCESS_TOKEN && mTokenValue != null ? mTokenValue : "";
    }
}
