/*
 * Parses a reply listing charge types. It reads a count and an array of ChargetypeSchema entries
 * from the Body, only when RetCode is the success code. The count is stored as given and is not
 * compared with the array length.
 */
package com.pelsanex.pay.mobile.message.respones;

import android.net.ParseException;

import com.pelsanex.pay.mobile.message.paramlist.ChargetypeSchema;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetChargeListMsgResponse extends BaseResponse {

	private static final long serialVersionUID = -6915426217678063184L;

	/** 充值类型个数 */
	public int ChargetypeNum;
	/** 充值类型列表 */
	public ArrayList<ChargetypeSchema> ChargetypeList;

	/**
	 * Preset command ID; a CommandID key in the reply overwrites it.
	 */
	public GetChargeListMsgResponse() {
		CommandID = 33318;
	}

	@Override
	public void parseJson(String json) throws JSONException,ParseException {
		super.parseJson(json);
		if (RetCode == RETCODE_SUCCESS){
			if (mBodyJsonObject ==null){
				throw new ParseJsonException("body is null");
			}
			if (!mBodyJsonObject.isNull("ChargetypeNum")){
				ChargetypeNum = mBodyJsonObject.getInt("ChargetypeNum");
			}
			// Uses has, not isNull, so a ChargetypeList key set to JSON null reaches getJSONArray
			// and throws JSONException. When the key is absent, ChargetypeList stays null.
			if (mBodyJsonObject.has("ChargetypeList")){
				JSONArray listJsonArray = mBodyJsonObject.getJSONArray("ChargetypeList");
				ChargetypeList =this.parseChargetypeListJsonArray(listJsonArray);
			}
		}
	}

	/**
	 * Each array element must be a JSON object and is parsed into a new ChargetypeSchema. Order is
	 * preserved, and an empty array yields an empty list rather than null.
	 */
	public ArrayList<ChargetypeSchema> parseChargetypeListJsonArray(JSONArray listJsonObject)
			throws ParseJsonException, JSONException {
		if (listJsonObject == null) {
			throw new ParseJsonException("JSONArray is null");
		}
		ArrayList<ChargetypeSchema> arrayProduct = new ArrayList<ChargetypeSchema>();

		int len = listJsonObject.length();
		for (int i = 0; i < len; i++) {
			ChargetypeSchema product = new ChargetypeSchema();
			product.parseJson(listJsonObject.getJSONObject(i));
			arrayProduct.add(product);
		}
		return arrayProduct;
	}

	public ArrayList<ChargetypeSchema> getChargetypeList() {
		return ChargetypeList;
	}

	public void setChargetypeList(ArrayList<ChargetypeSchema> chargetypeList) {
		ChargetypeList = chargetypeList;
	}
}
