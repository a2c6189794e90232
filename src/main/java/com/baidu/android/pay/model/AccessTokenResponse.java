package com.baidu.android.pay.model;

/**
 * Reply of the wallet login (login_ab), which turns a BDUSS into a wallet access token.
 */
public class AccessTokenResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public AccessTokenResult content;
}
