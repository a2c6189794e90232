/*
 * Drives user login through a Baidu OAuth client and the BaiduPay login. Each outcome goes to an
 * IAccountCallback as a return code, user name, uid and active token. login4App and
 * login4PreEnterHub first read a saved TokenInfo and reuse it when it has a user name and a
 * non-zero uid; otherwise they open Baidu authorization. login4Switch always goes to the remote
 * BaiduPay login. Successful paths put the access token into MyApplication and save the returned
 * bundle through the client's accessTokenManager (baiduLogin only when no check value is present).
 * All login methods share the singleton's baiduClient field, which each call replaces with a fresh
 * client.
 */
package com.pelsanex.openid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.res.Res;
import com.baidu.mobstat.a_2;
import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.openid.baidu.Baidu;
import com.pelsanex.openid.baidu.BaiduDialog;
import com.pelsanex.openid.baidu.BaiduDialogError;
import com.pelsanex.openid.baidu.BaiduException;
import com.pelsanex.openid.baidu.TokenInfo;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.LoginLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;
import com.pelsanex.statistics.StatisticsReporter;
import com.iapppay.a;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 账户管理类
 */
public class AccountManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null; the one instance
     * holds the baiduClient that every login method overwrites.
     */
    private static AccountManager instance = new AccountManager();
    /**
     * The Baidu OAuth client.
     */
    private Baidu baiduClient = null;


    public static AccountManager getInstance() {
        return instance;
    }

    // 生成签名

    public static String getSignature(HashMap<String, String> params, String secret) throws IOException {
        // TreeMap orders the keys in natural String order, so the signature does not depend on
        // HashMap iteration order; {b=2, a=1} always yields the base "a=1b=2".
        Map<String, String> sortedParams = new TreeMap<String, String>(params);
        Set<Map.Entry<String, String>> entrys = sortedParams.entrySet();
        StringBuilder basestring = new StringBuilder();
        for (Map.Entry<String, String> param : entrys) {
            // Pairs are joined with no separator between them, so {a=1, b=2} becomes "a=1b=2" and
            // a null value appends the text "null".
            basestring.append(param.getKey()).append("=").append(param.getValue());
        }
        // The secret goes after all pairs: with secret "s" the hashed text is "a=1b=2s", encoded
        // as UTF-8.
        basestring.append(secret);
        byte[] bytes;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            bytes = md5.digest(basestring.toString().getBytes("UTF-8"));
        } catch (GeneralSecurityException e) {
            // A missing MD5 provider surfaces to callers as a plain IOException without the
            // original cause.
            throw new IOException();
        }
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, so byte -1 gives "ff" instead
            // of a sign-extended "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // toHexString drops the leading zero, so byte 0x0A gives "a" and is padded to "0a";
            // the result is always 32 lowercase hex characters.
            if (hex.length() == 1) {
                sign.append("0");
            }
            sign.append(hex);
        }
        return sign.toString();
    }

    /**
     * Stores the caller's callback, timestamp and sign in MyApplication before any login work,
     * then either reuses the saved account after a short welcome dialog or runs baiduLogin. The
     * result reaches the caller through the adapter below.
     */
    public void login4App(final Activity act, String appid,
                          String time, String sign, final IAccountCallback callback) {

        MyApplication.getInstance().mIAccountCallback = callback;
        MyApplication.getInstance().mTimestamp = time;
        MyApplication.getInstance().mSign = sign;
        // Wraps the caller's callback so that only a success code also triggers the uid call on a
        // and an app-info statistics report; other codes are forwarded unchanged.
        IAccountCallback adapterCallback = new IAccountCallback() {

            @Override
            public void onCallBack(int retCode, String username, long uid,
                                   String activeToken) {
                // 34950 is the code every success path in this class sends; both the saved-account
                // path and baiduLogin reach this branch.
                if (retCode == 34950) {
                    Logger.e("登陆成功 username:"+username+"&uid:"+uid);
                    callback.onCallBack(34950, username, uid, activeToken);
                    a.bh(uid + "");
                    StatisticsReporter mgr = new StatisticsReporter();
                    mgr.reportAppInfo(act, "2", uid + "");
                } else {
                    callback.onCallBack(retCode, username, uid, activeToken);
                }
            }

        };
        Logger.e("开始应用登录---------");

        // init must run before accessTokenManager is read, since the token is loaded from local
        // storage through the client.
        baiduClient = new Baidu("", act);
        baiduClient.init(act);
        final TokenInfo tokenInfo = baiduClient.accessTokenManager.getTokenInfo(act);
        // A saved account counts only with a non-null TokenInfo, a non-empty uname and a uid other
        // than 0; anything else falls through to a fresh Baidu authorization.
        if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.uname) || tokenInfo.uid == 0) {
            baiduLogin(act, adapterCallback);
            return;
        }
        // 本地已有账号：显示欢迎提示片刻，未切换账号也未返回则以该账号登录
        final LoginLoadingDialog dialog = new LoginLoadingDialog(act, tokenInfo.uname, adapterCallback);
        // The dialog gets the adapter callback so that a switch made from it reports through the
        // same wrapper.
        dialog.show();
        // After 2000 ms on the main thread the saved account is used only if
        // LoginLoadingDialog.mSwitch is still false and the dialog is still showing; if the user
        // switched or the dialog closed, this runnable does nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!LoginLoadingDialog.mSwitch && dialog.isShowing()) {
                    dialog.dismiss();
                    MyApplication.getInstance().mAccessToken = tokenInfo.accessToken;
                    // The saved-account path has no active token and passes an empty string in its
                    // place.
                    adapterCallback.onCallBack(34950, tokenInfo.uname, tokenInfo.uid, "");
                }
            }
        }, 2000);

    }

    /**
     * Opens Baidu authorization and maps each listener outcome to a code: 34950 on success, 2183
     * on a bad bundle, exception or error, and 2184 on cancel.
     */
    public void baiduLogin(final Activity act, final IAccountCallback adapterCallback) {
        baiduClient = new Baidu("", act);
        baiduClient.init(act);
        baiduClient.authorize(act, new BaiduDialog.BaiduDialogListener() {

            @Override
            public void onComplete(Bundle values) {
                // A null bundle reports 2183 with uid -1, the same as a bundle missing a field.
                if (values != null) {

                    String accesstoken = values.getString("access_token");
                    String uid = values.getString("uid");
                    String uname = values.getString("uname");
                    String activetoken = values
                            .getString("activetoken");
                    String check = values.getString("check");

                    // All four fields must be present; otherwise the login counts as failed even
                    // though authorization completed.
                    if (TextUtils.isEmpty(uname)
                            || TextUtils.isEmpty(activetoken)
                            || TextUtils.isEmpty(accesstoken)
                            || TextUtils.isEmpty(uid)) {
                        Logger.e("本地鉴权成功  读取本地鉴权文件失败");
                        adapterCallback.onCallBack(
                                2183, "", -1, "");

                        return;
                    }
                    // The token is saved only when the bundle has no check value. When check is
                    // set, the access token still goes to MyApplication but nothing is written
                    // locally.
                    if (TextUtils.isEmpty(check)) {
                        // 存储uname,uid到本地文件中
                        baiduClient.init(act);
                        // uid must parse as a long here; Long.parseLong throws
                        // NumberFormatException for non-numeric text, and the emptiness check
                        // above does not rule that out.
                        baiduClient.accessTokenManager.storeToken(values, uname,
                                Long.parseLong(uid), act);
                    }

                    MyApplication.getInstance().mAccessToken = accesstoken;
                    Logger.e("本地鉴权成功 uname:"+uname);
                    // When called from login4App, the adapter's success branch runs after this
                    // line and repeats the call on a with the same uid, then reports statistics.
                    a.bh(uid + "");
                    adapterCallback.onCallBack(34950, uname,
                            Long.parseLong(uid), activetoken);
                    return;
                } else {
                    adapterCallback.onCallBack(
                            2183, "", -1, "");
                    return;
                }
            }

            @Override
            public void onBaiduException(BaiduException e) {
                // Exceptions and dialog errors report 2183 with uid 0, unlike the -1 used for an
                // incomplete bundle.
                adapterCallback.onCallBack(2183, "",
                        0, "");

                return;
            }

            @Override
            public void onError(BaiduDialogError e) {
                adapterCallback.onCallBack(2183, "",
                        0, "");
                return;
            }

            @Override
            public void onCancel() {
                // Cancel is the only outcome here reported as 2184.
                adapterCallback.onCallBack(2184, "", 0,
                        "");
                return;
            }
        });
    }

    /**
     * Same saved-token check as login4App, but without the adapter or welcome dialog. It returns
     * the saved account at once, and on a fresh login it saves the token unconditionally and
     * reports statistics itself.
     */
    public void login4PreEnterHub(final Activity act, final IAccountCallback callback) {
        Logger.e("开始进入收银台之前的自动登录---------");

        baiduClient = new Baidu("", act);
        baiduClient.init(act);
        TokenInfo tokenInfo = baiduClient.accessTokenManager.getTokenInfo(act);
        if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.uname) || tokenInfo.uid == 0) {
            //本地不完整，直接走登陆流程
            baiduClient.authorize(act, new BaiduDialog.BaiduDialogListener() {

                @Override
                public void onComplete(Bundle values) {
                    if (values != null) {

                        String accesstoken = values.getString("access_token");
                        // mAccessToken is assigned before the fields are validated, so after a
                        // failed validation it still holds whatever the bundle carried, possibly
                        // null.
                        MyApplication.getInstance().mAccessToken = accesstoken;
                        String uid = values.getString("uid");
                        String uname = values.getString("uname");
                        String activetoken = values
                                .getString("activetoken");

                        if (TextUtils.isEmpty(uname)
                                || TextUtils.isEmpty(activetoken)
                                || TextUtils.isEmpty(accesstoken)
                                || TextUtils.isEmpty(uid)) {
                            Logger.e("本地鉴权成功  读取本地鉴权文件失败");
                            callback.onCallBack(
                                    2183, "", -1, "");

                            return;
                        }

                        // 存储uname,uid到本地文件中
                        baiduClient.init(act);
                        baiduClient.accessTokenManager.storeToken(values, uname,
                                Long.parseLong(uid), act);

                        MyApplication.getInstance().mAccessToken = accesstoken;
                        Logger.e("本地鉴权成功 uname:" + uname);
                        a.bh(uid + "");
                        StatisticsReporter mgr = new StatisticsReporter();
                        mgr.reportAppInfo(act, "2", uid + "");

                        // Long.valueOf is unboxed into the long parameter and throws
                        // NumberFormatException on a non-numeric uid.
                        callback.onCallBack(34950, uname,
                                Long.valueOf(uid), activetoken);
                    } else {
                        Logger.e("本地鉴权成功  读取本地鉴权文件失败");
                        callback.onCallBack(
                                2183, "", -1, "");

                        return;
                    }

                }

                @Override
                public void onBaiduException(BaiduException e) {
                    callback.onCallBack(2183, "",
                            0, "");

                    return;
                }

                @Override
                public void onError(BaiduDialogError e) {
                    callback.onCallBack(2183, "",
                            0, "");
                    return;
                }

                @Override
                public void onCancel() {
                    // On this path cancel reports 2183, the same code as an error.
                    callback.onCallBack(2183, "", 0,
                            "");
                    return;
                }
            });
        } else {
            //应用内本地取了accesstoken
            MyApplication.getInstance().mAccessToken = tokenInfo.accessToken;
            // The saved account is returned with an empty active token, as in login4App.
            callback.onCallBack(34950, tokenInfo.uname, tokenInfo.uid, "");
        }
    }

    /**
     * Always performs a remote BaiduPay login, ignoring any saved token. It records event 2604
     * before the login and 2605 when it completes, each tagged with network type and carrier.
     */
    public void login4Switch(final Activity act, final IAccountCallback callback) {
        a_2.c(act, "login_statistics", Res.getString(act, "ebpay_login_second_login_switch"));
        Logger.e("开始切换的登录---------");
        Logger.e("远程登录...");
        // The new client is not initialised here; init runs only inside onComplete, just before
        // storeToken needs it.
        baiduClient = new Baidu("", act);
        EventReporter.getInstance(act).addEvent(2604, ToolUtils.getNetworkType(act) + "_" + ToolUtils.getCarrierName(act));
        BaiduPay.getInstance().login(act, new AccountListener() {
            @Override
            public void onComplete(Bundle values) {

                // values is read without a null check.
                String accessToken = values.getString("access_token");
                MyApplication.getInstance().mAccessToken = accessToken;
                EventReporter.getInstance(act).addEvent(2605, ToolUtils.getNetworkType(act) + "_" + ToolUtils.getCarrierName(act));

                String accesstoken = values.getString("access_token");
                String uid = values.getString("uid");
                String uname = values.getString("uname");
                String activetoken = values
                        .getString("activetoken");

                if (TextUtils.isEmpty(uname)
                        || TextUtils.isEmpty(activetoken)
                        || TextUtils.isEmpty(accesstoken)
                        || TextUtils.isEmpty(uid)) {
                    Logger.e("本地鉴权成功  读取本地鉴权文件失败");
                    callback.onCallBack(
                            2183, "", -1, "");
                    return;
                }

                // 存储uname,uid到本地文件中
                baiduClient.init(act);
                baiduClient.accessTokenManager.storeToken(values, uname,
                        Long.parseLong(uid), act);

                MyApplication.getInstance().mAccessToken = accesstoken;
                Logger.e("本地鉴权成功 uname:" + uname);

                a.bh(uid + "");

                StatisticsReporter mgr = new StatisticsReporter();
                mgr.reportAppInfo(act, "2", uid + "");

                callback.onCallBack(34950, uname, Long.valueOf(uid), activetoken);
            }

            @Override
            public void onFail() {
                // A failed BaiduPay login reports 2183 with uid 0.
                callback.onCallBack(
                        2183, "", 0, "");
            }

            @Override
            public void onStatistics(int eventid) {
                // Forwards BaiduPay's own event ids with the same network and carrier suffix as
                // events 2604 and 2605.
                EventReporter.getInstance(act).addEvent(eventid, ToolUtils.getNetworkType(act) + "_" + ToolUtils.getCarrierName(act));
            }
        }, "1", "YOUR_APP_KEY", MyApplication.getInstance().mIsThird, MyApplication.getInstance().mIsDuoku);
    }

    /**
     * Plain holder for the login context, callback, tokens and result bundle. The constructor
     * leaves _result, _UID and _userName at false, 0 and null.
     */
    public static class Param {

        public IAccountCallback _callback = null;
        public Context _context = null;
        public String _accessToken;
        public boolean _result;
        public Bundle _values;
        public long _UID;
        public String _userName;
        public String _sessionKey;
        public String _sessionSecret;

        public Param(Context act, IAccountCallback callback,
                     String accessToken, String sessionKey, String sessionSecret, Bundle values) {

            super();
            _context = act;
            _callback = callback;
            _accessToken = accessToken;
            _values = values;
            _sessionKey = sessionKey;
            _sessionSecret = sessionSecret;
        }

    }

}
