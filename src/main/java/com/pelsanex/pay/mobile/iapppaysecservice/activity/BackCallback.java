/*
 * Callback interface with a single method that reports a back event.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity;

public interface BackCallback {

	public void onBackEvent();
}
