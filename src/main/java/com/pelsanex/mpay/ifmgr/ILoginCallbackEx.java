package com.pelsanex.mpay.ifmgr;

public interface  ILoginCallbackEx
{
	/**
	 * Equal to IAccountCallback's codes. SDKApi.loginUIEx passes rtnCode through to the caller
	 * unchanged.
	 */
	static final int RETCODE_SUCCESS = 0X8886;
	static final int RETCODE_FAIL = 0X887;
	static final int RETCODE_CANCEL = 0X888;
	/** 登录结果回调说明
	 * @param rtnCode 	返回码
	 * @param uid 		用户id
	 * @param userName 	用户名
	 * @param sessionId 会话id
	 * @param payToken 	支付token
	 */
	public void onCallBack(int rtnCode,String uid,String userName,String sessionId,String payToken);
}
