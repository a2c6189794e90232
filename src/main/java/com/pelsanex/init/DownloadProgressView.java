/*
 * Builds the download-progress view in code: a vertical layout with a 16sp "downloading" text
 * above a full-width progress bar 20 pixels high. Each child gets a 10dp margin converted to
 * pixels. The two fixed ids make the message and the bar reachable with findViewById. The bar uses
 * the platform horizontal drawable for determinate progress and the SDK's "ebpay_loading" drawable
 * for indeterminate mode.
 */
package com.pelsanex.init;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;

public class DownloadProgressView {

	public static final int PROGRESS_BAR_ID = 0x6658;
	public static final int MESSAGE_TEXT_ID = 0x6657;

	public static View getView(Activity mContext) {
		int dpTopMargin = 10;
		int margin = DisplayUtil2.dip2px(dpTopMargin, mContext);

		LinearLayout rootLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams rootLayoutLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutLp);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		TextView message = new TextView(mContext);
		message.setId(MESSAGE_TEXT_ID);
		LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageLp.setMargins(margin, margin, margin, margin);
		message.setLayoutParams(messageLp);
		message.setTextSize((float) 16.0);
		message.setText("正在下载中...");
		rootLayout.addView(message);

		ProgressBar progressBar = new ProgressBar(mContext);
		progressBar.setId(PROGRESS_BAR_ID);
		LinearLayout.LayoutParams progressBarLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 20);
		progressBarLp.setMargins(margin, margin, margin, margin);
		progressBar.setLayoutParams(progressBarLp);

		// 通过反射将 mOnlyIndeterminate 设为 false，使进度条可显示确定进度
		ReflectionHelper.setFieldValue(progressBar, "mOnlyIndeterminate", false);

		// A ProgressBar built with only a context starts in indeterminate-only mode, where this
		// call would have no effect unless the flag is cleared first.
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(mContext.getResources().getDrawable(
				android.R.drawable.progress_horizontal));

		progressBar.setIndeterminateDrawable(Res.getDrawable(mContext, "ebpay_loading"));
		rootLayout.addView(progressBar);
		return rootLayout;
	}
}
