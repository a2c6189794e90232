/*
 * Single-method callback handing an untyped result object to its listener.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

public interface DataCallback {
	abstract void onData(Object result);
}
