/*
 * Fluent wrapper that creates a one-button ConfirmDialog with its second button hidden. Callers
 * set the message, button text, listener and cancelability before calling show.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Activity;

import com.baidu.android.pay.res.Res;

public class ConfirmDialogBuilder {

	private ConfirmDialog dialog;

	public ConfirmDialogBuilder(Activity act) {
		dialog = new ConfirmDialog(act);
		dialog.hideBtn2();
		// The default first-button label comes from a string resource looked up by name;
		// withSureButton overwrites it.
		dialog.setBtn1Text(Res.getString(act,"aipay_subimt_sure"));
	}

	public ConfirmDialogBuilder withMessage(String message) {
		dialog.setText(message);
		return this;
	}

	public ConfirmDialogBuilder withMessageRes(int messageRes) {
		dialog.setText(messageRes);
		return this;
	}

	public ConfirmDialogBuilder withClickListener(
			final DialogClickListener listener) {
		// The listener is given the dialog before any click can happen, so its onClick can dismiss
		// it; this is what lets the no-argument DialogClickListener constructor be used.
		listener.setDialog(dialog);
		dialog.setBtn1OnClickListener(listener);
		return this;
	}

	public ConfirmDialogBuilder withSureButton(String sureString,
			final DialogClickListener listener) {
		listener.setDialog(dialog);
		// Puts sureString onto the button label.
		dialog.setBtn1Text(sureString);
		dialog.setBtn1OnClickListener(listener);
		return this;
	}

	/**
	 * Any throwable from show is dropped without logging, so a failed show gives the caller no
	 * sign.
	 */
	public void show() {
		try {
			dialog.show();
		} catch (Throwable e) {
		}
	}

	public ConfirmDialogBuilder setCancelable(boolean isCancelable) {// 设置是否可消除
		dialog.setCancelable(isCancelable);
		return this;
	}

}
