/*
 * Shows a non-cancelable loading dialog when constructed with an Activity and dismisses it in
 * onResponse and onFinished. Subclasses that override these methods need to call super to keep the
 * dismissal. With the no-argument constructor or a null Activity, no dialog exists and both
 * callbacks do nothing. The dialog is not cleared after dismissal, so a response followed by a
 * finish dismisses twice, and any exception is ignored.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.event;

import android.app.Activity;

import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;

/**
 * 请求Adapter，实现请求回调并附加请求进度条功能
 * 
 */
public abstract class RequestTask implements RequestCallback {



	private IPayLoadingDialog mDialog = null;
	private Activity mActivity;

	public String wrongText;

	public RequestTask() {

	}

	/**
	 * 此方法获取Request之前显示进度条, 并在请求结束时关闭
	 * 
	 * @param context
	 */
	public RequestTask(Activity context, int textId) {
		// The message comes from a string resource. Of the three constructors, only this one skips
		// show() when the activity is finishing.
		if (context != null) {
			mActivity = context;
			mDialog = new IPayLoadingDialog(mActivity);
			mDialog.setMessage(mActivity.getText(textId));
			mDialog.setCancelable(false);
			if (!mActivity.isFinishing()) {
				try {
					mDialog.show();
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * 此方法获取Request之前显示进度条, 并在请求结束时关闭
	 * 
	 * @param context
	 */
	public RequestTask(Activity context, String textTitle) {
		if (context != null) {
			mActivity = context;
			mDialog = new IPayLoadingDialog(mActivity);
			mDialog.setCancelable(false);
			mDialog.setMessage(textTitle);
			try {
				mDialog.show();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 此方法获取Request之前显示进度条, 并在请求结束时关闭
	 * 
	 * @param context
	 */
	public RequestTask(Activity context, String textTitle, String textMessage,
			boolean clickCancel) {
		if (context != null) {
			mActivity = context;
			mDialog = new IPayLoadingDialog(mActivity);
			mDialog.setCancelable(false);
			mDialog.setMessage(textTitle);
			// wrongText is set only by this constructor and stays null otherwise.
			this.wrongText = textMessage;

			try {
				mDialog.show();
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onResponse(BaseResponse response) {
		// Skips dismissal once the activity is finishing.
		if (mActivity != null && !mActivity.isFinishing() && mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public void onFinished() {
		if (mActivity != null && !mActivity.isFinishing() && mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (Throwable e) {
			}
		}
	}
}
