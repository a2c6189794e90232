package com.baidu.android.pay.view.wheelview;

/**
 * Hears a WheelView move to another item.
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel the wheel that moved
     * @param oldValue the index of the item it showed before
     * @param newValue the index of the item it shows now
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
