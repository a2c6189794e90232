package com.baidu.android.pay.view.wheelview;

/**
 * The items of a WheelView, from an array; each is shown by its toString().
 */
public class ArrayWheelAdapter<T> {

    private T[] mItems;

    public ArrayWheelAdapter(T[] items) {
        mItems = items;
    }

    public T getItem(int index) {
        return mItems[index];
    }

    public int getItemsCount() {
        return mItems.length;
    }
}
