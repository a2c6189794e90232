/*
 * Stand-in for the OAuth sign-in client. No OAuth server can be had here: authorize asks for an
 * account name in a plain dialog and issues a token for it, and request answers the two OAuth
 * calls the SDK makes (tokeninfo, revokeAuthorization) from the client's own token store (the
 * tokens it issued or was given to store, and the stored account's), with no network.
 */
package com.pelsanex.openid.baidu;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

public class Baidu {
    private static final String TOKEN_INFO_PATH = "/oauth/2.0/tokeninfo";
    private static final String REVOKE_PATH = "/passport/auth/revokeAuthorization";
    // OAuth's error answer; it holds neither "userid" nor a "1", which the callers look for.
    private static final String INVALID_TOKEN = "{\"error\":\"invalid_token\"}";

    private static final Map<String, TokenInfo> sTokens = new HashMap<String, TokenInfo>();
    private static final Set<String> sRevoked = new HashSet<String>();

    public AccessTokenManager accessTokenManager;

    /** The stand-in keeps no per-client state: no app is registered for a client id. */
    public Baidu(Context context) {
    }

    public Baidu(String clientId, Activity activity) {
    }

    public void init(Activity activity) {
        accessTokenManager = new AccessTokenManager();
    }

    public void authorize(Activity activity, BaiduDialog.BaiduDialogListener listener) {
        new BaiduDialog(activity, this, listener).show();
    }

    /**
     * Answers tokeninfo with the token's user ({"userid":uid}) and revokeAuthorization with
     * {"result":1}, or either with an error for a token this client does not know or revoked.
     */
    public String request(Context context, String url, String method) throws Exception {
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        TokenInfo info = findToken(context, uri.getQueryParameter("access_token"));
        if (path.endsWith(TOKEN_INFO_PATH)) {
            return info == null ? INVALID_TOKEN : "{\"userid\":" + info.uid + "}";
        }
        if (path.endsWith(REVOKE_PATH)) {
            if (info == null) {
                return INVALID_TOKEN;
            }
            synchronized (sTokens) {
                sTokens.remove(info.accessToken);
                sRevoked.add(info.accessToken);
            }
            return "{\"result\":1}";
        }
        throw new BaiduException("no OAuth call " + method + " " + url);
    }

    /** Issues a token for the account name; the same name always has the same uid. */
    Bundle issueToken(String uname) {
        CRC32 crc = new CRC32();
        crc.update(uname.getBytes(StandardCharsets.UTF_8));
        TokenInfo info = new TokenInfo();
        info.accessToken = UUID.randomUUID().toString().replace("-", "");
        info.uname = uname;
        // + 1: a uid of 0 means "no account" to the callers.
        info.uid = crc.getValue() + 1;
        keepToken(info);
        Bundle values = new Bundle();
        values.putString("access_token", info.accessToken);
        values.putString("uid", String.valueOf(info.uid));
        values.putString("uname", uname);
        values.putString("activetoken", UUID.randomUUID().toString().replace("-", ""));
        return values;
    }

    static void keepToken(TokenInfo info) {
        if (!TextUtils.isEmpty(info.accessToken)) {
            synchronized (sTokens) {
                sTokens.put(info.accessToken, info);
                sRevoked.remove(info.accessToken);
            }
        }
    }

    private static TokenInfo findToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        synchronized (sTokens) {
            if (sRevoked.contains(token)) {
                return null;
            }
            if (sTokens.containsKey(token)) {
                return sTokens.get(token);
            }
        }
        // A token stored by an earlier run of the app.
        TokenInfo stored = new AccessTokenManager().getTokenInfo(context);
        return stored != null && token.equals(stored.accessToken) ? stored : null;
    }
}
