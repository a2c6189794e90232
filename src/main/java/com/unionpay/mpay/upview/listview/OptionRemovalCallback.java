/*
 * Receives the index of an option whose row icon was tapped.
 */
package com.unionpay.mpay.upview.listview;

public interface OptionRemovalCallback {

	public abstract void onOptionRemoved(int i);
}
