package com.baidu.android.pay.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, such as the lines of an order table. In portrait each child
 * takes a row of its own; in landscape the children follow each other from left to right and wrap
 * to a new row when the width is used up. With expandH set, a child that has a row to itself is
 * stretched to the full width.
 */
public class FlowLayout extends ViewGroup {

    private boolean mExpandH;
    private boolean mLandscape;

    public FlowLayout(Context context) {
        super(context);
        init();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setExpandH(boolean expandH) {
        mExpandH = expandH;
        requestLayout();
    }

    public void setLandsacpe(boolean landscape) {
        mLandscape = landscape;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = (mExpandH && !mLandscape)
                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        int height = placeChildren(width, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the rows; lays the children out when layout is true.
     *
     * @return the height of all rows
     */
    private int placeChildren(int width, boolean layout) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && (!mLandscape || x + w > width)) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            if (layout) {
                int left = getPaddingLeft() + x;
                int top = getPaddingTop() + y;
                child.layout(left, top, left + w, top + h);
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight;
    }
}
