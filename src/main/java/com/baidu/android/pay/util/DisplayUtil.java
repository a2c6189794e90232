package com.baidu.android.pay.util;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * Converts density-independent pixels to pixels, rounded.
     */
    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
