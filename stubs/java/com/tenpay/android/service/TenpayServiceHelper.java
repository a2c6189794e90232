// Stand-in for the Tenpay payment app's helper (com.tenpay.android.service.TenpayServiceHelper):
// it tells whether the Tenpay service app is installed and asks the user to install it.
package com.tenpay.android.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

public class TenpayServiceHelper {

    private static final String PACKAGE = "com.tenpay.android.service";

    private final Context context;
    private boolean logEnabled = true;

    public TenpayServiceHelper(Context context) {
        this.context = context;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public boolean isTenpayServiceInstalled() {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (logEnabled) {
            Log.i("tenpay", "service installed: " + installed);
        }
        return installed;
    }

    public void installTenpayService() {
        if (logEnabled) {
            Log.i("tenpay", "asking to install " + PACKAGE);
        }
        Toast.makeText(context, "请先安装财付通服务", Toast.LENGTH_LONG).show();
    }
}
