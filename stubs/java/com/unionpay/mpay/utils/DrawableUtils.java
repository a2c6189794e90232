// Stand-in for the UnionPay payment plugin's background helpers (com.unionpay.mpay.utils.DrawableUtils):
// solid row backgrounds with rounded corners and a pressed state.
package com.unionpay.mpay.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

    private static final int NORMAL = 0xfff3f9fd;
    private static final int PRESSED = 0xff3f9fdf;
    private static final float RADIUS = 8 * android.content.res.Resources.getSystem().getDisplayMetrics().density;

    /** Shows pressed while pressed, normal otherwise. */
    public static Drawable stateBackground(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /** A background rounded at all four corners, light when normal, blue when not. */
    public static Drawable roundedBackground(boolean normal) {
        return cornerBackground(normal ? NORMAL : PRESSED, 15);
    }

    /** A solid background in argb, rounded at the corners of cornerMask: 1 top left, 2 top right, 4 bottom right, 8 bottom left. */
    public static Drawable cornerBackground(int argb, int cornerMask) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(argb);
        float[] radii = new float[8];
        for (int corner = 0; corner < 4; corner++) {
            if ((cornerMask & (1 << corner)) != 0) {
                radii[2 * corner] = RADIUS;
                radii[2 * corner + 1] = RADIUS;
            }
        }
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
