/*
 * Adds to the base dialog a single message text view, inflated into the content area, and sets the
 * first button to dismiss the dialog by default.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;

public class ConfirmDialog extends BaseDialog {

	private TextView mTextView;

	public ConfirmDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(getContext()).inflate(
				Res.layout(getContext(), "aipay_comfirm_dialog_view"), null);
		// The view is added before tv_text is looked up inside it, so mTextView comes from this
		// inflated layout and not from the base one.
		mContentLayout.addView(view);
		mTextView = (TextView) view.findViewById(Res.id(getContext(),
				"tv_text"));

		// Default handler only; a later setBtn1OnClickListener call, as made by
		// ConfirmDialogBuilder, replaces it.
		mBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dismiss();
				} catch (Throwable e) {
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setText(String str) {
		if (mTextView != null)
			mTextView.setText(str);
	}

	public void setText(int resId) {
		if (mTextView != null) {
			mTextView.setText(resId);
		}
	}

}
