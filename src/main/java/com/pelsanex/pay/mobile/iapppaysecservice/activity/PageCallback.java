/*
 * Callback interface with a single method that reports a page event.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity;

public interface PageCallback {

	public void onPageEvent();
}
