/*
 * Converts between dp, sp and raw pixels and measures text line height. Each conversion adds 0.5
 * before the int cast, so non-negative results round to the nearest integer. dip2px reads density
 * from the Context resources, while the others read DisplayInfo.getInstance(activity).
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;

public class DisplayUtil2 {

    public static int getTextHeight(float size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative, so descent minus top is the full height, rounded up.
        return (int) Math.ceil(fm.descent - fm.top);
    }


    public static  int dip2px(float dipValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 10dp at density 1.5 gives 15.5, which the cast truncates to 15.
        return (int)(dipValue * scale + 0.5f);
    }


    public static  int px2dip(float pxValue, Activity activity) {
        final float scale = DisplayInfo.getInstance(activity).density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static  int sp2px(float spValue, Activity activity) {
        final float fontScale = DisplayInfo.getInstance(activity).fontScale;
        return (int) (spValue * fontScale + 0.5f);
    }


    public static  int px2sp(float pxValue, Activity activity) {
        final float fontScale = DisplayInfo.getInstance(activity).fontScale;
        return (int) (pxValue / fontScale + 0.5f);
    }

}
