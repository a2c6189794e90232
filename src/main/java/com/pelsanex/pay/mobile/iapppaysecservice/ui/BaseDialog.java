/*
 * Builds a styled dialog frame: the constructor inflates a layout holding a title, a content
 * container and two buttons, and keeps those views in protected fields so subclasses can fill
 * them. Each setter and hide method checks its view for null first, so a view missing from the
 * layout makes the call do nothing instead of throwing. Content is added by appending views to the
 * container. show and dismiss catch exceptions from the window system and only print them.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;

public class BaseDialog extends Dialog {
	protected TextView mTitleView;
	protected LinearLayout mContentLayout;
	protected Button mBtn1;
	protected Button mBtn2;

	public BaseDialog(Context context) {
		// The style and every view id are looked up by name at runtime through Res, so a renamed
		// resource gives a null view rather than a compile error.
		super(context, Res.style(context, "aipay_prompt_dialog"));
		setContentView(Res.layout(getContext(), "aipay_base_dialog_view"));
		mBtn1 = (Button) findViewById(Res.id(getContext(), "btn_1"));
		mBtn2 = (Button) findViewById(Res.id(getContext(), "btn_2"));
		mTitleView = (TextView) findViewById(Res.id(getContext(), "tv_dlg_title"));
		mContentLayout = (LinearLayout) findViewById(Res.id(getContext(),
				"v_content"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setTitle(String title) {
		if (mTitleView != null)
			mTitleView.setText(title);
	}

	public void setBtn1Text(String str) {
		if (mBtn1 != null)
			mBtn1.setText(str);
	}

	public void setBtn2Text(String str) {
		if (mBtn2 != null)
			mBtn2.setText(str);

	}

	public void addView(View view) {
		if (mContentLayout != null)
			mContentLayout.addView(view);
	}

	public void hideBtn1() {
		if (mBtn1 != null)
			mBtn1.setVisibility(View.GONE);
	}

	public void setBt2Bg(int resId) {
		if (mBtn2 != null)
			mBtn2.setBackgroundResource(resId);
	}

	public void setBt2TextColor(int color) {
		if (mBtn2 != null)
			mBtn2.setTextColor(color);
	}

	public void hideBtn2() {
		if (mBtn2 != null)
			mBtn2.setVisibility(View.GONE);
	}

	public void setBtn1OnClickListener(View.OnClickListener ls) {
		if (mBtn1 != null)
			mBtn1.setOnClickListener(ls);
	}

	public void setBtn2OnClickListener(View.OnClickListener ls) {
		if (mBtn2 != null)
			mBtn2.setOnClickListener(ls);
	}

	/**
	 * Returns new params each call, with full parent width and wrapped height, for views passed to
	 * addView.
	 */
	public LinearLayout.LayoutParams getLayoutParam() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

	@Override
	public void dismiss() {
		// Dismissing a window that is no longer attached can throw; catching it here keeps callers
		// such as click handlers from crashing.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		// An exception from the window system during show is printed instead of reaching the
		// caller.
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
