/*
 * Holds shared constant values: a service endpoint, module names, timeouts, a header name, file
 * and folder names and a retry limit, plus one mutable flag. Every field except isLandscape is
 * final, so that flag is the only state here that can change while the process runs.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

public class Constants2 {
    public static final String SDK_VERSION = "2.3.1";
    public static final String URL = "http://paygateway.example:5988/";
    public static final String key = "abcdefghijklmnopqrstuvwx";
    /**
     * Starts false and can be reassigned by any code in the process; every reader sees the same
     * single value.
     */
    public static boolean isLandscape = false;
    public static final String ACCOUNT_MODULE = "account";
    public static final String PASSPORT_MODULE = "passport";
    public static final String CHARGE_MODULE = "charge";
    public static final String ENTRY_MODULE = "entry";
    public static final String SMSPAY_MODULE = "smspay";

    public static final int CONNECT_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 30000;
    public static final String BODY_SIGN_HEADER = "Body-Sign";
    public static final String PLATFORM_NAME = "iapppay";
    public static final String ACID_KEY = "acid";
    public static final String SDK_NAME = "SDK";
    /**
     * A relative path with no leading slash, so it can be appended straight onto URL, which
     * already ends in a slash.
     */
    public static final String NOTIFY_CALLBACK_PATH = "qryConfig/payment/notifyCallBackUrl";

    public static final String BUILD_INFO_FILE = "build_info_file";

    public static final int MAX_RETRY = 100;

    public static final String BAIDU_INFO_FILE = "baidu_info";
    public static final String PLATFORMID_FOLDER = ".baidu_ebpay";
}
