/*
 * Stand-in for the OAuth sign-in client's stored-token record: the account that the token
 * manager keeps (see AccessTokenManager).
 */
package com.pelsanex.openid.baidu;

public class TokenInfo {
    public String accessToken;
    public String uname;
    public long uid;
}
