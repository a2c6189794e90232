/*
 * Holds string names used as storage keys for user, configuration, help, payment-channel and
 * fast-pay entries. HELP_INFO_PREFS is instead a preferences file name, the one that
 * InitKeyTool.clearKeyData empties. Changing any value leaves data stored under the old name
 * unread.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

public class StorageKeys {
    public static final String ALI_RSA_PRIVATE = "ali_rsa_private";
    public static final String ALI_PUBLIC = "ali_alipay_public";
    public static final String LOCAL_CACHE_FLAG = "local_cache_flag";
    public static final String USER_ID = "user_id";
    public static final String USER_PHONE = "user_phone";
    public static final String CFG_VERSION = "CfgVersion";
    public static final String HELP_VERSION = "help_version";
    public static final String HELP_INFO_PREFS = "HelpInfo";
    public static final String USER_DC = "user_dc";
    public static final String SMS_CFG_VERSION = "SMSCfgVersion";

    // 支付通道信息
    public static final String UNICOM_PAY = "huajian_unicom_pay";
    public static final String TELECOM_PAY = "huajian_telecom_pay";
    public static final String PAY_HUB_TIPS = "pay_hub_tips";

    public static final String FAST_PAY_KEY = "fast_pay_key";
    public static final String FAST_PAY_URL = "fast_pay_url";
    public static final String FAST_PAY_CPID = "fast_pay_cpid";
}
