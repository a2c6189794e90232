/*
 * Decodes the pricing reply for a charge request into public fields. parseJson first lets the base
 * class parse the whole message. Then, only when the inherited RetCode is 0, it copies each scalar
 * from the inherited mBodyJsonObject and hands the four nested arrays to the parse...ListJsonArray
 * helpers, which build one schema object per array element. Keys that are absent or JSON null
 * leave a field at its prior value, so CacheFlag and SyncRespFlag stay 1 and other fields stay 0
 * or null unless the body sets them. toString renders the decoded values as text.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.AccountSchema;
import com.pelsanex.pay.mobile.message.paramlist.ActivitySchema;
import com.pelsanex.pay.mobile.message.paramlist.FeeinfoSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PricingMessageResponse extends BaseResponse {
	public int FeeType; // 资源费类型
	public int FreeuseCount; // 在免费期限内可免费使用的次数
	public String EndTime; // 订购关系有效期
	public String Tips; // 智能计费显示文本
	public String TransID; // 交易ID
	public String CpName; // 订购商家
	public String WaresName; // 订购商品名称
	public String ChargePointName; // 计费点名称
	public int FeeinfoNum; // 资源费信息数量
	public ArrayList<FeeinfoSchema> FeeinfoList; // 资源费信息列表
	public int PaytypeNum; // 计费方式数量
	public ArrayList<PaytypeSchema> PaytypeList; // 计费列表
	public int AccountNum; // 账户数量
	public ArrayList<AccountSchema> AccountList; // 账户列表
	public int ActivityNum; // 活动数量
	public ArrayList<ActivitySchema> ActivityList; // 活动列表
	public String AppRespKey; // 响应参数密钥
	public String AppModKey; // 修订常量密钥
	public String ExCpId; // 合作伙伴自定义的产品编号
	public int CacheFlag = 1; // 移动终端是否可以缓存
	public int SyncRespFlag = 1; // 同步相应标志,0为异步，1为同步
	public String CpServiceNo; // 客服热线
	public String CpServiceEmail; // 客服邮箱
	public String CpServiceTime; // 客服服务时间
	public String CpHelpInfo; // 客服帮助信息
	/**
	 * Filled from the body's PkgNum key; unlike the other fields it is private and reachable only
	 * through getPkgNum and setPkgNum.
	 */
	private int PkgNum;
	

	public int getFeeType() {
		return FeeType;
	}

	public void setFeeType(int feeType) {
		FeeType = feeType;
	}

	public int getFreeuseCount() {
		return FreeuseCount;
	}

	public void setFreeuseCount(int freeuseCount) {
		FreeuseCount = freeuseCount;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getTips() {
		return Tips;
	}

	public void setTips(String tips) {
		Tips = tips;
	}

	public String getTransID() {
		return TransID;
	}

	public void setTransID(String transID) {
		TransID = transID;
	}

	public String getCpName() {
		return CpName;
	}

	public void setCpName(String cpName) {
		CpName = cpName;
	}

	public String getWaresName() {
		return WaresName;
	}

	public void setWaresName(String waresName) {
		WaresName = waresName;
	}

	public String getChargePointName() {
		return ChargePointName;
	}

	public void setChargePointName(String chargePointName) {
		ChargePointName = chargePointName;
	}

	public int getFeeinfoNum() {
		return FeeinfoNum;
	}

	public void setFeeinfoNum(int feeinfoNum) {
		FeeinfoNum = feeinfoNum;
	}

	public ArrayList<FeeinfoSchema> getFeeinfoList() {
		return FeeinfoList;
	}

	public void setFeeinfoList(ArrayList<FeeinfoSchema> feeinfoList) {
		FeeinfoList = feeinfoList;
	}

	public int getPaytypeNum() {
		return PaytypeNum;
	}

	public void setPaytypeNum(int paytypeNum) {
		PaytypeNum = paytypeNum;
	}

	public ArrayList<PaytypeSchema> getPaytypeList() {
		return PaytypeList;
	}

	public void setPaytypeList(ArrayList<PaytypeSchema> paytypeList) {
		PaytypeList = paytypeList;
	}

	public int getAccountNum() {
		return AccountNum;
	}

	public void setAccountNum(int accountNum) {
		AccountNum = accountNum;
	}

	public ArrayList<AccountSchema> getAccountList() {
		return AccountList;
	}

	public void setAccountList(ArrayList<AccountSchema> accountList) {
		AccountList = accountList;
	}

	public String getAppRespKey() {
		return AppRespKey;
	}

	public void setAppRespKey(String appRespKey) {
		AppRespKey = appRespKey;
	}

	public String getAppModKey() {
		return AppModKey;
	}

	public void setAppModKey(String appModKey) {
		AppModKey = appModKey;
	}

	public String getExCpId() {
		return ExCpId;
	}

	public void setExCpId(String exCpId) {
		ExCpId = exCpId;
	}

	public int getCacheFlag() {
		return CacheFlag;
	}

	public void setCacheFlag(int cacheFlag) {
		CacheFlag = cacheFlag;
	}

	public int getSyncRespFlag() {
		return SyncRespFlag;
	}

	public void setSyncRespFlag(int syncRespFlag) {
		SyncRespFlag = syncRespFlag;
	}

	public String getCpServiceNo() {
		return CpServiceNo;
	}

	public void setCpServiceNo(String cpServiceNo) {
		CpServiceNo = cpServiceNo;
	}

	public String getCpServiceEmail() {
		return CpServiceEmail;
	}

	public void setCpServiceEmail(String cpServiceEmail) {
		CpServiceEmail = cpServiceEmail;
	}

	public String getCpServiceTime() {
		return CpServiceTime;
	}

	public void setCpServiceTime(String cpServiceTime) {
		CpServiceTime = cpServiceTime;
	}

	public int getActivityNum() {
		return ActivityNum;
	}

	public void setActivityNum(int activityNum) {
		ActivityNum = activityNum;
	}

	public ArrayList<ActivitySchema> getActivityList() {
		return ActivityList;
	}

	public void setActivityList(ArrayList<ActivitySchema> activityList) {
		ActivityList = activityList;
	}

	public String getCpHelpInfo() {
		return CpHelpInfo;
	}

	public void setCpHelpInfo(String cpHelpInfo) {
		CpHelpInfo = cpHelpInfo;
	}

	public int getPkgNum() {
		return PkgNum;
	}

	public void setPkgNum(int pkgNum) {
		PkgNum = pkgNum;
	}

	private static final long serialVersionUID = 8536816043758788146L;

	public PricingMessageResponse() {
		super();
		// Runs after the base constructor, so any CommandID default assigned there is replaced by
		// this value.
		CommandID = 0x8102;
	}

	/**
	 * Turns a JSON array into a list of FeeinfoSchema in array order. A null array raises
	 * ParseJsonException and an empty array yields an empty list. An element that is not a JSON
	 * object makes getJSONObject throw JSONException, which abandons the whole list. The other
	 * three list helpers follow the same rules for their own schema types.
	 */
	public ArrayList<FeeinfoSchema> parseFeeinfoListJsonArray(JSONArray array)
			throws ParseJsonException, JSONException {
		if (array != null) {
			ArrayList<FeeinfoSchema> paramLists = new ArrayList<FeeinfoSchema>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				FeeinfoSchema list = new FeeinfoSchema();
				// A fresh schema is made for every element, and its own parseJson fills it from
				// the i-th object.
				list.parseJson(array.getJSONObject(i));
				paramLists.add(list);
			}
			return paramLists;
		} else {
			throw new ParseJsonException("JSONArray is null");
		}
	}

	/**
	 * Same loop as parseFeeinfoListJsonArray, producing ActivitySchema entries.
	 */
	public ArrayList<ActivitySchema> parseActivityListJsonArray(JSONArray array)
			throws ParseJsonException, JSONException {
		if (array != null) {
			ArrayList<ActivitySchema> paramLists = new ArrayList<ActivitySchema>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				ActivitySchema list = new ActivitySchema();
				list.parseJson(array.getJSONObject(i));
				paramLists.add(list);
			}
			return paramLists;
		} else {
			throw new ParseJsonException("JSONArray is null");
		}
	}

	/**
	 * Builds PaytypeSchema entries under the same null, empty and element rules.
	 */
	public ArrayList<PaytypeSchema> parsePaytypeListJsonArray(JSONArray array)
			throws ParseJsonException, JSONException {
		if (array != null) {
			ArrayList<PaytypeSchema> paramLists = new ArrayList<PaytypeSchema>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				PaytypeSchema list = new PaytypeSchema();
				list.parseJson(array.getJSONObject(i));
				paramLists.add(list);
			}
			return paramLists;
		} else {
			throw new ParseJsonException("JSONArray is null");
		}
	}

	/**
	 * Builds AccountSchema entries under the same null, empty and element rules.
	 */
	public ArrayList<AccountSchema> parseAccountListJsonArray(JSONArray array)
			throws ParseJsonException, JSONException {
		if (array != null) {
			ArrayList<AccountSchema> paramLists = new ArrayList<AccountSchema>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				AccountSchema list = new AccountSchema();
				list.parseJson(array.getJSONObject(i));
				paramLists.add(list);
			}
			return paramLists;
		} else {
			throw new ParseJsonException("JSONArray is null");
		}
	}

	/**
	 * Nothing below the base parse runs unless RetCode is 0; for any other code this method reads
	 * no body fields and the fields keep their previous values.
	 */
	@Override
	public void parseJson(String json) throws JSONException, ParseException {
		super.parseJson(json);
		if (RetCode == 0) {
			// With RetCode 0, a missing body is treated as malformed rather than as an empty
			// result.
			if (mBodyJsonObject == null) {
				throw new ParseJsonException("body is null");
			}

			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// skips the assignment. getInt on a non-numeric value throws JSONException, while a
			// numeric string is coerced: for example, {"FeeType":"2"} sets FeeType to 2.
			if (!mBodyJsonObject.isNull("FeeType")) {
				FeeType = mBodyJsonObject.getInt("FeeType");
			}
			if (!mBodyJsonObject.isNull("FreeuseCount")) {
				FreeuseCount = mBodyJsonObject.getInt("FreeuseCount");
			}
			if (!mBodyJsonObject.isNull("EndTime")) {
				EndTime = mBodyJsonObject.getString("EndTime");
			}
			if (!mBodyJsonObject.isNull("Tips")) {
				Tips = mBodyJsonObject.getString("Tips");
			}
			if (!mBodyJsonObject.isNull("TransID")) {
				TransID = mBodyJsonObject.getString("TransID");
			}
			if (!mBodyJsonObject.isNull("CpName")) {
				CpName = mBodyJsonObject.getString("CpName");
			}
			if (!mBodyJsonObject.isNull("WaresName")) {
				WaresName = mBodyJsonObject.getString("WaresName");
			}
			if (!mBodyJsonObject.isNull("ChargePointName")) {
				ChargePointName = mBodyJsonObject.getString("ChargePointName");
			}
			// List keys are checked with has rather than isNull. A key present with a JSON null
			// value therefore reaches getJSONArray, which throws JSONException because the value
			// is not an array. A missing key leaves the list field null.
			if (mBodyJsonObject.has("FeeinfoList")) {
				FeeinfoList = parseFeeinfoListJsonArray(mBodyJsonObject
						.getJSONArray("FeeinfoList"));
			}
			// PaytypeNum is stored as sent and is not compared with the size of PaytypeList; the
			// same holds for ActivityNum and AccountNum.
			if (!mBodyJsonObject.isNull("PaytypeNum")) {
				PaytypeNum = mBodyJsonObject.getInt("PaytypeNum");
			}
			if (mBodyJsonObject.has("PaytypeList")) {
				PaytypeList = parsePaytypeListJsonArray(mBodyJsonObject
						.getJSONArray("PaytypeList"));
			}
			if (!mBodyJsonObject.isNull("ActivityNum")) {
				ActivityNum = mBodyJsonObject.getInt("ActivityNum");
			}
			if (mBodyJsonObject.has("ActivityList")) {
				ActivityList = parseActivityListJsonArray(mBodyJsonObject
						.getJSONArray("ActivityList"));
			}
			if (!mBodyJsonObject.isNull("AccountNum")) {
				AccountNum = mBodyJsonObject.getInt("AccountNum");
			}
			if (mBodyJsonObject.has("AccountList")) {
				AccountList = parseAccountListJsonArray(mBodyJsonObject
						.getJSONArray("AccountList"));
			}
			if (!mBodyJsonObject.isNull("AppRespKey")) {
				AppRespKey = mBodyJsonObject.getString("AppRespKey");
			}
			if (!mBodyJsonObject.isNull("AppModKey")) {
				AppModKey = mBodyJsonObject.getString("AppModKey");
			}
			if (!mBodyJsonObject.isNull("ExCpId")) {
				ExCpId = mBodyJsonObject.getString("ExCpId");
			}
			if (!mBodyJsonObject.isNull("CacheFlag")) {
				CacheFlag = mBodyJsonObject.getInt("CacheFlag");
			}
			if (!mBodyJsonObject.isNull("SyncRespFlag")) {
				SyncRespFlag = mBodyJsonObject.getInt("SyncRespFlag");
			}
			if (!mBodyJsonObject.isNull("CpServiceNo")) {
				CpServiceNo = mBodyJsonObject.getString("CpServiceNo");
			}
			if (!mBodyJsonObject.isNull("CpServiceEmail")) {
				CpServiceEmail = mBodyJsonObject.getString("CpServiceEmail");
			}
			if (!mBodyJsonObject.isNull("CpServiceTime")) {
				CpServiceTime = mBodyJsonObject.getString("CpServiceTime");
			}
			if (!mBodyJsonObject.isNull("CpHelpInfo")) {
				CpHelpInfo = mBodyJsonObject.getString("CpHelpInfo");
			}
			if (!mBodyJsonObject.isNull("PkgNum")) {
				PkgNum = mBodyJsonObject.getInt("PkgNum");
			}

		}
	}

	@Override
	public String toString() {
		super.toString();
		// This local mBuffer hides the inherited one, and the String from super.toString() is not
		// used. The result therefore lists only the fields appended below, each prefixed by a
		// space and its name, as in " FeeType:2 FreeuseCount:0 ...". ExCpId and the count fields
		// are not included.
		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append(" FeeType:" + FeeType);
		mBuffer.append(" FreeuseCount:" + FreeuseCount);
		mBuffer.append(" EndTime:" + EndTime);
		mBuffer.append(" Tips:" + Tips);
		mBuffer.append(" TransID:" + TransID);
		mBuffer.append(" CpName:" + CpName);
		mBuffer.append(" WaresName:" + WaresName);
		mBuffer.append(" ChargePointName:" + ChargePointName);
		// Each list goes through ToolUtils.listToString, which receives null when the body had no
		// such key.
		mBuffer.append(" FeeinfoList:" + ToolUtils.listToString(FeeinfoList));
		mBuffer.append(" PaytypeList:" + ToolUtils.listToString(PaytypeList));
		mBuffer.append(" AccountList:" + ToolUtils.listToString(AccountList));
		mBuffer.append(" ActivityList:" + ToolUtils.listToString(ActivityList));
		mBuffer.append(" AppRespKey:" + AppRespKey);
		mBuffer.append(" AppModKey:" + AppModKey);
		mBuffer.append(" CacheFlag:" + CacheFlag);
		mBuffer.append(" SyncRespFlag:" + SyncRespFlag);
		mBuffer.append(" CpServiceNo:" + CpServiceNo);
		mBuffer.append(" CpServiceEmail:" + CpServiceEmail);
		mBuffer.append(" CpServiceTime:" + CpServiceTime);
		mBuffer.append(" CpHelpInfo:" + CpHelpInfo);
		mBuffer.append(" PkgNum:" + PkgNum);

		return mBuffer.toString();
	}

}
