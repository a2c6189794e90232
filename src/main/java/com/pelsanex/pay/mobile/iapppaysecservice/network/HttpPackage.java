/*
 * Holds a server reply body with its Body-Sign signature and checks the signature by command id.
 * sendRequest fills it with the two-argument constructor for signed replies, or the one-argument
 * constructor plus setCommandID for the 0x8000 reply.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.network;

import android.net.ParseException;
import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.InitKeyStore;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.message.respones.InitMessageResponse;

import org.json.JSONException;

public class HttpPackage {
	private String body;
	private String bodySign;
	/**
	 *	CommandId 
	 */
	private int commandId = 0;
	
	/**
	 * A non-empty sign is stored ending in a space, e.g. "ab12" becomes "ab12 "; null or empty
	 * leaves bodySign null.
	 */
	public HttpPackage(String bodySign, String body) {
		if (!TextUtils.isEmpty(bodySign)) {
			if (bodySign.endsWith(" ")) {
				this.bodySign = bodySign;
			} else {
				this.bodySign = bodySign + " ";
			}
		}
		this.body = body;
	}
	
	/**
	 * 提供对服务器返回错误码的缓存
	 */
	public HttpPackage(String body) {
		this.body = body;
	}
	
	public String getBodySign () {
		return bodySign;
	}
	
	public String getBody () {
		return body;
	}

	public void setCommandID(int commandID) {
		this.commandId = commandID;
	}

	/**
	 * commandId stays 0 unless setCommandID was called, so by default the keyed-MD5 branch runs;
	 * 0x8111 and 0x8402 return true unchecked.
	 */
	public boolean checkBodySign2(String tmpKey, PrefsHelper mHelper) {
		boolean flag = true;
		if (0x8111 == commandId || 0x8402 == commandId || 0x8402 == commandId) {
			return flag;
		}

		if (0x8001 == commandId) {

			String signValue = DesProxy.md5Hex(body);
			String publicKey = InitKeyStore.getInstance().getServPublicKey();
			String moduleKey = InitKeyStore.getInstance().getServModulusKey();
			String decValue = DesProxy.verifyBeginMsg(bodySign, publicKey,
					moduleKey);
			flag = signValue.equals(decValue);

		} else if (0x8301 == commandId) {
			InitMessageResponse initMessageResponse = new InitMessageResponse();
			String md5Value = null;
			String signValue = null;
			try {
				initMessageResponse.parseJson(body);
				int SignKeySeq = initMessageResponse.SignKeySeq;
				// The key sequence comes from the body, so an unparsable body yields false through
				// the catches below.
				md5Value = DesProxy.decryptInitMsg(bodySign, SignKeySeq);
				signValue = DesProxy.md5Hex(body);

				if (TextUtils.isEmpty(signValue) || !signValue.equals(md5Value)) {
					flag = false;
				}

			} catch (ParseException e) {
				Logger.log("HttpPkg", "checkBodySign() ParseException", e.toString());
				flag = false;
			} catch (JSONException e) {
				Logger.log("HttpPkg", "checkBodySign() JSONException", e.toString());
				flag = false;
			}

		} else {
			String signValue = DesProxy.md5Hex(tmpKey + body + tmpKey);
			// trim drops the space the constructor appended; key k and body b are checked as
			// md5Hex("kbk").
			flag = signValue.equals(bodySign.trim());
		}
		return flag;
	}

}
