// Stand-in for the UnionPay payment plugin's sizes (com.unionpay.mpay.global.Dimens): the pixel
// sizes its option rows use, from dp at the screen's density.
package com.unionpay.mpay.global;

import android.content.res.Resources;

public class Dimens {

    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    public static int imageSize = px(24);
    public static int itemHeight = px(48);
    public static int headerHeight = px(56);
    public static int padding = px(8);
    public static int iconSize = px(24);
    public static int margin = px(8);

    private static int px(int dp) {
        return Math.round(dp * density);
    }
}
