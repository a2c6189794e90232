/*
 * Shows a full-window hint image that closes when its root view is tapped. An image resource
 * passed to the constructor is held until onCreate inflates the layout; setImageRes sets it
 * directly afterwards.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

public class HintDialog extends Dialog {
	
	private ImageView mImageView;
	/**
	 * -1 means no image was given, so onCreate keeps the image from the layout.
	 */
	private int mResid = -1;

	public HintDialog(Context context) {
		super(context, Res.style(context, "aipay_hint_dialog"));
		LogUtil.d("dialog. LoadingDialog.");
	}
	
	public HintDialog(Context context, int resid) {
		super(context, Res.style(context, "aipay_hint_dialog"));
		mResid  = resid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("dialog. onCreate.");
		super.onCreate(savedInstanceState);
		setContentView(Res.layout(getContext(), "aipay_hint_dialog"));
		
		View root = findViewById(Res.id(getContext(), "rootView"));
		root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// cancel is used rather than dismiss, so a cancel listener set on the dialog also
				// fires.
				cancel();
				
			}
		});
		mImageView = (ImageView) findViewById(Res.id(getContext(), "hint_img"));
		if (mResid != -1) {
			mImageView.setImageResource(mResid);
		}
	}
	
	/**
	 * mImageView is assigned only in onCreate, so this needs the dialog to have been created by
	 * showing it first.
	 */
	public void setImageRes(int resid){
		mImageView.setImageResource(resid);
	}


}
