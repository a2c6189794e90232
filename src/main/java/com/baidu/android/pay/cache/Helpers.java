package com.baidu.android.pay.cache;

import android.content.Context;

import com.baidu.android.pay.cache.exception.CacheException;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two ends of a request: the URL it goes to, and the check of the server's reply.
 */
public final class Helpers {

    private Helpers() {
    }

    /**
     * Lets the manager's URL translator add its parameters to the request, and returns the URL to
     * fetch: for a GET the parameters are appended as the query, for a POST they stay in
     * mRequestParams for the body.
     */
    public static String decodeUrl(Context context, CacheManager manager, RequestInfo request) {
        IUrlTranslator translator = manager.getUrlTranslator();
        if (translator != null) {
            translator.decodeUrl(context, request);
        }
        String url = request.mUri;
        if (request.mResMethod == ResMethod.post) {
            return url;
        }
        String query = encodeParams(request.mRequestParams);
        if (query.length() == 0) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + "?" + query;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + "&" + query;
    }

    /**
     * "a=1&amp;b=2", URL-encoded in UTF-8; "" for no parameters.
     */
    static String encodeParams(List<NameValuePair> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        return URLEncodedUtils.format(params, "UTF-8");
    }

    /**
     * Checks the reply envelope {"ret":0,"msg":"OK","content":{...}}: a ret other than 0 is
     * thrown with the server's code and msg, and a reply that is no JSON object as -5.
     */
    public static void checkResponse(Context context, String response) throws CacheException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            throw new CacheException(-5, "unable parse response", e);
        }
        int ret = json.optInt("ret", 0);
        if (ret != 0) {
            throw new CacheException(ret, json.optString("msg"), null);
        }
    }
}
