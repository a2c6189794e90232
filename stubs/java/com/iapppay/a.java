// Stand-in for the payment maker's statistics entry (com.iapppay.a), whose server can't be had:
// it records the signed-in user id it is given, in memory and in the log.
package com.iapppay;

import android.util.Log;

public class a {

    private static String userId;

    /** The user who signed in. */
    public static synchronized void bh(String uid) {
        userId = uid;
        Log.i("iapppay", "user " + uid);
    }

    /** The user id last given, or null. */
    public static synchronized String userId() {
        return userId;
    }
}
