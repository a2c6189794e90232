package com.baidu.android.pay;

/**
 * The user a caller pays for: a token and what kind of token it is.
 */
public class User {

    /** The token is a BDUSS. */
    public static final int TYPE_BDUSS = 0;
    /** The token is an access token. */
    public static final int TYPE_ACCESS_TOKEN = 1;

    private final int mUserType;
    private final String mTokenValue;

    public User(int userType, String tokenValue) {
        mUserType = userType;
        mTokenValue = tokenValue;
    }

    public int getUserType() {
        return mUserType;
    }

    public String getTokenValue() {
        return mTokenValue;
    }
}
