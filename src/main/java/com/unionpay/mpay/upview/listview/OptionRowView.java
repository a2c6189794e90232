/*
 * Lays out one option row: a single-line title on the left and, when an icon or accessory image is
 * given, a horizontal group of images pinned to the right. The constructor builds all children.
 * Later calls change only the title text and the icon's tag and click listener, and the icon calls
 * do nothing when no icon was given.
 */
package com.unionpay.mpay.upview.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class OptionRowView extends RelativeLayout {

    private Context context;
    private TextView titleView;
    private ImageView iconView;

    /**
     * drawable is the row background, drawable1 the clickable icon and drawable2 an image placed
     * before it; any of them may be null.
     */
    public OptionRowView(Context context, Drawable drawable, Drawable drawable1, Drawable drawable2) {
        super(context);
        LinearLayout linearlayout = null;
        this.context = null;
        titleView = null;
        iconView = null;
        this.context = context;
        if (drawable != null)
            setBackgroundDrawable(drawable);
        int i = com.unionpay.mpay.global.Dimens.padding;
        setPadding(i, i, i, i);
        // The right-hand group is built only when there is an image to put in it, and the title's
        // layout checks for it below.
        if(drawable1 != null || drawable2 != null)
        {
            linearlayout = new LinearLayout(context);
            // Gravity 16 centers the images vertically, and orientation 0 lays them out
            // horizontally.
            linearlayout.setGravity(16);
            linearlayout.setOrientation(0);
            // The group needs an id so the title can be placed to its left; its hashCode serves as
            // that id.
            linearlayout.setId(linearlayout.hashCode());
            if (drawable2 != null)
            {
                ImageView imageview = new ImageView(context);
                imageview.setId(imageview.hashCode());
                imageview.setBackgroundDrawable(drawable2);
                linearlayout.addView(imageview);
            }
            // Only the icon is kept in a field, so only it can later receive a tag and a click
            // listener.
            if (drawable1 != null)
            {
                iconView = new ImageView(this.context);
                iconView.setBackgroundDrawable(drawable1);
                int j = com.unionpay.mpay.global.Dimens.iconSize;
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(j, j);
                layoutparams.leftMargin = com.unionpay.mpay.global.Dimens.margin;
                linearlayout.addView(iconView, layoutparams);
            }
            RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(-2, com.unionpay.mpay.global.Dimens.itemHeight);
            // Rules 11 and 15 pin the group to the right edge and center it vertically (-1 means
            // true).
            layoutparams1.addRule(11, -1);
            layoutparams1.addRule(15, -1);
            layoutparams1.rightMargin = com.unionpay.mpay.global.Dimens.padding;
            addView(linearlayout, layoutparams1);
        }
        android.widget.RelativeLayout.LayoutParams layoutparams3 = new android.widget.RelativeLayout.LayoutParams(-2, com.unionpay.mpay.global.Dimens.itemHeight);
        // Rule 9 aligns the title to the left edge, and rule 0 ends it left of the image group so
        // long text does not run under the images.
        layoutparams3.addRule(9, -1);
        if (linearlayout != null)
            layoutparams3.addRule(0, linearlayout.getId());
        layoutparams3.addRule(15, -1);
        layoutparams3.rightMargin = layoutparams3.leftMargin = com.unionpay.mpay.global.Dimens.margin;
        titleView = new TextView(context);
        titleView.setTextSize(20F);
        // Long titles lose their middle and keep both ends visible.
        titleView.setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE);
        titleView.setGravity(16);
        titleView.setSingleLine();
        addView(titleView, layoutparams3);
    }

    /**
     * OptionRowClickListener reads this tag; without an icon, nothing is set.
     */
    public final void setIconTag(int i) {
        if (iconView != null)
            iconView.setTag(Integer.valueOf(i));
    }

    public final void setIconClickListener(android.view.View.OnClickListener onclicklistener) {
        if (iconView != null)
            iconView.setOnClickListener(onclicklistener);
    }

    public final void setTitle(String s) {
        if (titleView != null)
            titleView.setText(s);
    }
}
