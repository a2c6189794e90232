package com.pelsanex.pay.mobile.message.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用检查请求，应答为 AppCheckResponse（AppKey）
 */
public class AppCheckRequest extends BaseRequest
{
    private static final long serialVersionUID = 2290871553402186204L;

    public String AppID;

    public AppCheckRequest()
    {
        CommandID = REQ_0402;
    }

    @Override
    public JSONObject getJSONObject() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(AppID))
        {
            jsonObject.put("AppID", AppID);
        }
        return jsonObject;
    }
}
