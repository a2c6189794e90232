package com.pelsanex.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PayStringUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

import org.json.JSONException;

/**
 * 交易统计：记录交易（支付或充值）开始的时间，并上报交易信息 TransInfo。
 */
public class UserActivityReporter {

    private static final String TRANS_FLAG_FILE = "trans_flag";
    private static final String TRANS_BEGIN_KEY = "trans_begtime";
    private static final String CHARGE_BEGIN_KEY = "charge_begtime";

    /**
     * 记录支付交易开始时间
     */
    public static void saveTransFlag(Context context) {
        saveFlag(context, TRANS_BEGIN_KEY);
    }

    public static String readTransFlag(Context context) {
        return readFlag(context, TRANS_BEGIN_KEY);
    }

    /**
     * 记录充值交易开始时间
     */
    public static void saveChargeTransFlag(Context context) {
        saveFlag(context, CHARGE_BEGIN_KEY);
    }

    public static String readChargeTransFlag(Context context) {
        return readFlag(context, CHARGE_BEGIN_KEY);
    }

    private static void saveFlag(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                TRANS_FLAG_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(key, PayStringUtils.getCurrentTimeString());
        editor.commit();
    }

    private static String readFlag(Context context, String key) {
        return context.getSharedPreferences(TRANS_FLAG_FILE, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /**
     * 上报交易信息（msgtype 3），在后台线程中发送
     */
    public static void reportTransInfo(Context context, final TransInfo transInfo) {
        transInfo.msgtype = BaseInfo.MSGTYPE_TRANS;
        transInfo.terminalid = ToolUtils.getDeviceKey(context);
        transInfo.transtime = PayStringUtils.getCurrentTimeString();
        transInfo.cltversion = "2.3.1";
        transInfo.imsi = ToolUtils.getImsi(context);
        transInfo.nettype = ToolUtils.getNetworkType(context);
        new Thread() {
            @Override
            public void run() {
                // 与 StatisticsReporter 上报 AppInfo 的地址和方式相同
                try {
                    new StatisticsReporter().postHardInfoJson(transInfo.getJSONObject(), "TRANSINFO");
                } catch (JSONException e) {
                    Logger.e(e.toString());
                }
            }
        }.start();
    }
}
