package com.pelsanex.mpay.ifmgr;

public interface IPayResultCallback {
	/** 支付结果回调
	 * @param resultCode 返回码：SDKApi.PAY_SUCCESS、PAY_FAIL、PAY_CANCEL、PAY_HANDLING
	 * @param signValue 结果签名，md5(key + resultInfo + key)
	 * @param resultInfo 结果信息，appid&waresid&exorderno
	 */
	public void onPayResult(int resultCode, String signValue, String resultInfo);
}
