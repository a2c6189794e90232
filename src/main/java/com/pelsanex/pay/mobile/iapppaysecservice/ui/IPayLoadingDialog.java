package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.content.Context;
import android.os.Bundle;

import com.baidu.android.pay.view.LoadingDialog;

/**
 * 收银台的加载对话框：钱包的 LoadingDialog，另外记住 show() 之前设置的提示文字。
 */
public class IPayLoadingDialog extends LoadingDialog {

	private CharSequence mMessage;

	public IPayLoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mMessage != null) {
			super.setMessage(mMessage.toString());
		}
	}

	@Override
	public void setMessage(String message) {
		setMessage((CharSequence) message);
	}

	public void setMessage(CharSequence message) {
		mMessage = message;
		super.setMessage(message == null ? null : message.toString());
	}
}
