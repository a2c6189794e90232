/*
 * Stand-in for the passport (SAPI) sign-in SDK's request callback: every SapiHelper request
 * answers through it with a result code and, for some codes, an object.
 */
package com.baidu.sapi2;

public interface SapiCallBack {
    void onEvent(int code, Object obj);
}
