/*
 * A plain dialog with a transparent window background; the view given to setView becomes its whole
 * content.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class YDialog extends Dialog {

	public YDialog(Activity context) {
		super(context);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}

	public void setView(View view){
		setContentView(view);
	}

}
