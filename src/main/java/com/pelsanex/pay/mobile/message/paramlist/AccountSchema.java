/*
 * Holds one account's ID, status, description, type and amount. parseJson fills it from a server
 * JSON object, and the values are then read through the public fields or the getters. parseJson
 * writes into this same instance and returns it, so it can be chained after the constructor.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonObjectParser;
import com.pelsanex.pay.mobile.message.respones.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 账户属性
 */
public class AccountSchema implements JsonObjectParser<AccountSchema>,Serializable {

	private static final long serialVersionUID = -5251607338972821094L;
	
	/**
	 * @Description 账号ID
	 */
	public String AccountID;
	/**
	 * @Description 账号状态
	 */
	public String Status;
	/**
	 * @Description 账号描述文本
	 */
	public String AccountDesc;
	/**
	 * @Description 账号类型
	 */
	public int AccountType;
	/**
	 * @Description 账号金额
	 */
	public int Amount;

	@Override
	public AccountSchema parseJson(JSONObject json) throws JSONException,ParseJsonException {
		// A null argument is rejected before any field is touched.
		if(json == null) throw new ParseJsonException("JSONObject is null");

		// Keys that are absent or JSON null are skipped, and the field keeps its earlier value, so
		// parsing into a used instance can mix old and new data.
		if(!json.isNull("AccountID")) AccountID = json.getString("AccountID");
		if(!json.isNull("Status")) Status = json.getString("Status");
		if(!json.isNull("AccountDesc")) AccountDesc = json.getString("AccountDesc");
		// getInt accepts a number or a numeric string and throws JSONException otherwise; a value
		// such as 12.7 is truncated to 12.
		if(!json.isNull("AccountType")) AccountType = json.getInt("AccountType");
		if(!json.isNull("Amount")) Amount = json.getInt("Amount");
		
		return this;
	}

	
	/**
	 * 获取用户账户ID号
	 */
	public String getAccountID() {
		return AccountID;
	}

	
	public void setAccountID(String accountID) {
		this.AccountID = accountID;
	}

	
	public int getAccountType() {
		return AccountType;
	}

	
	public void setAccountType(int accountType) {
		AccountType = accountType;
	}

	
	public String getStatus() {
		return Status;
	}

	
	public void setStatus(String status) {
		Status = status;
	}

	
	public int getAmount() {
		return Amount;
	}

	
	public void setAmount(int amount) {
		Amount = amount;
	}

	
	public String getAccountDesc() {
		return AccountDesc;
	}

	
	public void setAccountDesc(String accountDesc) {
		AccountDesc = accountDesc;
	}

	

	/**
	 * Unset string fields print as null and unset ints as 0.
	 */
	@Override
	public String toString() {
		return "AccountID:" + AccountID + " " + 
		"Status:" + Status + " " +
		"AccountDesc:" + AccountDesc + " " + 
		"AccountType:" + AccountType + " " +
		"Amount:" + Amount;
	}

}
