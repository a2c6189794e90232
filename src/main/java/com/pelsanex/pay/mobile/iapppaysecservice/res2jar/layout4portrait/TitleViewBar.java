/*
 * Inflates a title bar with a charge button and a back button and forwards their clicks to a
 * CashdeskTab set through bindTab. A charge click sends MSG_SHOW_CHARGE_HUB to the tab's
 * messageHandler and disables the button for two seconds. A back click hides the soft keyboard and
 * asks the tab to pop a page; when popPage returns false, an exit confirmation is shown.
 * Confirming the exit reports an event and finishes the cashdesk activity with result 1003.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.statistics.EventReporter;

public class TitleViewBar extends LinearLayout implements View.OnClickListener {
	private ImageView chargeButton, backButton;
	/**
	 * Null until bindTab is called; both onClick and showExitConfirm do nothing while it is null.
	 */
	private CashdeskTab tabController;

	public TitleViewBar(Context context) {
		super(context);
		init();
	}

	public TitleViewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				Res.layout(getContext(), "aipay_title_bar"), this);

		chargeButton = (ImageView) findViewById(Res.id(getContext(),
				"img_v_charge"));
		backButton = (ImageView) findViewById(Res.id(getContext(), "title_back"));

		chargeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	public void hideBackButton(){
		backButton.setVisibility(View.GONE);
	}

	public void bindTab(CashdeskTab tabController) {
		this.tabController = tabController;
	}

	/**
	 * Clicks are ignored until bindTab has been called.
	 */
	@Override
	public void onClick(final View v) {
		if (tabController != null) {
			if (v.getId() == Res.id(getContext(), "img_v_charge")) {
				// The button stays unclickable for 2 seconds, so a burst of taps sends only one
				// message.
				v.setClickable(false);
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						v.setClickable(true);
					}
				}, 2*1000);
				tabController.messageHandler.sendEmptyMessage(CashdeskTab.MSG_SHOW_CHARGE_HUB);
			} else if (v.getId() == Res.id(getContext(), "title_back")) {
				InputMethodManager imm = (InputMethodManager) tabController.hostActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only when the host activity has a focused view with a
				// window token; flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
				if (tabController != null
						&& tabController.hostActivity != null
						&& tabController.hostActivity.getCurrentFocus() != null
						&& tabController.hostActivity.getCurrentFocus()
								.getWindowToken() != null) {
					imm.hideSoftInputFromWindow(tabController.hostActivity
							.getCurrentFocus().getWindowToken(), 2);
				}
				// When popPage returns false, the exit confirmation is shown instead.
				if (!tabController.popPage()) {
					showExitConfirm();
				}
			}
		}
	}

	/**
	 * Hidden uses GONE, so the charge button also gives up its space in the bar.
	 */
	public void setChargeVisible(boolean visible) {
		if (visible) {
			chargeButton.setVisibility(View.VISIBLE);

		} else {
			chargeButton.setVisibility(View.GONE);
		}
	}

	public void showExitConfirm() {

		if (tabController != null) {
			final Activity mActivity = tabController.hostActivity;
			ConfirmDialog	dialog = new ConfirmDialog(
						mActivity);
			dialog.setBt2Bg(Res.drawable(mActivity,
					"aipay_bt_wt_selector"));
			dialog.setBt2TextColor(Res.getColor(mActivity,
					"aipay_text_555555"));
			dialog.setText(Res
					.getString(mActivity, "aipay_exit"));
			// Only the second button gets a listener here; confirming records event 1104 and
			// finishes the cashdesk activity with result code 1003.
			dialog.setBtn2OnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EventReporter.getInstance(mActivity).addEvent(1104, "98#0");
					tabController.cashdeskActivity
							.finishWithResult(1003);
				}
			});

			// Any Throwable from show is swallowed, so if the dialog cannot be displayed nothing
			// appears and nothing is reported.
			try {
				dialog.show();
			} catch (Throwable e) {
			}

		}
	}
}
