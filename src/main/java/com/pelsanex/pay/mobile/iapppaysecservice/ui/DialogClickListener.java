/*
 * On each click, dismisses the attached dialog and ignores any failure, then passes the click to
 * the subclass's onButtonClick, so the button action always runs after the dismiss attempt.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.view.View;

public abstract class DialogClickListener implements View.OnClickListener {

	private BaseDialog dialog;

	public DialogClickListener(BaseDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public DialogClickListener() {
		super();
	}

	public void setDialog(BaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		try {
			dialog.dismiss();
		} catch (Throwable e) {
		}
		onButtonClick(v);
	}

	public abstract void onButtonClick(View v);
}
