/*
 * Serializes device hardware details into a statistics message: msgtype is always written, string
 * fields only when non-empty, and romsize and ramsize only when positive, so unset values leave
 * their keys out.
 */
package com.pelsanex.statistics;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 终端硬件配置信息 */
public class TerminalHardInfo extends BaseInfo {

	private static final long serialVersionUID = 8007925009273274779L;
	/** 基值列表 */
	public String imei;
	public String macid;
	public String model;
	public String osversion;
	public String resolution;
	public int romsize;
	public int ramsize;
	public String cpuinfo;
	public String simcardnum;
	public String androidid;

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgtype", msgtype);
		if (!TextUtils.isEmpty(terminalid))
			json.put("terminalid", terminalid);
		if (!TextUtils.isEmpty(imei))
			json.put("imei", imei);
		if (!TextUtils.isEmpty(macid))
			json.put("macid", macid);
		if (!TextUtils.isEmpty(model))
			json.put("model", model);
		if (!TextUtils.isEmpty(osversion))
			json.put("osversion", osversion);
		if (!TextUtils.isEmpty(resolution))
			json.put("resolution", resolution);
		// Zero counts as unknown; example: romsize 0 is omitted while 512 is written.
		if (romsize > 0)
			json.put("romsize", romsize);
		if (ramsize > 0)
			json.put("ramsize", ramsize);
		if (!TextUtils.isEmpty(cpuinfo))
			json.put("cpuinfo", cpuinfo);
		if (!TextUtils.isEmpty(simcardnum))
			json.put("simcardnum", simcardnum);
		if (!TextUtils.isEmpty(androidid))
			json.put("androidid", androidid);

		return json;
	}

}
