package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.drawable;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Background of the code-built dialog buttons: white with a #DDDDDD border, blue (#20A3FF, the
 * title line's colour) while pressed or focused.
 */
public class ButtonBackground {

    public static Drawable getBackground(Activity context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                ButtonDrawables.blueSquareBorder(context));
        drawable.addState(new int[]{android.R.attr.state_focused},
                ButtonDrawables.blueSquareBorder(context));
        drawable.addState(new int[]{}, ButtonDrawables.whiteSquareBorder(context));
        return drawable;
    }
}
