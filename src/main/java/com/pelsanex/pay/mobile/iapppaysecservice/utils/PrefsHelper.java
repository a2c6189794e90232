/*
 * Wraps one SharedPreferences file with typed getters and setters, and each write commits at once.
 * putEncrypted and getEncrypted pass both the key and the value through the native local-key
 * routines, using the sequence from InitKeyTool. When the sequence is -1 or the native call
 * returns nothing, the text is used unchanged. The stored entry's name therefore depends on the
 * sequence in effect when it was written.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class PrefsHelper {
    public static final float DEFAULT_FLOAT = 0;
    public static final int DEFAULT_INT = 0;
    public static final boolean DEFAULT_BOOL = false;
    public static final String DEFAULT_PREFS_NAME = "pay_default";
    public static final String TMP_KEY_PREFS_NAME = "pay_tmpkeyfile";
    public static final String FEE_PREFS_NAME = "pay_feefile";
    public static final String CHILD_PREFS_NAME = "child_file";
    public static final String WARES_INFO_PREFS = "waresinfo";
    public static final String ENCODED_WARES_INFO_PREFS = "encode_waresinfo";
    public static final String ACTIVITY_LIST_PREFS = "activitylist";



    /**
     * Created once from preferences and reused, so each commit also writes any pending edits made
     * through it.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Leaves preferences and editor null, so setPreferences must run before any get or put, or
     * those calls throw NullPointerException.
     */
    public PrefsHelper() {
    }

    public PrefsHelper(SharedPreferences preferences) {
        this.preferences = preferences;
        editor = preferences.edit();
    }

    private Context mContext;

    public PrefsHelper(Context context) {
        openDefaultPreferences(context);
    }

    private void openDefaultPreferences(Context context) {
        this.mContext = context;
        preferences = context.getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public PrefsHelper(Context context, String asName) {
        this.mContext = context;
        preferences = context.getSharedPreferences(asName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public final void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        editor = preferences.edit();
    }

    public void put(String ksKey, boolean abValue) {
        editor.putBoolean(ksKey, abValue);
        editor.commit();
    }

    public boolean getBoolean(String ksKey, boolean abDefaultValue) {
        return preferences.getBoolean(ksKey, abDefaultValue);
    }

    public void put(String ksKey, int anValue) {
        editor.putInt(ksKey, anValue);
        editor.commit();
    }

    public int getInt(String ksKey, int anDefaultValue) {
        return preferences.getInt(ksKey, anDefaultValue);
    }

    public void put(String ksKey, String ksValue) {
        editor.putString(ksKey, ksValue);
        editor.commit();
    }

    /**
     * 插入多条数据
     */
    public void putAll(Map<String, String> data) {
        // Every entry goes into one commit, so the whole batch is written together.
        for (Map.Entry<String, String> info : data.entrySet()) {
            String ksKey = info.getKey();
            String ksValue = info.getValue();
            editor.putString(ksKey, ksValue);
        }
        editor.commit();
    }

    /**
     * The value goes through encryptKey as well, and getEncrypted reverses that with decryptValue.
     */
    public void putEncrypted(String ksKey, String ksValue) {
        String key = encryptKey(ksKey);
        String value = encryptKey(ksValue);
        editor.putString(key, value);
        editor.commit();
    }



    public String getString(String ksKey, String ksDefaultValue) {
        return preferences.getString(ksKey, ksDefaultValue);
    }

    /**
     * 取加密的串
     */
    public String getEncrypted(String ksKey, String ksDefaultValue) {

        String key = encryptKey(ksKey);
        String str = "";
        try {
            // If the stored entry is not a string, getString throws ClassCastException; the catch
            // leaves str empty, so the default is returned.
            str = preferences.getString(key, "");
        } catch (Exception e) {
        }
        if (StringUtils.isEmpty(str)) {
            return ksDefaultValue;
        } else {
            // A decryption that yields nothing leaves the stored text as it is, and only an empty
            // final result falls back to the default.
            if (preferences.contains(key)) {
                str = decryptValue(str);
            }
            if (TextUtils.isEmpty(str)) {
                str = ksDefaultValue;
            }
        }
        return str;
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public void clear() {
        editor.clear();
        editor.commit();
    }

    /**
     * abDisguise must match how the entry was written: true for putEncrypted entries and false for
     * plain puts.
     */
    public void remove(String ksKey, boolean abDisguise) {
        String key;
        if (abDisguise) {
            key = encryptKey(ksKey);
        } else {
            key = ksKey;
        }
        editor.remove(key);
        editor.commit();
    }

    /**
     * Falls back to the plain text when there is no sequence or the native result is empty, so an
     * empty native result never becomes the key.
     */
    private String encryptKey(String asKey) {
        // 获取本地密钥序号
        int idx = InitKeyTool.getKeySeq(mContext);
        if (idx != -1) {
            String param = DesProxy.encryptLocParam(asKey, idx);
            if (StringUtils.isEmpty(param)) {
                return asKey;
            } else {
                return param;
            }
        } else {
            return asKey;
        }
    }


    /**
     * Mirrors encryptKey through decryptLocParam; a value that cannot be decrypted is returned
     * unchanged rather than as null.
     */
    private String decryptValue(String asKey) {
        // 获取本地密钥序号
        int idx = InitKeyTool.getKeySeq(mContext);
        if (idx != -1) {
            String param = DesProxy.decryptLocParam(asKey, idx);
            if (StringUtils.isEmpty(param)) {
                return asKey;
            } else {
                return param;
            }
        } else {
            return asKey;
        }
    }
}
