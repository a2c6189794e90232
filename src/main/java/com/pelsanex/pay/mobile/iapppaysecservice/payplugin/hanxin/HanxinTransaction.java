/*
 * Plain data holder for one transaction's merchant, order, response and settlement details, filled
 * and read only through its getters and setters.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.hanxin;

public class HanxinTransaction {
	/**
	 * Every field, including times, amounts and the conversion rate, is an unparsed string and
	 * starts out null, since the constructor sets nothing.
	 */
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String cupsQid;
	private String cupsTraceNum;
	private String cupsTraceTime;
	private String cupsRespCode;
	private String respCode;
	private String respDesc;
	private String merchantName;
	private String merchantOrderDesc;
	private String transTimeout;
	private String backEndUrl;
	private String settleDate;
	private String settlementAmount;
	private String settlementCurrency;
	private String conversionRate;

	/**
	 * Getters return the stored reference directly, or null if the matching setter was never
	 * called.
	 */
	public String getMerchantId() {
		return this.merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantOrderId() {
		return this.merchantOrderId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return this.merchantOrderTime;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public String getCupsQid() {
		return this.cupsQid;
	}

	public void setCupsQid(String cupsQid) {
		this.cupsQid = cupsQid;
	}

	public String getCupsTraceNum() {
		return this.cupsTraceNum;
	}

	public void setCupsTraceNum(String cupsTraceNum) {
		this.cupsTraceNum = cupsTraceNum;
	}

	public String getCupsTraceTime() {
		return this.cupsTraceTime;
	}

	public void setCupsTraceTime(String cupsTraceTime) {
		this.cupsTraceTime = cupsTraceTime;
	}

	public String getCupsRespCode() {
		return this.cupsRespCode;
	}

	public void setCupsRespCode(String cupsRespCode) {
		this.cupsRespCode = cupsRespCode;
	}

	public String getRespCode() {
		return this.respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return this.respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public String getMerchantName() {
		return this.merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantOrderDesc() {
		return this.merchantOrderDesc;
	}

	public void setMerchantOrderDesc(String merchantOrderDesc) {
		this.merchantOrderDesc = merchantOrderDesc;
	}

	public String getTransTimeout() {
		return this.transTimeout;
	}

	/**
	 * Setters store the given value as is, with no check, so a null or empty string is kept
	 * unchanged.
	 */
	public void setTransTimeout(String transtimeout) {
		this.transTimeout = transtimeout;
	}

	public String getBackEndUrl() {
		return this.backEndUrl;
	}

	public void setBackEndUrl(String backEndUrl) {
		this.backEndUrl = backEndUrl;
	}

	public String getSettleDate() {
		return this.settleDate;
	}

	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}

	public String getSettlementAmount() {
		return this.settlementAmount;
	}

	/**
	 * Here and in the next two setters the parameter names are short forms, but each value lands
	 * in the matching settlement field.
	 */
	public void setSettlementAmount(String setlAmt) {
		this.settlementAmount = setlAmt;
	}

	public String getSettlementCurrency() {
		return this.settlementCurrency;
	}

	public void setSettlementCurrency(String setlCurrency) {
		this.settlementCurrency = setlCurrency;
	}

	public String getConversionRate() {
		return this.conversionRate;
	}

	public void setConversionRate(String converRate) {
		this.conversionRate = converRate;
	}

  /**
   * Leaves every field null until a setter is called.
   */
  public HanxinTransaction()
  {
  }
}
