/*
 * Builds and parses the app-usage statistics message. getJSONObject writes msgtype, type, optime
 * and version with no emptiness check, and adds every other key only when its value is non-empty
 * or, for usetime, positive, so blank fields are left out rather than sent as empty strings. The
 * udid, dkchannelid and localip keys are read from the shared MyApplication instance, not from
 * this object's fields. parseJson reads back only msgtype, appuseseq and begtime, and logs rather
 * than throws on malformed text.
 */
package com.pelsanex.statistics;

import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.plat.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/** 应用统计信息 */
public class AppInfo extends BaseInfo {

	private static final long serialVersionUID = 3697100279318087981L;

	/*********
	 * 应用信息列表
	 */
	public String appuseseq;
	public String waresid;
	public String begtime;
	public int usetime;
	public String appuserid;
	public String nettype;
	public String appversion;

	/*** 多酷成员 ***/
	// 多酷UDID
	public String udid;
	// 多酷渠道ID
	public String dkchannelid;
	// 客户端版本
	public String version;
	// localip
	public String ip;
	// 基站
	public String basestationid;
	// wifi信息
	public String wifiid;
	// channelid
	public String channelid;
	// 操作
	public String optime;
	public String type;
	public String imsi;

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgtype", msgtype);
		// With org.json, putting a null value removes the key, so a null type, optime or version
		// simply does not appear.
		json.put("type",type);
		json.put("optime", optime);
		json.put("version", version);

		// These three keys come from the shared MyApplication state, so this object's own udid,
		// dkchannelid and ip fields are never serialized.
		if (!TextUtils.isEmpty(MyApplication.getInstance().mDKudid))
			json.put("udid", MyApplication.getInstance().mDKudid);
		if (!TextUtils.isEmpty(MyApplication.getInstance().mDKchannelid))
			json.put("dkchannelid", MyApplication.getInstance().mDKchannelid);
		if (!TextUtils.isEmpty(MyApplication.getInstance().mIp))
			json.put("localip", MyApplication.getInstance().mIp);
		if (!TextUtils.isEmpty(terminalid))
			json.put("terminalid", terminalid);

		if (!TextUtils.isEmpty(appuseseq))
			json.put("appuseseq", appuseseq);
		if (!TextUtils.isEmpty(waresid))
			json.put("waresid", waresid);
		if (!TextUtils.isEmpty(begtime))
			json.put("begtime", begtime);
		// Zero or negative usetime is omitted, so a usage of 0 looks the same as an unset one.
		if (usetime > 0)
			json.put("usetime", usetime);
		if (!TextUtils.isEmpty(appversion))
			json.put("appversion", appversion);
		if (!TextUtils.isEmpty(channelid))
			json.put("channelid", channelid);

		if (!TextUtils.isEmpty(appuserid))
			json.put("appuserid", appuserid);
		if (!TextUtils.isEmpty(nettype))
			json.put("nettype", nettype);
		if (!TextUtils.isEmpty(basestationid))
			json.put("basestationid", basestationid);
		if (!TextUtils.isEmpty(wifiid))
			json.put("wifiid", wifiid);
		if (!TextUtils.isEmpty(imsi))
			json.put("imsi", imsi);

		return json;
	}

	/**
	 * isNull is true both for an absent key and an explicit JSON null, so either leaves the
	 * current value unchanged. Unparsable content or a non-integer msgtype raises JSONException,
	 * which is only logged; fields assigned before the failure keep their new values.
	 */
	public void parseJson(String content) {
		try {
			JSONObject json = new JSONObject(content);
			if (!json.isNull("msgtype"))
				msgtype = json.getInt("msgtype");
			if (!json.isNull("appuseseq"))
				appuseseq = json.getString("appuseseq");
			if (!json.isNull("begtime"))
				begtime = json.getString("begtime");
		} catch (JSONException e) {
			Logger.e(e.toString());
		}

	}
}
