/*
 * Single-method callback reporting a success flag together with a message.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.orderManager;

public interface ResultCallback {
	abstract void onResult(boolean flag, String message);
}
