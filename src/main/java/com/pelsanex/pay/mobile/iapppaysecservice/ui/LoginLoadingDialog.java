/*
 * Shows the account name during login and offers a link to switch accounts. onCreate formats the
 * name into a label and colours everything after its first two characters. Tapping the link
 * dismisses the dialog, sets the shared static mSwitch flag and starts the switch-login flow with
 * the stored callback. Pressing back reports to the same callback before the dialog closes. Only
 * the three-argument constructor sets the callback, name and activity.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;
import com.pelsanex.mpay.ifmgr.IAccountCallback;
import com.pelsanex.openid.AccountManager;

public class LoginLoadingDialog extends Dialog {
	private TextView mContentView;
	private TextView mEventView;
	private String mUname;
	/**
	 * Static and public, so one value is shared by all instances: it is reset in each onCreate and
	 * set only by the switch link.
	 */
	public static boolean mSwitch = false;
	private IAccountCallback mIAccountCallback;
	private android.app.Activity mContext;

	public LoginLoadingDialog(Context context) {
		super(context);
		LogUtil.d("dialog. LoadingDialog.");
	}

	public LoginLoadingDialog(Context context, String uname, IAccountCallback callback) {
		super(context, Res.style(context, "aipay_prompt_login_dialog"));
		mIAccountCallback = callback;
		mUname = uname;
		// The context must be an Activity, or this cast throws.
		mContext = (android.app.Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("dialog. onCreate.");
		super.onCreate(savedInstanceState);
		// Cleared on every creation so a value left by an earlier dialog does not carry over.
		mSwitch = false;
		setContentView(Res.layout(getContext(), "aipay_login_loading_dialog"));
		mContentView = (TextView) findViewById(Res.id(getContext(), "account"));
		String name = getContext().getString(
				Res.string(getContext(), "ipay_login_lable"), mUname);

		if (!TextUtils.isEmpty(name)) {
			SpannableString ss = new SpannableString(name);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					Color.rgb(250, 120, 0));
			// For a 10-character label the colour spans indices 2 to 9; a label shorter than two
			// characters is never set, so the view keeps its layout text.
			if (ss.length() >= 2) {
				ss.setSpan(colorSpan, 2, ss.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				mContentView.setText(ss);
			}
		}

		mEventView = (TextView) findViewById(Res.id(getContext(), "dialog_msg"));

		mEventView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, and mSwitch is already true when login4Switch
				// runs.
				dismiss();
				mSwitch = true;
				
				AccountManager.getInstance().login4Switch(mContext, mIAccountCallback);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The callback is notified before super closes the dialog; the arguments are passed as
		// they stand.
		mIAccountCallback.onCallBack(2184, "", -1L, "");
		super.onBackPressed();
	}

	/**
	 * Replaces the switch-account handler set in onCreate; it only works after onCreate, since
	 * mEventView is null before then.
	 */
	public void setEvent(View.OnClickListener listener) {
		if (mEventView != null) {
			mEventView.setOnClickListener(listener);
		}
	}

	public void setMessage(String msg) {
		if (mContentView != null) {
			mContentView.setText(msg);
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
