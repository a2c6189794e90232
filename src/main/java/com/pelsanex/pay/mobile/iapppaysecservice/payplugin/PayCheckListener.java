/*
 * Listener told when a support check starts and given its result and error code.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

public interface PayCheckListener {
    public void onCheckStart();
    public void onCheckResult(String isSupport,String errorCode);
}
