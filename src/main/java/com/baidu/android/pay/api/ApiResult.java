/*
 * Non-instantiable holder of a static getResult taking a source string and reflective Type.
 */
package com.baidu.android.pay.api;

import com.baidu.android.pay.model.BaseResponse;

import java.lang.reflect.Type;

public final class ApiResult {

    private ApiResult() {
    }

    public static BaseResponse getResult(String src, Type objType) {

        return null;
    }
}
