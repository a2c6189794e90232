/*
 * Stand-in for the passport (SAPI) sign-in SDK's token callback: BDAccountManager hands the
 * signed-in account's BDUSS to it.
 */
package com.baidu.sapi2;

public interface ITokenCallback {
    void onResult(String bduss);
}
