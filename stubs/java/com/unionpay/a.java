// Stand-in for the UnionPay payment plugin's entry (com.unionpay.a): starts the plugin's pay screen
// for an order; the screen's answer comes back to the activity in onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class a {

    static final int REQUEST_PAY = 10;

    /** tn is the order number, mode "00" production or "01" test. */
    public static void a(Activity activity, Class<?> payActivity, String tn, String mode, String reserved) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }
}
