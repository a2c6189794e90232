/*
 * A plain model for one payment option shown to the user: its mode constant, display name, hint
 * text, enable flag, icon resource and a number. Each setter returns this, so calls can be
 * chained.
 */
package com.baidu.android.pay.model;

public class PayMode {

    public static final int MODE_SURPLUS = 1; // 余额支付
    public static final int MODE_FASE_PAY = 4; // 快捷支付
    public static final int MODE_PHONE_CHARGE_CARD = 5; // 手机充值卡
    public static final int MODE_GAME_CHARGE_CARD = 6; // 游戏充值卡
    public static final int MODE_SMS = 7; // SMS支付

    public static final int BANK_TYPE_CREDIT = 1; // 信用卡方式
    public static final int BANK_TYPE_DEBIT = 2; // 借记卡方式

    public int mMode;
    public boolean isEnable;
    public String mName;
    public String mAssis;

    public boolean isShowAssis; // 是否有提示内容
    public int mIconResId; // 图标
    public String mNum;

    public PayMode(int mode) {
        mMode = mode;
    }

    public PayMode(int mode, String name) {
        this(mode);
        mName = name;
    }

    /**
     * Sets mName again after this(mode, name) already set it; the value is the same.
     */
    public PayMode(int mode, String name, String assis) {
        this(mode, name);
        mName = name;
        mAssis = assis;
    }

    /**
     * isShowAssis and mNum keep their defaults, false and null, until their setters are called.
     */
    public PayMode(int mode, String name, String assis, boolean enable, int iconResid) {
        this(mode, name, assis);
        isEnable = enable;
        mIconResId = iconResid;
    }

    public PayMode setName(String name) {
        mName = name;
        return this;
    }

    public PayMode setAssis(String assis) {
        mAssis = assis;
        return this;
    }

    public PayMode setEnable(boolean enable) {
        isEnable = enable;
        return this;
    }

    public PayMode setNum(String num) {
        mNum = num;
        return this;
    }

    public PayMode setIconResId(int iconResId) {
        mIconResId = iconResId;
        return this;
    }

    public PayMode setShowAssis(boolean showAssis) {
        isShowAssis = showAssis;
        return this;
    }

}
