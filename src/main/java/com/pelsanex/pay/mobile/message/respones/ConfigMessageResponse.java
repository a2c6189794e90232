/*
 * Parses a configuration reply. Each entry of the Body's ParamList array becomes a ParamList
 * object through parseJsonArray. The entries are then folded into the paramList map from ParamName
 * to ParamValue. CfgVersion and ParamNum are copied as given; ParamNum is not checked against the
 * number of entries.
 */
package com.pelsanex.pay.mobile.message.respones;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.jsoninterface.JsonArrayParser;
import com.pelsanex.pay.mobile.message.paramlist.ParamList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 配置报文返回
 */
public class ConfigMessageResponse extends BaseResponse implements JsonArrayParser<ParamList> {

	private static final long serialVersionUID = 7115018528702987498L;

	public String CfgVersion;
	public int ParamNum;

	public HashMap<String , String> paramList;

	public String getCfgVersion() {
		return CfgVersion;
	}

	public void setCfgVersion(String cfgVersion) {
		CfgVersion = cfgVersion;
	}

	public int getParamNum() {
		return ParamNum;
	}

	public void setParamNum(int paramNum) {
		ParamNum = paramNum;
	}

	public HashMap<String, String> getParamList() {
		return paramList;
	}

	public void setParamList(HashMap<String, String> paramList) {
		this.paramList = paramList;
	}

	public ConfigMessageResponse() {
		CommandID = 32785;
	}

	/**
	 * Rejects a null array with ParseJsonException. Otherwise it returns a list in array order,
	 * which is empty for an empty array. An element that is not a JSON object makes getJSONObject
	 * throw JSONException.
	 */
	@Override
	public ArrayList<ParamList> parseJsonArray(JSONArray listJsonObject)
			throws ParseJsonException, JSONException {
		if (listJsonObject == null) {
			throw new ParseJsonException("JSONArray is null");
		}
		ArrayList<ParamList> arrayPeriod = new ArrayList<ParamList>();

		int len = listJsonObject.length();
		for (int i = 0; i < len; i++) {
			ParamList paramList = new ParamList();
			paramList.parseJson(listJsonObject.getJSONObject(i));
			arrayPeriod.add(paramList);
		}
		return arrayPeriod;
	}

	@Override
	public void parseJson(String json) throws JSONException,ParseJsonException {
		super.parseJson(json);
		if (RetCode == RETCODE_SUCCESS){
			if (mBodyJsonObject ==null){
				throw new ParseJsonException("body is null");
			}
			if (!mBodyJsonObject.isNull("CfgVersion")){
				CfgVersion = mBodyJsonObject.getString("CfgVersion");
			}
			if (!mBodyJsonObject.isNull("ParamNum")){
				ParamNum = mBodyJsonObject.getInt("ParamNum");
			}
			// Uses has rather than isNull, so a ParamList key set to JSON null passes this test
			// and then makes getJSONArray throw JSONException.
			if (mBodyJsonObject.has("ParamList")){
				JSONArray listJsonArray = mBodyJsonObject.getJSONArray("ParamList");
				ArrayList<ParamList> list=this.parseJsonArray(listJsonArray);
				// An empty array leaves paramList null instead of creating an empty map.
				if (list!=null && list.size()>0){
					paramList =new HashMap<String,String>();
					for(ParamList paramObj : list){
						// A repeated ParamName keeps the last value. For example, entries (a,1)
						// and (a,2) yield the map a=2.
						paramList.put(paramObj.ParamName, paramObj.ParamValue);
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		super.toString();
		return mBuffer.append(" CfgVersion:" + CfgVersion)
			.append(" ParamList:" + ToolUtils.mapToString(this.paramList)).toString();
	}
}
