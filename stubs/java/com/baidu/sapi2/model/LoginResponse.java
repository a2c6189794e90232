/*
 * Stand-in for the passport (SAPI) sign-in SDK's login answer: the BDUSS of the started session,
 * and the image-code id when one is asked for (this stand-in asks for none).
 */
package com.baidu.sapi2.model;

public class LoginResponse {
    public String mBduss;
    public String mVcodeStr;
}
