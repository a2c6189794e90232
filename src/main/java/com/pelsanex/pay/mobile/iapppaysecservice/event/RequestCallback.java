/*
 * Callbacks for a request's start, its response, and its end.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.event;

import com.pelsanex.pay.mobile.message.respones.BaseResponse;

/**
 * 请求回调接口，包含请求开始、请求结束和具体的返回数据回调。
 * 
 */
public interface RequestCallback {

	public void onPreExecute();

	public void onResponse(BaseResponse response);

	public void onFinished();

}
