/*
 * Stand-in for the passport (SAPI) sign-in SDK's request helper. No passport server can be had
 * here: the accounts live in memory for the life of the process, and every request is answered
 * on the main thread through the caller's callback, with the result codes that the login screens
 * in com.baidu.android.pay.ui handle. A successful login, registration or social login starts a
 * session in BDAccountManager; its BDUSS is Base64url (no padding) of "uid|nonce|account name".
 */
package com.baidu.sapi2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.callback.LoginCallBack;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.social.config.SocialType;
import com.baidu.sapi2.social.model.SocialResponse;
import com.pelsanex.stub.Sms;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SapiHelper {
    private static final int OK = 0;
    private static final int FORMAT_ERROR = 1;
    private static final int USER_NOT_EXISTS = 2;
    private static final int DYNAMIC_PASS_EXPIRED = 3;
    private static final int PASSWORD_WRONG = 4;
    private static final int USERNAME_FORMAT_ERROR = 110002;
    private static final int USERNAME_EXISTS = 400001;
    private static final int USERNAME_OR_PHONE = 400401;
    private static final int SOCIAL_UNKNOWN_ERROR = -100;

    // SapiHelper.login's login types: 1 names a user name, 2 a phone number, anything else
    // (the password screen starts with 3) lets the account be either.
    private static final int LOGIN_BY_NAME = 1;
    private static final int LOGIN_BY_PHONE = 2;

    // The text SampleLoginActivity.createSMSString builds: "<uuid>-<ms>,<text>".
    private static final Pattern FAST_REG_SMS = Pattern.compile(
            "([0-9a-f]{8})(-[0-9a-f]{4}){3}-[0-9a-f]{12}-\\d+,.+", Pattern.DOTALL);

    // The social sign-in page. QQ and Weibo can't be had here, so the bind page is already the
    // page that ends the sign-in: a data: URL whose fragment marks which end page it is, and
    // whose body carries the social account's id for authResult.
    private static final String SOCIAL_PAGE = "data:text/html;charset=utf-8,";
    private static final String SOCIAL_AFTER_AUTH = "#sapi_social_after_auth";
    private static final String SOCIAL_SSO_FINISH = "#sapi_social_sso_finish";
    private static final String SOCIAL_FINISH_BIND = "#sapi_social_finish_bind";
    private static final Pattern SOCIAL_OSUID = Pattern.compile("id=\"sapi_social_osuid\">([^<]*)<");
    // Without SSO data the device's one QQ or Weibo user signs in.
    private static final String SOCIAL_DEVICE_USER = "device_user";

    private static SapiHelper sInstance;

    private final List<Account> mAccounts = new ArrayList<Account>();
    private final Map<String, String> mDynamicPasses = new HashMap<String, String>();
    private final Map<String, Account> mFastRegs = new HashMap<String, Account>();
    private final SecureRandom mRandom = new SecureRandom();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mNextUid = 100001;

    private static class Account {
        long uid;
        String username;
        String phone;
        String password;
        String social;

        String name() {
            return username != null ? username : phone;
        }
    }

    private SapiHelper() {
    }

    public static synchronized SapiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SapiHelper();
        }
        return sInstance;
    }

    /** Drops every answer that has not been delivered yet. */
    public void cancelRequest() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Password login (dynamicPass false) or login with the SMS password that getAskDynamicPass
     * issued for the phone (dynamicPass true, loginType 2). A phone that signs in with its SMS
     * password for the first time gets an account.
     */
    public boolean login(LoginCallBack callBack, int loginType, String account, String password,
            String vcodeStr, String verifyCode, boolean dynamicPass) {
        if (dynamicPass) {
            if (!Utils.isValidPhone(account)) {
                answer(callBack, FORMAT_ERROR, null);
                return true;
            }
            String issued = mDynamicPasses.get(account);
            if (issued == null) {
                answer(callBack, DYNAMIC_PASS_EXPIRED, null);
                return true;
            }
            if (!issued.equals(password)) {
                answer(callBack, PASSWORD_WRONG, null);
                return true;
            }
            mDynamicPasses.remove(account);
            Account user = findByPhone(account);
            if (user == null) {
                user = addAccount(null, account, null, null);
            }
            answer(callBack, OK, loginResponse(user));
            return true;
        }
        if (!Utils.isValid(account)) {
            answer(callBack, FORMAT_ERROR, null);
            return true;
        }
        Account byName = loginType != LOGIN_BY_PHONE ? findByName(account) : null;
        Account byPhone = loginType != LOGIN_BY_NAME ? findByPhone(account) : null;
        if (byName != null && byPhone != null && byName != byPhone) {
            answer(callBack, USERNAME_OR_PHONE, null);
            return true;
        }
        Account user = byName != null ? byName : byPhone;
        if (user == null) {
            answer(callBack, USER_NOT_EXISTS, null);
        } else if (user.password == null || !user.password.equals(password)) {
            answer(callBack, PASSWORD_WRONG, null);
        } else {
            answer(callBack, OK, loginResponse(user));
        }
        return true;
    }

    /** The password screen's form; its last argument (always null) carries nothing here. */
    public boolean login(LoginCallBack callBack, int loginType, String account, String password,
            String vcodeStr, String verifyCode, boolean dynamicPass, Object extra) {
        return login(callBack, loginType, account, password, vcodeStr, verifyCode, dynamicPass);
    }

    /** Registers a user name (or e-mail) with a password and signs the new account in. */
    public boolean kuaiTuiReg(SapiCallBack callBack, String username, String password,
            String vcodeStr, String verifyCode) {
        if (!Utils.isValid(username) || (username.contains("@") && !Utils.isValidEmail(username))) {
            answer(callBack, USERNAME_FORMAT_ERROR, null);
        } else if (findByName(username) != null || findByPhone(username) != null) {
            answer(callBack, USERNAME_EXISTS, null);
        } else {
            answer(callBack, OK, loginResponse(addAccount(username, null, password, null)));
        }
        return true;
    }

    /**
     * One-tap registration by SMS: the text the screen sent registers an account named after it,
     * and signs it in. The same text again signs the same account in.
     */
    public void getFastReg(SapiCallBack callBack, String smsText) {
        Matcher matcher = smsText == null ? null : FAST_REG_SMS.matcher(smsText);
        if (matcher == null || !matcher.matches()) {
            answer(callBack, FORMAT_ERROR, null);
            return;
        }
        Account user = mFastRegs.get(smsText);
        if (user == null) {
            user = addAccount("sms_" + matcher.group(1), null, null, null);
            mFastRegs.put(smsText, user);
        }
        answer(callBack, OK, loginResponse(user));
    }

    /**
     * Issues a six-digit SMS password for the phone, sent through the SMS stand-in; asking again
     * replaces it, and a login uses it up.
     */
    public void getAskDynamicPass(SapiCallBack callBack, String phone) {
        if (!Utils.isValidPhone(phone)) {
            answer(callBack, FORMAT_ERROR, null);
            return;
        }
        String pass = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        mDynamicPasses.put(phone, pass);
        Sms.send(phone, pass);
        answer(callBack, OK, null);
    }

    /** This stand-in asks for no image codes, so it has no image for any id. */
    public void getVerifyImg(SapiCallBack callBack, String vcodeStr) {
        answer(callBack, FORMAT_ERROR, null);
    }

    public String getSocialBindUrl(SocialType type) {
        return socialPage(type, SOCIAL_DEVICE_USER, SOCIAL_AFTER_AUTH);
    }

    /** SSO: the social app already signed the user in and gave its token and user id. */
    public String getSocialBindUrl(SocialType type, String accessToken, String osuid) {
        return socialPage(type, osuid, SOCIAL_SSO_FINISH);
    }

    public String getSocialAfterAuthUrl() {
        return SOCIAL_AFTER_AUTH;
    }

    public String getSocialSSOFinishUrl() {
        return SOCIAL_SSO_FINISH;
    }

    /** No page binds a social account to an existing one here; the mark is never reached. */
    public String getSocialFinishBindUrl() {
        return SOCIAL_FINISH_BIND;
    }

    /**
     * Reads the social account's id from the end page's HTML, signs in the account that goes with
     * it (made on its first sign-in) and answers with its BDUSS.
     */
    public SocialResponse authResult(String html, SocialType type) {
        Matcher matcher = html == null ? null : SOCIAL_OSUID.matcher(html);
        if (type == SocialType.UNKNOWN || matcher == null || !matcher.find()) {
            return new SocialResponse(SOCIAL_UNKNOWN_ERROR, "no social sign-in result", null);
        }
        String social = type.name().toLowerCase(Locale.US) + "_" + Uri.decode(matcher.group(1));
        Account user = findBySocial(social);
        if (user == null) {
            user = addAccount(social, null, null, social);
        }
        return new SocialResponse(OK, null, startSession(user));
    }

    private String socialPage(SocialType type, String osuid, String end) {
        String html = "<html><body><p>" + type.getName() + "</p><p id=\"sapi_social_osuid\">"
                + Uri.encode(osuid) + "</p></body></html>";
        return SOCIAL_PAGE + Uri.encode(html) + end;
    }

    private Account findByName(String name) {
        for (Account account : mAccounts) {
            if (name.equals(account.username)) {
                return account;
            }
        }
        return null;
    }

    private Account findByPhone(String phone) {
        for (Account account : mAccounts) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private Account findBySocial(String social) {
        for (Account account : mAccounts) {
            if (social.equals(account.social)) {
                return account;
            }
        }
        return null;
    }

    private Account addAccount(String username, String phone, String password, String social) {
        Account account = new Account();
        account.uid = mNextUid++;
        account.username = username;
        account.phone = phone;
        account.password = password;
        account.social = social;
        mAccounts.add(account);
        return account;
    }

    private LoginResponse loginResponse(Account account) {
        LoginResponse response = new LoginResponse();
        response.mBduss = startSession(account);
        return response;
    }

    private String startSession(Account account) {
        String text = account.uid + "|" + UUID.randomUUID().toString().replace("-", "") + "|"
                + account.name();
        String bduss = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(text.getBytes(StandardCharsets.UTF_8));
        BDAccountManager.getInstance().startSession(bduss);
        return bduss;
    }

    private void answer(final SapiCallBack callBack, final int code, final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onEvent(code, obj);
            }
        });
    }
}
