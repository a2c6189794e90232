/*
 * Stand-in for the OAuth sign-in client's token manager: it keeps the signed-in account (token,
 * name, uid) as one JSON line in the ".account_game" file, through ToolUtils' account helpers (on
 * the SD card when there is one, else in the app's files, as Util clears it).
 */
package com.pelsanex.openid.baidu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenManager {

    public void storeToken(Bundle values, String uname, long uid, Context context) {
        TokenInfo info = new TokenInfo();
        info.accessToken = values.getString("access_token");
        info.uname = uname;
        info.uid = uid;
        String text;
        try {
            text = new JSONObject().put("access_token", info.accessToken).put("uname", uname)
                    .put("uid", uid).toString();
        } catch (JSONException e) {
            return;
        }
        if (ToolUtils.hasSDcard()) {
            ToolUtils.writeAccountToSdCard(text);
        } else {
            ToolUtils.writeAccountToCache(text, context);
        }
        Baidu.keepToken(info);
    }

    /** The stored account, or null when none is stored. */
    public TokenInfo getTokenInfo(Context context) {
        String text = ToolUtils.hasSDcard() ? ToolUtils.readAccountFromSDCard()
                : ToolUtils.readAccountFromCache(context);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            TokenInfo info = new TokenInfo();
            info.accessToken = json.optString("access_token", null);
            info.uname = json.optString("uname", null);
            info.uid = json.optLong("uid");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
