/*
 * Draws a thin bar of six equal-width colored stripes side by side, in the order the color
 * resources are listed in init. onMeasure fixes the drawing width and height from the size the
 * parent offers. onDraw then splits that width evenly among the stripes, so it relies on onMeasure
 * having run first.
 */
package com.baidu.android.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.DisplayUtil;

/**
 * 颜色线形view
 */
public class ColorLineView extends View {

    private Paint mPaint;
    private int mDrawWidth;
    private int mDrawHeight;

    /**
     * Holds color resource ids, not color values; onDraw resolves each one through
     * Resources.getColor on every draw.
     */
    private int[] mColor = null;

    private static final int EXTRA_WIDTH_PX = 5;
    private static final float MAX_HEIGHT_DP = 5.0f;

    public ColorLineView(Context context) {
        super(context);
        init();
    }

    public ColorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mColor = new int[] { Res.color(getContext(), "ebpay_t_blue"),
                Res.color(getContext(), "ebpay_t_purple"), Res.color(getContext(), "ebpay_t_orange"),
                Res.color(getContext(), "ebpay_t_yellow"), Res.color(getContext(), "ebpay_t_green"),
                Res.color(getContext(), "ebpay_t_cyan") };
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This is integer division, and the five extra pixels added in onMeasure make it round up
        // instead of down. For an offered width of 1000, the drawing width becomes 1005, giving
        // 167 px stripes that cover 1002 px; 1000 / 6 would give 166 and leave a 4 px gap on the
        // right.
        int width = mDrawWidth / mColor.length;
        int color = Color.BLACK;
        int left = 0;
        int right = 0;
        Rect rect;
        for (int i = 0; i < mColor.length; i++) {
            left = i * width;
            right = left + width;
            rect = new Rect(left, 0, right, mDrawHeight);
            color = getContext().getResources().getColor(mColor[i]);
            mPaint.setColor(color);
            canvas.drawRect(rect, mPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽度填充
        mDrawWidth = MeasureSpec.getSize(widthMeasureSpec);
        mDrawWidth = mDrawWidth + EXTRA_WIDTH_PX;
        int dh = DisplayUtil.dip2px(getContext(), MAX_HEIGHT_DP);

        mDrawHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Height is the offered size capped at 5 dp in pixels. The spec mode is ignored, so a spec
        // of size 0 gives a zero-height bar.
        if (mDrawHeight > dh) {
            mDrawHeight = dh;
        }

        setMeasuredDimension(mDrawWidth, mDrawHeight);
    }
}
