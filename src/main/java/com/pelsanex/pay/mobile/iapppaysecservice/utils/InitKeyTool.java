/*
 * Static helpers over InitKeyStore: they check the stored key sequence against the native key
 * range, read the sequence, and wipe key data together with the related preference files.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class InitKeyTool {
    private static final String APP_PACKAGE = "com.pelsanex.pay.mobile.appchinapayclient";


    public static final String KEY_FILE_NAME = "initkeyfile";

    /**
     * 判断keyseq是否合法
     *
     * @return true：合法；false:否
     */
    public static boolean isLegalKeySeq(Context context) {
        // Returns false when the sequence is -1 or falls outside the inclusive range, and also
        // when getKeyRange returns null, because kr.getMax() then throws and is caught. For
        // example, seq 5 with range "1|10" is legal, while 11 is not.
        boolean ret = false;
        int seq = InitKeyStore.getInstance().getKeySeq();
        if (seq != -1) {
            try {
                DesProxy.KeyRange kr = DesProxy.getKeyRange();
                int max = kr.getMax();
                int min = kr.getMin();

                if ((seq >= min) && (seq <= max)) {
                    ret = true;
                }
            } catch (Exception e) {
                Logger.error("InitKeyTool", "isLelagalKeySeq()", e.toString());
            }
        }
        return ret;
    }


    public static int getKeySeq(Context context) {
        return InitKeyStore.getInstance().getKeySeq();
    }


    /**
     * 清除所有缓存数据
     */
    public static void clearKeyData(Context context) {
        // Runs in this order: memory is reset first, then the stored copies are deleted, then the
        // default, temporary-key and help preference files are emptied, each with a synchronous
        // commit.
        InitKeyStore.getInstance().init();
        InitKeyStore.getInstance().clean(context);
        SharedPreferences sp = context.getSharedPreferences(
                PrefsHelper.DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
        edit = context.getSharedPreferences(PrefsHelper.TMP_KEY_PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
        // 重置缓存的help信息
        edit = context.getSharedPreferences(
                StorageKeys.HELP_INFO_PREFS, Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
    }


}
