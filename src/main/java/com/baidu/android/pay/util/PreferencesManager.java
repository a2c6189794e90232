package com.baidu.android.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wallet's settings on this device.
 */
public class PreferencesManager {

    private static final String PREFS_NAME = "ebpay_preferences";
    private static final String KEY_REPAIRED = "repaired";
    private static final String KEY_USER_NAME = "user_name";

    private static PreferencesManager sInstance;

    private final SharedPreferences mPrefs;

    private PreferencesManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getPreferencesManager(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesManager(context);
        }
        return sInstance;
    }

    /**
     * Whether the user has set a pay password, so that payments ask for it instead of an SMS
     * code.
     */
    public boolean isRepaired() {
        return mPrefs.getBoolean(KEY_REPAIRED, false);
    }

    public void setRepaired(boolean repaired) {
        mPrefs.edit().putBoolean(KEY_REPAIRED, repaired).commit();
    }

    /**
     * The wallet login name sent with card payments.
     */
    public String getUserName() {
        return getString(KEY_USER_NAME);
    }

    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }
}
