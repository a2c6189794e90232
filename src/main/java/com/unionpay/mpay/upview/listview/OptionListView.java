/*
 * Builds every option row at once with no recycling. populate creates an OptionAdapter, and
 * rebuild asks it for each row, adds the row with a shared layout, attaches an OptionClickListener
 * and picks a background by the row's position. The adapter and the click listeners read the
 * package-visible fields, so setIconDrawable must run before populate.
 */
package com.unionpay.mpay.upview.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.unionpay.mpay.utils.DrawableUtils;

import java.util.List;

public final class OptionListView extends LinearLayout {

    private static final int defaultRowHeight = com.unionpay.mpay.global.Dimens.itemHeight;
    /**
     * The same list object the owner's model holds, so removals there show up on the next rebuild.
     */
    List options = null;
    Context context = null;
    OnItemActionListener listener = null;
    /**
     * -1 means use defaultRowHeight; nothing here sets another value.
     */
    private int rowHeight = -1;
    private OptionAdapter adapter = null;
    Drawable rowBackground = null;
    Drawable iconDrawable = null;
    Drawable accessoryDrawable = null;

    public OptionListView(Context context, List options, OnItemActionListener listener) {
        super(context);
        this.context = context;
        this.options = options;
        this.listener = listener;
        setOrientation(1);
    }

    /**
     * Precondition: populate has run; before that, adapter is null.
     */
    public final void rebuild() {
        removeAllViews();
        int i = adapter.getCount();
        int j;
        if (rowHeight == -1)
            j = defaultRowHeight;
        else
            j = rowHeight;
        // Every row shares this one LayoutParams instance: full width and a fixed height.
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, j);
        for (int k = 0; k < i; k++) {
            // A null convertView makes each call build a new row.
            View view = adapter.getView(k, null, null);
            view.setOnClickListener(new OptionClickListener(this));
            addView(view, layoutparams);
            Drawable drawable;
            Drawable drawable1;
            // Rounded corners depend on the row's position in the list
            if (i == 1) {
                // A lone row gets the same rounded pair as the header. Otherwise the first, last
                // and middle rows each get their own corner argument; with 3 rows, k=0, k=2 and
                // k=1 take those three branches.
                drawable = DrawableUtils.roundedBackground(true);
                drawable1 = DrawableUtils.roundedBackground(false);
            } else if (k == 0) {
                drawable = DrawableUtils.cornerBackground(0xfff3f9fd, 3);
                drawable1 = DrawableUtils.cornerBackground(0xff3f9fdf, 3);
            } else if (k == i - 1) {
                drawable = DrawableUtils.cornerBackground(0xfff3f9fd, 12);
                drawable1 = DrawableUtils.cornerBackground(0xff3f9fdf, 12);
            } else {
                drawable = DrawableUtils.cornerBackground(0xfff3f9fd, 0);
                drawable1 = DrawableUtils.cornerBackground(0xff3f9fdf, 0);
            }
            // Set after addView, this replaces whatever background the row was built with.
            view.setBackgroundDrawable(DrawableUtils.stateBackground(drawable, drawable1));
        }

    }

    /**
     * Sets the row icon and clears the row background and the accessory image, so rows built
     * afterward show at most an icon on the right.
     */
    public final void setIconDrawable(Drawable drawable) {
        rowBackground = null;
        iconDrawable = drawable;
        accessoryDrawable = null;
    }

    public final void populate() {
        // Creates the adapter once and reuses it on later calls.
        if (adapter == null)
            adapter = new OptionAdapter(this);
        rebuild();
    }
}
