/*
 * A serializable response model that adds public token, session and user fields to BaseResponse,
 * with no logic of its own.
 */
package com.baidu.android.pay.model;

import java.io.Serializable;

public class AccessTokenResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -435838417454393708L;
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String uname;
    public String session_key;
    public String session_secret;

    public String activetoken;
    public String udi;
}
