package com.unionpay.mpay.upview.listview;

/**
 * Told which row was tapped, or whose icon was.
 */
public interface OnItemActionListener {

	public abstract void onItemClick(int i);

	public abstract void onItemIconClick(int i);
}
