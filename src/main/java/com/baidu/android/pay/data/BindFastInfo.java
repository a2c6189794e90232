package com.baidu.android.pay.data;

import com.baidu.android.pay.model.BankInfo;

import java.io.Serializable;

/**
 * What the user enters while binding a new card, carried from the card-number screen to the
 * details screen as the extra "bankinfo".
 */
public class BindFastInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The SMS verification code. */
    public String mSmsVCode;

    private BankInfo mBankInfo;
    private boolean mBindCard;
    private String mBankCard;
    private String mPhone;
    private String mName;
    private String mIdCard;
    /** Two digits. */
    private String mYear;
    private String mMonth;
    private String mCvv;

    public BankInfo getmBankInfo() {
        return mBankInfo;
    }

    public void setmBankInfo(BankInfo bankInfo) {
        mBankInfo = bankInfo;
    }

    public boolean isBindCard() {
        return mBindCard;
    }

    public void setBindCard(boolean bindCard) {
        mBindCard = bindCard;
    }

    public String getmBankCard() {
        return mBankCard;
    }

    public void setmBankCard(String bankCard) {
        mBankCard = bankCard;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String phone) {
        mPhone = phone;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        mName = name;
    }

    public String getmIdCard() {
        return mIdCard;
    }

    public void setmIdCard(String idCard) {
        mIdCard = idCard;
    }

    public String getmYear() {
        return mYear;
    }

    public void setmYear(String year) {
        mYear = year;
    }

    public String getmMonth() {
        return mMonth;
    }

    public void setmMonth(String month) {
        mMonth = month;
    }

    public String getmCvv() {
        return mCvv;
    }

    public void setmCvv(String cvv) {
        mCvv = cvv;
    }
}
