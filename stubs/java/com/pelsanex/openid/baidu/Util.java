/*
 * Stand-in for the OAuth sign-in client's helpers for the stored account: ToolUtils already does
 * this work, so it hands on to it.
 */
package com.pelsanex.openid.baidu;

import android.content.Context;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

public class Util {

    public static boolean hasSDcard() {
        return ToolUtils.hasSDcard();
    }

    public static void cleanAccountFromSDCard() {
        ToolUtils.cleanAccountFromSDCard();
    }

    public static void cleanAccountFromCache(Context context) {
        ToolUtils.cleanAccountFromCache(context);
    }
}
