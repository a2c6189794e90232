// Stand-in for the game platform's SDK (com.duoku.platform.DkPlatform), a sign-in and payment
// platform that can't be had: init only keeps the context, and the udid is the device's ANDROID_ID.
package com.duoku.platform;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class DkPlatform {

    private static DkPlatform instance;
    private Context context;

    public static synchronized DkPlatform getInstance() {
        if (instance == null) {
            instance = new DkPlatform();
        }
        return instance;
    }

    public void DkInit(Context context, String appId, String appKey) {
        this.context = context.getApplicationContext();
        Log.i("DkPlatform", "init app " + appId);
    }

    /** The device id, or null before DkInit. */
    public String DkGetUdid() {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
