/*
 * Holds process-wide payment and session state in one lazily created instance that other classes
 * read and write directly, such as the statistics builders that copy mDKudid, mDKchannelid and mIp
 * into outgoing JSON. getInstance uses double-checked locking, so the first caller creates the
 * object and later callers share it. Apart from channel, which is private, every instance field is
 * public and keeps whatever a caller last assigned, starting from null, zero, false or an empty
 * string.
 */
package com.pelsanex.plat;

import android.content.Context;

import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.mpay.ifmgr.LoginSuccessCallback;
import com.pelsanex.pay.mobile.message.respones.GetChargeListMsgResponse;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;

public class MyApplication {

	/**
	 * The single shared instance; null until the first getInstance call.
	 */
	private static MyApplication instance;

	public boolean isFail2Begsession = true;


	/**支付接口声明Start**/
	public String RANDOM_KEY = "";
	public String mAppID;
	public int mPayType;
	public int mFeeType;
	public String exOrderNo;
	public String mSign;
	public String mTransID;
	public String mServiceInfo;
	public String mUID;
	public String mAccessToken;
	public String mIp;

	public boolean IFACTIVE = false;

	public String TOKEN_ID = "";
	public LoginSuccessCallback mSuccessCallback;

	public String WaresId;
	public int ChargePoint;
	public int Quantity;
	public int price;



	private String channel;// channel字段
	// 计费点列表信息
	public GetChargeListMsgResponse mGetChargeListMsgResponse;
	public PricingMessageResponse mPricingMessageResponse;

	public String notifyUrl;
	/**支付接口声明End**/

	/**多酷声明Start**/
	public String mDKudid;
	public String mDKchannelid;

	public boolean mIsDuoku = false;
	public boolean mIsThird = false;
	/**多酷声明End**/


	/**  第三方声明**/
	public String cpPrivateInfo;
	public String signValue;



	public String mTimestamp;

	/**第三方账户相关声明*/
	public IAccountCallback mIAccountCallback;
	public String acid = "";
	public int mBalance;
	public String mUserName;

	public int mFinalPrice;


	public boolean istriggerInstallAliPay;
	public boolean istriggerInstallTenPay;

	public int syncflag;

	public Context mAppcontext;
	public static MyApplication getInstance() {

		// The outer check skips locking once the instance exists; the inner check under the class
		// lock stops two threads that both passed the outer check from each creating an object.
		if (instance == null) {
			synchronized (MyApplication.class) {
				if (instance == null) {
					instance = new MyApplication();
				}
			}
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the object; both install-trigger flags
	 * begin false.
	 */
	private MyApplication() {
		istriggerInstallAliPay = false;
		istriggerInstallTenPay = false;
	}

	/**
	 * @return the channel
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Returns whatever context a caller stored in mAppcontext, or null until one is stored.
	 */
	public Context getContext() {
		return mAppcontext;
	}

	public void setmBalance(int mBalance) {
		this.mBalance = mBalance;
	}
	/**
	 * Fixed unit labels returned as they are, independent of any field.
	 */
	public String getBfbYEUnit() {
		return "元";
	}
	public String getUnit() {
		return "钻";
	}
}
