/*
 * Builds the full parameter list for an outgoing request described by a RequestInfo. decodeUrl
 * copies the caller's parameters into mRequestParams. When the request's auth level is above zero,
 * it then appends fixed protocol fields, device identifiers, a user-agent string, an encrypted
 * session cookie, an optional compression flag and, last, an optional MD5 signature over
 * everything appended before it. Device identifiers come from the telephony and Wi-Fi services.
 * When no usable IMEI exists, a generated substitute is saved in preferences so later calls reuse
 * it.
 */
package com.baidu.android.pay.cache.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.cache.CacheConstants;
import com.baidu.android.pay.cache.IUrlTranslator;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PreferencesManager;
import com.baidu.android.pay.util.codec.MD5;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UrlTranslatorImpl implements CacheConstants, IUrlTranslator {

    private static final String SDK_VERSION = "sdk1.0";
    private static final String PARAM_COOKIE = "atbc";
    private static final String PARAM_MAC = "mac";
    private static final String PARAM_IMEI = "imei";
    private static final String PARAM_IMSI = "imsi";
    private static final String PARAM_UA = "ua";
    private static final String PARAM_NEED_COMPRESS = "needCompress";
    private static final String PARAM_VERSION = "v";
    private static final String PARAM_FROM = "from";
    private static final String PARAM_API_KEY = "api_key";
    private static final String PARAM_API_SIG = "sign";
    private static final String PARAM__IE = "_ie";
    private static final String PARAM_FORMAT = "fromat";

    @Override
    public void decodeUrl(Context context, RequestInfo info) {
        appendUriParameter(context, info);
    }

    /**
     * mRequestParams is created only when null, so entries already in it are kept and the new ones
     * go after them; calling decodeUrl twice on the same RequestInfo appends the caller parameters
     * and auth fields a second time.
     */
    private static void appendUriParameter(Context context, RequestInfo info) {
        if (info.mRequestParams == null) {
            info.mRequestParams = new ArrayList<NameValuePair>();
        }
        if (info.mParams != null) {
            info.mRequestParams.addAll(info.mParams);
        }
        // An auth level of zero or below sends only the caller's parameters, with no device
        // fields, cookie or signature.
        if (info.mAuthLevel > 0) {
            appendCertification(context, info, info.mRequestParams);
        }
    }

    private static void appendCertification(Context context, RequestInfo info, List<NameValuePair> params) {
        params.add(new BasicNameValuePair(PARAM_API_KEY, "1"));
        params.add(new BasicNameValuePair(PARAM_FROM, "JT"));
        params.add(new BasicNameValuePair(PARAM_FORMAT, "JSON"));
        params.add(new BasicNameValuePair(PARAM__IE, "utf-8"));
        params.add(new BasicNameValuePair(PARAM_VERSION, "5"));
        params.add(new BasicNameValuePair(PARAM_IMEI, getImei(context)));
        params.add(new BasicNameValuePair(PARAM_IMSI, getImsi(context)));
        params.add(new BasicNameValuePair(PARAM_MAC, getMacAddress(context)));
        params.add(new BasicNameValuePair(PARAM_UA, getUA(context)));
        // A "key" parameter is added only when a cookie exists and no parameter named "key" is
        // present yet, so a caller-supplied key is kept instead of the SafePay value.
        boolean hasKey = false;
        String cookie = getCookie(context);
        if (!TextUtils.isEmpty(cookie)) {
            String key = SafePay.getInstance().getpw();
            for (NameValuePair nameValuePair : params) {
                if ("key".equals(nameValuePair.getName())) {
                    hasKey = true;
                    break;
                }
            }
            if (hasKey == false) {
                params.add(new BasicNameValuePair("key", key));
            }
            // The cookie is sent only in encrypted form; with no cookie, the atbc field is still
            // sent, but empty, so the parameter names are the same either way.
            String encrypy_cookie = SafePay.getInstance().encrypt(cookie);
            params.add(new BasicNameValuePair(PARAM_COOKIE, encrypy_cookie));
        } else {
            params.add(new BasicNameValuePair(PARAM_COOKIE, ""));
        }
        if (info != null && info.mCompress) {
            params.add(new BasicNameValuePair(PARAM_NEED_COMPRESS, "1"));
        }
        // Signing stays the final step: genAPIsig covers every parameter added so far, including
        // caller parameters and the cookie, and anything appended after it would not be covered by
        // the signature.
        if (info != null && info.mSign) {
            params.add(new BasicNameValuePair(PARAM_API_SIG, genAPIsig(params)));
        }

    }

    /**
     * Builds "BDUSS=<token>" for token type 0 or "access_token=<token>" for type 1; other types
     * add no prefix. A non-empty bfb token is appended as ";token=<value>", so for other token
     * types the result starts with ';'. The result is empty when neither applies.
     */
    private static String getCookie(Context context) {
        StringBuffer cookie = new StringBuffer();
        Account account = Account.getInstance(context);
        if (account.getTokenType() == 0) {
            cookie.append("BDUSS=" + account.getTokenValue());
        } else if (account.getTokenType() == 1) {
            cookie.append("access_token=" + account.getTokenValue());
        }
        if (!TextUtils.isEmpty(Account.getInstance(context).getBfbToken())) {
            cookie.append(";token=" + Account.getInstance(context).getBfbToken());
        }
        return cookie.toString();
    }

    /**
     * Returns underscore-joined fields: SDK tag, screen width, screen height, model-device, SDK
     * level, release, app versionName and versionCode, e.g.
     * "sdk1.0_720_1280_Nexus-5-hammerhead_19_4.4_2.1_21". If the package lookup throws, the two
     * version fields stay empty.
     */
    private static String getUA(Context context) {

        String vn = "";
        String vc = "";
        try {

            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    vn = pi.versionName;
                    vc = "" + pi.versionCode;
                }
            }
        } catch (Exception e) {
            if (null == vn)
                vn = "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return SDK_VERSION + "_" + dm.widthPixels + "_" + dm.heightPixels + "_"
                + (android.os.Build.MODEL + "-" + android.os.Build.DEVICE).replace(' ', '-').replace('_', '-')
                + "_" + android.os.Build.VERSION.SDK
                + "_" + android.os.Build.VERSION.RELEASE + "_" + vn + "_" + vc;
    }

    /**
     * Returns the subscriber ID, or an empty string when the telephony service is missing or
     * reports no ID.
     */
    private static String getImsi(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (manager != null) {
            String imsi = manager.getSubscriberId();
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        }

        return "";

    }

    /**
     * Returns the Wi-Fi MAC address, or an empty string when the Wi-Fi service is unavailable or
     * any exception is thrown, for example when getConnectionInfo returns null.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            } else {
                WifiInfo info = wifi.getConnectionInfo();
                return info.getMacAddress();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Each parameter becomes an unencoded "name=value" string; getSign sorts these strings and
     * hashes them.
     */
    private static String genAPIsig(List<NameValuePair> params) {
        List<String> strings = new ArrayList<String>();
        for (NameValuePair p : params) {
            strings.add(p.getName() + "=" + p.getValue());
        }
        return getSign(strings);
    }

    /**
     * Sorts the pairs by their whole "name=value" string, joins each one followed by '&', appends
     * "key=" plus the key, then URL-encodes the MD5 hex of the result. Example: "v=5" and
     * "from=JT" become "from=JT&v=5&key=" followed by the key.
     */
    private static String getSign(List<String> list) {
        Collections.sort(list, new StringComparator());

        StringBuffer sb = new StringBuffer();
        for (String s : list) {
            sb.append(s);
            sb.append("&");
        }
        String key = "";
        sb.append("key=");
        sb.append(key);
        return URLEncoder.encode(MD5.md5Hex(sb.toString()));
    }

    /**
     * Plain String.compareTo, so the order is case-sensitive by UTF-16 code unit, and uppercase
     * names sort before lowercase ones.
     */
    private static class StringComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {

            return lhs.compareTo(rhs);
        }
    }

    /**
     * 获取手机的imeiCode
     */
    public static final String getImei(final Context con) {
        String imei;
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == mTelephonyMgr) {
            imei = makeImei(con);
        } else {
            imei = mTelephonyMgr.getDeviceId();

            // A null ID or one shorter than two characters is replaced; a longer ID is scanned for
            // any character that differs from the first.
            if (null == imei || imei.length() < 2) {
                imei = makeImei(con);
            } else {
                // For "000000000000000" the loop runs to the end with i == 15, so the generated ID
                // is returned instead.
                int i = 1;
                int count = imei.length();
                char c = imei.charAt(0);
                for (; i < count; i++) {
                    if (c != imei.charAt(i)) {
                        break;
                    }
                }
                if (i >= count) // 若所有字符都相同，则视为无效设备号
                    imei = makeImei(con);
            }
        }
        return imei;
    }

    /**
     * 如果偏好设置中已保存imei则读取，否则按规则生成并保存
     *
     * @param con
     *            上下文
     * @return string imei
     */
    private static final String makeImei(final Context con) {
        // A saved value skips generation, so the generated ID stays the same across calls and
        // restarts once it is stored.
        String imei = PreferencesManager.getPreferencesManager(con).getString("imei");
        if (TextUtils.isEmpty(imei)) {
            StringBuffer sb = new StringBuffer();
            sb.append("BAIDU");
            // The ID is "BAIDU", then the last six hex digits of the current time in reverse
            // order, then random decimal digits up to 15 characters; the Random is seeded with
            // that same time. Example: 5 + 6 = 11 characters, so 4 random digits are added.
            long tmpTime = System.currentTimeMillis();
            String ss = Long.toHexString(tmpTime);
            ss = ss.toUpperCase();
            int count = ss.length();
            Random rm = new Random(tmpTime);
            if (count < 7) {
                for (; count < 7; count++) {
                    ss += (char) ((rm.nextInt(10)) | 0x30);

                }
                rm = null;

            }
            int len = ss.length();
            for (int i = len - 1; i >= len - 6; i--) {
                sb.append((char) ss.charAt(i));
            }
            int length = sb.length();
            for (int i = length; i < 15; i++) {
                // nextInt(10) | 0x30 maps 0–9 onto the ASCII digits '0'–'9'.
                sb.append((char) ((rm.nextInt(10)) | 0x30));
            }
            // Stored so that the next makeImei call returns this value.
            PreferencesManager.getPreferencesManager(con).putString("imei", sb.toString());
            imei = sb.toString();
        }
        return imei;
    }
}
