/*
 * Receives one integer result code; SDKApi.setLoginSuccessCallBack stores it.
 */
package com.pelsanex.mpay.ifmgr;

public interface LoginSuccessCallback {
	abstract void onCallBack(int resultCode);
}
