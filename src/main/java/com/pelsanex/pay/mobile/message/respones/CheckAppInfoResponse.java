/*
 * Parses a reply describing an application update: notice text, an identifier, the version, a
 * download link, the package size and a flag. Body keys are read only on a success RetCode.
 * Missing keys leave strings null and ints at 0.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

public class CheckAppInfoResponse extends BaseResponse {

	private static final long serialVersionUID = 2592371059080718002L;

	public String AfficheInfo;

	public String ACID;
	public String AppVersion;
	public String DLUrl;
	public int ApkSize;
	public int IfMust;
	
	public CheckAppInfoResponse() {
		// Preset command ID; a CommandID key in the reply replaces it.
		CommandID = 33794;
	}




	@Override
	public void parseJson(String json) throws JSONException,ParseJsonException {
		super.parseJson(json);
		if (RetCode == RETCODE_SUCCESS){
			if (mBodyJsonObject==null){
				throw new ParseJsonException("body is null");
			}
			if (!mBodyJsonObject.isNull("AfficheInfo")){
				AfficheInfo = mBodyJsonObject.getString("AfficheInfo");
			}
			if (!mBodyJsonObject.isNull("ACID")){
				ACID = mBodyJsonObject.getString("ACID");
			}
			if (!mBodyJsonObject.isNull("AppVersion")){
				AppVersion = mBodyJsonObject.getString("AppVersion");
			}
			if (!mBodyJsonObject.isNull("DLUrl")){
				DLUrl = mBodyJsonObject.getString("DLUrl");
			}
			// getInt also accepts a numeric string, such as "1024", and throws JSONException if
			// the value cannot be read as a number.
			if (!mBodyJsonObject.isNull("ApkSize")){
				ApkSize = mBodyJsonObject.getInt("ApkSize");
			}
			if (!mBodyJsonObject.isNull("IfMust")){
				IfMust = mBodyJsonObject.getInt("IfMust");
			}
		}
	}

	@Override
	public String toString() {
		super.toString();
		// Appends only AfficheInfo after the header text; the other parsed fields do not appear in
		// the output.
		return mBuffer.append(" AfficheInfo:" + AfficheInfo).toString();
	}
}
