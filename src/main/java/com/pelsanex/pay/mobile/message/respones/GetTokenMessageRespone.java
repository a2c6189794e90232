/*
 * Parses a reply carrying an ActiveToken string in its Body. The token is read only when RetCode
 * is the success code and otherwise stays null.
 */
package com.pelsanex.pay.mobile.message.respones;

import org.json.JSONException;

public class GetTokenMessageRespone extends BaseResponse {

	private static final long serialVersionUID = 2592371059080718002L;

	public String ActiveToken;


	public GetTokenMessageRespone() {
		// Preset command ID; the reply's CommandID key overrides it.
		CommandID = 33796;
	}

	@Override
	public void parseJson(String json) throws JSONException,ParseJsonException {
		super.parseJson(json);
		if (RetCode == RETCODE_SUCCESS){
			if (mBodyJsonObject==null){
				throw new ParseJsonException("body is null");
			}
			if (!mBodyJsonObject.isNull("ActiveToken")){
				ActiveToken = mBodyJsonObject.getString("ActiveToken");
			}
		}
	}

	@Override
	public String toString() {
		super.toString();
		// Relies on the preceding super.toString() having reset mBuffer to the header text.
		return mBuffer.append(" ActiveToken:" + ActiveToken)
				.append(" ActiveToken:" + ActiveToken)
				.toString();
	}
}
