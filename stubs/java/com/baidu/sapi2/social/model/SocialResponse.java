/*
 * Stand-in for the passport (SAPI) sign-in SDK's social-login answer, read from the page that
 * ends a QQ or Weibo sign-in: 0 and a BDUSS, or an error code and message.
 */
package com.baidu.sapi2.social.model;

public class SocialResponse {
    private final int mErrorCode;
    private final String mErrorMsg;
    private final String mBduss;

    public SocialResponse(int errorCode, String errorMsg, String bduss) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
        mBduss = bduss;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public String getBduss() {
        return mBduss;
    }
}
