package com.baidu.android.pay.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Looks up the SDK's resources by name in the host application's package, so the code needs no
 * compiled R class. An unknown name gives the id 0.
 */
public final class Res {

    private Res() {}

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int id(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int string(Context context, String name) {
        return getId(context, name, "string");
    }

    public static String getString(Context context, String name) {
        return context.getString(string(context, name));
    }

    public static int drawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(drawable(context, name));
    }

    public static int color(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(color(context, name));
    }

    public static int dimen(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static float getDimension(Context context, String name) {
        return context.getResources().getDimension(dimen(context, name));
    }

    public static int style(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int anim(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static Animation getAnimation(Context context, String name) {
        return AnimationUtils.loadAnimation(context, anim(context, name));
    }

    public static int array(Context context, String name) {
        return getId(context, name, "array");
    }

    public static String[] getStringArray(Context context, String name) {
        return context.getResources().getStringArray(array(context, name));
    }

    public static int xml(Context context, String name) {
        return getId(context, name, "xml");
    }
}
