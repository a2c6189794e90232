/*
 * Holds the fields of an initialisation request, namely the terminal, key sequence numbers, client
 * key material and version, and turns them into a JSON body through getJSONObject. Both
 * constructors set command code 769. String fields are written only when non-empty, but the three
 * int sequence fields are always written, so an unset one goes out as 0.
 */
package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMessageRequest extends BaseRequest {

	private static final long serialVersionUID = 9024362795293536638L;
	public String TerminalID;
	public int SignKeySeq;
	public int KeyBegSeq;
	public int KeyEndSeq;
	public String ClientPublicKey;
	public String ClientModKey;
	public String ClientVersion;

	public InitMessageRequest() {
		super();
		// CommandID is inherited from BaseRequest and is not set by default here, so any new
		// constructor needs this assignment too.
		CommandID = 769;
	}

	public InitMessageRequest(String TerminalID2, int SignKeySeq2,
			int KeyBegSeq2, int KeyEndSeq2, String ClientPublicKey2,
			String ClientModKey2, String ClientVersion2) {
		super();
		CommandID = 769;
		TerminalID = TerminalID2;
		SignKeySeq = SignKeySeq2;
		KeyBegSeq = KeyBegSeq2;
		KeyEndSeq = KeyEndSeq2;
		ClientPublicKey = ClientPublicKey2;
		ClientModKey = ClientModKey2;
		ClientVersion = ClientVersion2;
	}

	@Override
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		if (!TextUtils.isEmpty(TerminalID)) {
			json.put("TerminalID", TerminalID);
		}

		json.put("SignKeySeq", SignKeySeq);
		json.put("KeyBegSeq", KeyBegSeq);
		json.put("KeyEndSeq", KeyEndSeq);
		if (!TextUtils.isEmpty(ClientPublicKey)) {
			json.put("ClientPublicKey", ClientPublicKey);
		}

		if (!TextUtils.isEmpty(ClientModKey)) {
			json.put("ClientModKey", ClientModKey);
		}

		if (!TextUtils.isEmpty(ClientVersion)) {
			json.put("ClientVersion", ClientVersion);
		}
		return json;
	}
}
