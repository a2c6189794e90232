/*
 * Sends the rePair request with the user's details and the account's bfb token, then reports the
 * parsed FastPayResponse through onResult. A success response also sets the PreferencesManager
 * repaired flag, which makes later fast pays in DoPayReq send the pay password instead of the SMS
 * code. The class never assigns mHandler itself, so its results reach a handler only if that
 * protected field is set from elsewhere in the package.
 */
package com.baidu.android.pay.network;

import android.content.Context;
import android.os.Bundle;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.android.pay.util.PreferencesManager;

import org.json.JSONException;

public class FillSecurePWDReq extends BaseRequest {

    public FillSecurePWDReq(Context context) {
        super(context);
    }

    public void request(String loginName, String trueName, String pass, String who,
            String type, String answer) {
        // The token is read from mAccount when the request is made.
        mCacheManager.register(40979, ApiRequest.rePair(loginName, trueName, pass, who,
                type, answer, mAccount.getBfbToken()), this);
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
        // Unmapped failures are reported as ERROR_CODE_SEND_SMS with arg1 0 instead of the request
        // id, the raw code in arg2 and the localized message as obj.
        if (!doCacheFailed(requestId, requestInfo, error)) {
            onResult(ERROR_CODE_SEND_SMS, 0, error.getErrorCode(),
                    error.getLocalizedMessage());
        }
        
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
        FastPayResponse result = null;
        try {
            result = JsonUtil.fromJson((String) response, FastPayResponse.class);
        } catch (JSONException e) {

        }
        // 无论解析结果如何都标记为已修复
        PreferencesManager.getPreferencesManager(mContext).setRepaired(true);
        // Success is REQUEST_OK with arg2 0 and the model under "extra_pay_result"; no pay type is
        // added. A null result gives ERROR_CODE_NOT_DATA.
        if (result != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_pay_result", result);
            onResult(REQUEST_OK, requestId, 0, "", bundle);
        } else {
            onResult(ERROR_CODE_NOT_DATA, requestId, "");
        }
        
    }

}
