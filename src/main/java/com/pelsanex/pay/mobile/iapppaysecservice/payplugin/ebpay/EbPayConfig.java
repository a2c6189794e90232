/*
 * Static settings for the wallet SDK payment plugin: a switch that always returns true, plus the
 * app ID and signing key.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.ebpay;

public class EbPayConfig {

    /**
     * 是否启动翼支付sdk支付
     */
    public static boolean isSdkEnabled() {
        return true;
    }

    /**
     * 翼支付开发者后台分配的ID
     */
    public static final String APP_ID = "YOUR_APP_ID";

    /**
     * 秘钥：用于计算sign值，与APPID对应
     */
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

}
