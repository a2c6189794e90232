package com.pelsanex.mpay.ifmgr;

public interface  IAccountCallback
{
	/**
	 * Same return code values as ILoginCallbackEx for success, fail and cancel.
	 */
	int RETCODE_SUCCESS = 0X8886;
	int RETCODE_FAIL = 0X887;
	int RETCODE_CANCEL = 0X888;
	
	/** 非异步回调需要在主线程刷新UI
	 * @param rtnCode 返回码
	 * @param userName 用户名
	 * @param uid 用户id
	 * @param sessionId 会话id
	 */
	public void onCallBack(int rtnCode,String userName,long uid,String sessionId);
}
