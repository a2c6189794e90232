// Stand-in for the UnionPay payment plugin's image store (com.unionpay.mpay.resource.ResourceManager):
// each image number the option rows ask for is a plain solid shape in its own colour.
package com.unionpay.mpay.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ResourceManager {

    private static ResourceManager instance;

    public static synchronized ResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    /** 1011 the row's arrow (grey), 1016 the remove icon (red circle), 1031 the header icon (blue); null for others. */
    public Drawable getDrawable(int id) {
        GradientDrawable drawable = new GradientDrawable();
        switch (id) {
        case 1011:
            drawable.setColor(0xff9e9e9e);
            break;
        case 1016:
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(0xffd32f2f);
            break;
        case 1031:
            drawable.setColor(0xff1976d2);
            break;
        default:
            return null;
        }
        drawable.setSize(com.unionpay.mpay.global.Dimens.iconSize, com.unionpay.mpay.global.Dimens.iconSize);
        return drawable;
    }

    public Drawable getDrawable(int id, int width, int height) {
        Drawable drawable = getDrawable(id);
        if (drawable != null) {
            ((GradientDrawable) drawable).setSize(width, height);
        }
        return drawable;
    }
}
