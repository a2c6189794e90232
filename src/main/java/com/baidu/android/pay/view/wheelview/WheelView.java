package com.baidu.android.pay.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the current item sits in the middle row between two lines, with the
 * neighbours above and below it. Dragging up or down turns the wheel one item per row height.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final float TEXT_SIZE_SP = 18;

    private ArrayWheelAdapter<?> mAdapter;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private int mItemHeight;
    private float mLastY;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        mItemPaint.setTextSize(textSize);
        mItemPaint.setTextAlign(Paint.Align.CENTER);
        mItemPaint.setColor(Color.GRAY);
        mCurrentPaint.setTextSize(textSize);
        mCurrentPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentPaint.setColor(Color.BLACK);
        mLinePaint.setColor(Color.LTGRAY);
        mItemHeight = (int) (textSize * 2);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        if (mAdapter != null && mAdapter.getItemsCount() > 0 && mCurrentItem >= mAdapter.getItemsCount()) {
            setCurrentItem(mAdapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves the wheel to the item, kept within the adapter's items, and tells the changing
     * listeners when that is another item.
     */
    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getItemsCount(); i++) {
                width = Math.max(width, (int) mCurrentPaint.measureText(String.valueOf(mAdapter.getItem(i))));
            }
        }
        width += mItemHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerTop = (getHeight() - mItemHeight) / 2;
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
        if (mAdapter == null) {
            return;
        }
        float x = getWidth() / 2f;
        // Baseline of the middle row: its text is centred between the two lines.
        float baseline = centerTop + (mItemHeight - mCurrentPaint.ascent() - mCurrentPaint.descent()) / 2;
        int half = mVisibleItems / 2;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index >= 0 && index < mAdapter.getItemsCount()) {
                canvas.drawText(String.valueOf(mAdapter.getItem(index)), x, baseline + i * mItemHeight,
                        i == 0 ? mCurrentPaint : mItemPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging up by one row height shows the next item.
            int steps = (int) ((mLastY - event.getY()) / mItemHeight);
            if (steps != 0) {
                setCurrentItem(mCurrentItem + steps);
                mLastY -= steps * mItemHeight;
            }
            break;
        default:
            break;
        }
        return true;
    }
}
