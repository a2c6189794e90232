/*
 * Stand-in for the passport (SAPI) sign-in SDK's social account types: the number that travels
 * in the login screens' intents, and the name shown in the social screen's title.
 */
package com.baidu.sapi2.social.config;

public enum SocialType {
    UNKNOWN(0, "未知"),
    SINA_WEIBO(1, "新浪微博"),
    QQ(2, "QQ");

    private final int mType;
    private final String mName;

    SocialType(int type, String name) {
        mType = type;
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public static SocialType getSocialType(int type) {
        for (SocialType socialType : values()) {
            if (socialType.mType == type) {
                return socialType;
            }
        }
        return UNKNOWN;
    }
}
