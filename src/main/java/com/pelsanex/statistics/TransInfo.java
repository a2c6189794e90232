/*
 * Serializes one payment transaction's statistics into JSON. Like AppInfo, it takes udid,
 * dkchannelid and localip from the shared MyApplication instance, so the udid, dkchannelid and ip
 * fields here are not written. Strings are sent only when non-empty. Numeric fields use two rules:
 * authtype, money and localauth start at -1 and are sent when zero or above, while chargepoint,
 * paytype and feetype are sent only when positive.
 */
package com.pelsanex.statistics;

import android.text.TextUtils;

import com.pelsanex.plat.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/** 应用交易统计信息 */
public class TransInfo extends BaseInfo {

	private static final long serialVersionUID = 1434877269466955830L;
	/** 基值列表 */
	public String transseq;
	public String appuseseq;
	public String waresid;
	public String begtime;
	public String transtime;
	public String result;
	public String cltversion;
	public String clttype;
	public int authtype = -1;
	public String transid;
	public String imsi;
	public String nettype;
	public int money = -1;
	public String channelid;
	public int chargepoint;
	public int localauth = -1;
	public int paytype;// 支付类型
	public int feetype;// 计费类型

	public String changre;
	/** 多酷成员 */
	// 多酷UDID
	public String udid;
	// 多酷渠道ID
	public String dkchannelid;
	// localip
	public String ip;

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("msgtype", msgtype);
		// paykubi is always written as an empty string, whatever the other fields hold.
		json.put("paykubi", "");
		if (!TextUtils.isEmpty(MyApplication.getInstance().mDKudid))
			json.put("udid", MyApplication.getInstance().mDKudid);
		if (!TextUtils.isEmpty(MyApplication.getInstance().mDKchannelid))
			json.put("dkchannelid", MyApplication.getInstance().mDKchannelid);
		if (!TextUtils.isEmpty(MyApplication.getInstance().mIp))
			json.put("localip", MyApplication.getInstance().mIp);
		if (!TextUtils.isEmpty(changre))
			json.put("changre", changre);
		if (!TextUtils.isEmpty(terminalid))
			json.put("terminalid", terminalid);
		if (!TextUtils.isEmpty(waresid))
			json.put("waresid", waresid);

		if (!TextUtils.isEmpty(transseq))
			json.put("transseq", transseq);
		if (!TextUtils.isEmpty(appuseseq))
			json.put("appuseseq", appuseseq);
		if (!TextUtils.isEmpty(begtime))
			json.put("begtime", begtime);
		if (!TextUtils.isEmpty(transtime))
			json.put("transtime", transtime);
		if (!TextUtils.isEmpty(result))
			json.put("result", result);

		if (!TextUtils.isEmpty(cltversion))
			json.put("cltversion", cltversion);
		if (!TextUtils.isEmpty(clttype))
			json.put("clttype", clttype);
		if (authtype > -1)
			json.put("authtype", authtype);
		if (!TextUtils.isEmpty(transid))
			json.put("transid", transid);
		if (!TextUtils.isEmpty(imsi))
			json.put("imsi", imsi);
		if (!TextUtils.isEmpty(nettype))
			json.put("nettype", nettype);

		// The -1 default lets a zero amount still be sent; example: money 0 passes 0 > -1 and is
		// written, while the default -1 is omitted.
		if (money > -1)
			json.put("money", money);
		if (!TextUtils.isEmpty(channelid))
			json.put("channelid", channelid);
		if (chargepoint > 0)
			json.put("chargepoint", chargepoint);
		if (localauth > -1)
			json.put("localauth", localauth);
		if (paytype > 0)
			json.put("paytype", paytype);
		if (feetype > 0)
			json.put("feetype", feetype);

		return json;
	}
}
