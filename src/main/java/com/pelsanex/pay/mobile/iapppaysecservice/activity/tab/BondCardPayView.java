/*
 * Shows a payment popup that pays with a saved bank card or with the account balance, and handles
 * both through to the result. initPayState, or refreshWithContent, reads the cashier content to
 * set passMode (no secret, pay password or SMS code) and the card list. show() builds the views
 * once. A pay tap then goes either to the controller's balancePay or to submitPay. submitPay gets
 * and caches an order number if none is held, then calls doFastPay. When a fast-pay response
 * carries an order number, a timer polls the result and queryHandler reports success through the
 * PayController. The card steps all use the first entry of bondCards as the selected card.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse.BondCard;
import com.baidu.android.pay.model.CashdeskResponse.Content;
import com.baidu.android.pay.model.CashdeskResponse.User;
import com.baidu.android.pay.model.FastPayResponse;
import com.baidu.android.pay.model.QueryTransResponse;
import com.baidu.android.pay.network.DoPayReq;
import com.baidu.android.pay.network.GetSmsCodeReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.LoadingDialog;
import com.pelsanex.PopupHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayController;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuerier;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.ResultCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.OneKeyPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.PromptDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 绑定过的银行卡页面
 */
public class BondCardPayView extends TabBase implements View.OnClickListener {

	/**
	 * Built once in show(). Every findViewById here goes through it, so methods that touch views
	 * need show() to have run first.
	 */
	private View rootView; // root view
	private LinearLayout tipLayout;
	private ImageView arrowImage;
	private LinearLayout vcodeArea;// Vcode area, may not be visible when no-PIN user
	private TextView tipType;// type text
	private TextView tipBalance;// amount text
	private TextView tipPass;// PIN or PayVCode text

	private TextView payAmount;// amount text
	private TextView goodsName;
	private Button payButton;// pay button

	private TextView getSmsCodeButton;
	private TextView smsCodeSent;
	private TextView selectOtherView;
	private ImageView mPassDel;

	private EditText mPass;

	private ImageView mClose;

	private LinearLayout tipListLayout;
	/**
	 * The order matters: index 0 is the selected card. Picking a row in the card list moves that
	 * card to the front instead of tracking a separate selection index.
	 */
	private LinkedList<BondCard> bondCards;

	/**
	 * Used without null checks in the pay, close, success and cash-hub paths, so
	 * setActivityCallback must be called before any of them can run.
	 */
	private PayController activityCallback;

	// 0: no password, 1: pay password, 2: sms code
	private int passMode;

	/**
	 * A null or empty value means no order exists yet. submitPay requests one and caches it here
	 * so a retry skips the order request. A failed request resets it to empty.
	 */
	private String baiduOrderNo;

	private User user;

	/**
	 * A value of 1 selects the balance path. Any other value pays with bondCards.get(0).
	 */
	private int mPayType;

	/**
	 * Countdown for the SMS resend button. It is cancelled on close, on select-other and on exits
	 * that close the cashdesk, so it stops rewriting the button text.
	 */
	private CountDownTimer mTimer;

	/**
	 * Passed to finishWithResult when the popup is closed. Each pay tap resets it to 1003, and
	 * showPayError sets it to 1002.
	 */
	private int requestCode = 1003;

	/**
	 * A new dialog is created by each submitPay. Whichever handler branch ends the attempt
	 * dismisses it, and dismiss is wrapped in try because the window may already be gone.
	 */
	private LoadingDialog loadingDialog;

	// to query
	private CountDownTimer queryTimer = null;
	/**
	 * Receives the checkPayReslut poll replies started in doFastPay. The no-argument Handler binds
	 * to the Looper of the thread that builds this view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler queryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 3 with trans_state "0" marks a confirmed result (other states keep polling); the
			// poll timer is stopped first so onFinish cannot show a timeout after success.
			QueryTransResponse state = msg.what == 3 ? (QueryTransResponse) msg.getData().getSerializable("extra_pay_result") : null;
			if (state != null && state.content != null && "0".equals(state.content.trans_state)) {
				LogUtil.d("mQueryHandler. handleMessage. ok");
				if (queryTimer != null)
					queryTimer.cancel();

				LogUtil.d("mQueryHandler. handleMessage. query. ok");
				if (loadingDialog != null && loadingDialog.isShowing()) {
					try {
						loadingDialog.dismiss();
					} catch (Throwable t) {
					}
				}
                // The loading dialog is dismissed first so it does not stay on screen over the
                // success screen.
                activityCallback.showPaySuccess();

			} else if (msg.arg1 == 40969 && msg.arg2 == 9999) {
				LogUtil.d("mQueryHandler. handleMessage. 9999");
			}
		}

	};

	/**
	 * Only hands the host activity and container to TabBase. Callback, pay type and pay state stay
	 * unset until their setters and initPayState run.
	 */
	public BondCardPayView(Activity activity, ViewGroup parent) {
		super(activity, parent);
	}

	public void setActivityCallback(PayController activity) {
		activityCallback = activity;
	}

	/**
	 * Must be called before initPayState, which reads mPayType to decide whether an empty card
	 * list is allowed.
	 */
	public void setPayType(int type) {
		mPayType = type;
	}

	/**
	 * Defaults to SMS mode (2). Example: no_password_pay_status 1, price 500, limit 1000 gives
	 * compareTo -1, which is not 1, so passMode is 0. A price of 1500 gives 1, so the is_repaired
	 * check decides instead. Returns false and closes the cashdesk when there are no cards on a
	 * card payment. Null data returns true and changes nothing.
	 */
	public boolean initPayState(Content data) {
		if (data != null) {
			passMode = 2;
			if (data.user != null) {
				user = data.user;
				BigDecimal finalPrice = new BigDecimal(PayOrderHelper.computeOriginalPrice(MyApplication.getInstance().mPricingMessageResponse));
				if (data.user.no_password_pay_status == 1
						&& (finalPrice.compareTo(new BigDecimal(data.user.no_password_pay_amount)) != 1)) {
					// no pass
					passMode = 0;
				} else if (data.user.is_repaired == 1) {
					// need pass
					passMode = 1;
				}
			}
			// The cards are copied into a LinkedList so the card-list click handler can remove one
			// and reinsert it at the front.
			List<BondCard> list = Arrays.asList(data.pay.easypay.bind_card_arr);
			if (list != null)
				bondCards = new LinkedList<BondCard>(list);
			// The balance path (mPayType 1) accepts an empty card list, because it never reads a
			// card.
			if (bondCards == null || (mPayType != 1 && bondCards.isEmpty())) {
				EventReporter.getInstance(hostActivity).addEventId(1205);
				closeCashdesk();
				return false;
			}
		}
		return true;
	}

	/**
	 * Rebuilds only the card rows, not the summary tips. It needs rootView, so show() must have
	 * run before it.
	 */
	public void refreshWithContent(Content data) {
		if (initPayState(data))
			initBondCardsView();
	}

	@Override
	public void show() {
		// The page is built on the first call only. Later calls reattach the same view bean, so
		// typed text and visibility states are kept.
		if (currentPage == null) {
			rootView = OneKeyPayView.getView(hostActivity);

			initViews();
			// The width is fixed at 300dp and the height wraps the content; the popup is centred
			// in its parent.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil2.dip2px(300, hostActivity),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			rootView.setLayoutParams(params);
			currentPage = PopupHelper.getInstance().createViewBean(rootView, "");
		}

		// The container is cleared before adding the page, so re-showing does not stack a second
		// copy of it.
		container.removeAllViews();
		container.addView(currentPage.view);
	}

	/**
	 * Finds views and wires listeners. The amount, goods name, padding and tips are filled only
	 * when activityCallback is already set, so setActivityCallback should come before show().
	 */
	private void initViews() {
		LogUtil.d("### initViews.");
		mClose = (ImageView) rootView.findViewById(Res.id(hostActivity, "btn_close"));
		mClose.setOnClickListener(this);

		payButton = (Button) rootView.findViewById(Res.id(hostActivity, "btn_pay"));
		payButton.setOnClickListener(this);
		payAmount = (TextView) rootView.findViewById(Res.id(hostActivity, "pay_amount"));
		goodsName = (TextView) rootView.findViewById(Res.id(hostActivity, "goods_name"));

		tipLayout = (LinearLayout) rootView.findViewById(Res.id(hostActivity, "tip_layout"));
		tipType = (TextView) rootView.findViewById(Res.id(hostActivity, "tip_type"));
		tipBalance = (TextView) rootView.findViewById(Res.id(hostActivity, "tip_balance"));
		arrowImage = (ImageView) rootView.findViewById(Res.id(hostActivity, "arrow"));

		vcodeArea = (LinearLayout) rootView.findViewById(Res.id(hostActivity, "message_vcode_area"));
		tipPass = (TextView) rootView.findViewById(Res.id(hostActivity, "tip_pass"));
		getSmsCodeButton = (TextView) rootView.findViewById(Res.id(hostActivity, "get_sms_code"));
		smsCodeSent = (TextView) rootView.findViewById(Res.id(hostActivity, "sms_code_sent"));
		getSmsCodeButton.setOnClickListener(this);
		
		mPass = (EditText) rootView.findViewById(Res.id(hostActivity, "sms_code"));
		// The clear icon applies only in password mode. In other modes it stays hidden whatever
		// the focus.
		mPass.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (passMode == 1) {
					if (hasFocus) {
						if (mPass.getText().toString().trim().length() > 0)
							mPassDel.setVisibility(View.VISIBLE);
						else
							mPassDel.setVisibility(View.GONE);
					} else
						mPassDel.setVisibility(View.GONE);
				} else
					mPassDel.setVisibility(View.GONE);
			}
		});
		// The icon is assigned after the focus listener is registered. That works because the
		// listener only runs later, on a focus change.
		mPassDel = (ImageView) rootView.findViewById(Res.id(hostActivity, "pass_del"));
		mPassDel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPass.setText("");
				mPass.requestFocus();
			}
		});
		// In password mode this shows the clear icon while any non-blank text is present. The pay
		// button is enabled by the separate watcher added in initPassLayout.
		mPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (passMode == 1) {
					if (mPass.getText().toString().trim().length() > 0)
						mPassDel.setVisibility(View.VISIBLE);
					else
						mPassDel.setVisibility(View.GONE);
				}
			}
		});

		selectOtherView = (TextView) rootView.findViewById(Res.id(hostActivity, "select_other"));
		selectOtherView.setOnClickListener(this);

		if (activityCallback != null) {
			BigDecimal finalPrice = new BigDecimal(PayOrderHelper.computeOriginalPrice(MyApplication.getInstance().mPricingMessageResponse));
			// Example: a price of 600 times BigDecimal 0.01 (scale 2) gives 6.00, so the field
			// reads "6.00".
			payAmount.setText(finalPrice.multiply(BigDecimal.valueOf(0.01)).toString());
	        goodsName.setText(MyApplication.getInstance().mPricingMessageResponse.getChargePointName());

			// Applies the padding for the orientation at build time. adjustPadding is public, so
			// it can be called again later.
			adjustPadding(hostActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
			initPayTypeTips();
		}
	}

	/**
	 * Vertical padding is 15dp in portrait and 4dp in landscape. In landscape the scroll view is
	 * also moved to the bottom of its inner content.
	 */
	public void adjustPadding(boolean isPortrait) {
		rootView.findViewById(Res.id(hostActivity, "order_layout")).setPadding(DisplayUtil2.dip2px(10, hostActivity),
				DisplayUtil2.dip2px(isPortrait ? 15 : 4, hostActivity), DisplayUtil2.dip2px(10, hostActivity),
				DisplayUtil2.dip2px(isPortrait ? 15 : 4, hostActivity));
		if (!isPortrait) {
			scrollToBottom(rootView.findViewById(Res.id(hostActivity, "scrollView1")), rootView.findViewById(Res.id(hostActivity, "inner_view")));
		}
	}

	/**
	 * The scroll is posted to run after the current message, when the views may have been
	 * measured. Example: inner height 900 and scroll height 600 scroll to y=300. When the content
	 * fits, nothing moves.
	 */
	public static void scrollToBottom(final View scroll, final View inner) {
		Handler mHandler = new Handler();

		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
				if (offset > 0) {
					scroll.scrollTo(0, offset);
				}
			}
		});
	}

	/**
	 * The balance branch sets the shared final price to the original price, shows balance and
	 * price in coins, and hides the arrow and code area. The card branch describes
	 * bondCards.get(0), which initPayState only lets through when the list is non-empty.
	 */
	private void initPayTypeTips() {
		LogUtil.d("### initPayTypeTips.");
		if (mPayType == 1) {
			// v balance
			MyApplication.getInstance().mFinalPrice = PayOrderHelper.computeOriginalPrice(MyApplication.getInstance().mPricingMessageResponse);
			LogUtil.d("initPayTypeTips. v balance = " + MyApplication.getInstance().mBalance);
			tipType.setText(hostActivity.getString(Res.string(hostActivity, "aipay_v_balance"), activityCallback.convertPriceToCoins(MyApplication.getInstance().mBalance)));
			tipBalance.setTextColor(Color.rgb(234, 139, 70));
			tipBalance.setText(hostActivity.getString(Res.string(hostActivity, "aipay_price"),
					activityCallback.convertPriceToCoins(MyApplication.getInstance().mFinalPrice)));

			arrowImage.setVisibility(View.GONE);
			vcodeArea.setVisibility(View.GONE);
		} else {
			// bondcard
			tipBalance.setText("");
			BondCard data = bondCards.get(0);

			String cardno = data.account_no;
			int totalLen = cardno.length();
			// Example: "6222021234567890" becomes "****7890". A number of three characters or
			// fewer, such as "123", is kept whole as "****123".
			cardno = "****" + (totalLen > 3 ? cardno.substring(totalLen - 4) : cardno);
			String cardtype;
			if (data.card_type == 1)
				cardtype = hostActivity.getString(Res.string(hostActivity, "ebpay_pay_mode_credit"));
			else
				cardtype = hostActivity.getString(Res.string(hostActivity, "ebpay_pay_mode_debit"));
			tipType.setText(data.bank_name + " " + cardtype + " " + cardno);
			// With a single card, tipLayout gets no click listener and the list can never open.
			if (bondCards.size() > 1) {
				arrowImage.setVisibility(View.VISIBLE);
				// only visible with multiple card
				tipLayout.setOnClickListener(this);
				initBondCardsView();
			}

			// Runs again each time the selected card changes, which resets the code field and the
			// pay button.
			initPassLayout();
		}
	}

	@SuppressLint("InlinedApi")
	private void initPassLayout() {
		LogUtil.d("### initPassLayout. pass status = " + passMode);
		if (passMode == 0)
			vcodeArea.setVisibility(View.GONE);
		else if (passMode == 1) {
			tipPass.setText(hostActivity.getString(Res.string(hostActivity, "ebpay_pay_pass")));
			mPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			mPass.setHint(Res.string(hostActivity, "aipay_pay_pass_hint"));
			mPass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			mPass.setText("");
			mPassDel.setVisibility(View.GONE);
			getSmsCodeButton.setVisibility(View.GONE);
			vcodeArea.setVisibility(View.VISIBLE);
		} else {
			mPass.setText("");
			mPassDel.setVisibility(View.GONE);
			tipPass.setText(hostActivity.getString(Res.string(hostActivity, "aipay_valid_code")));

			getSmsCodeButton.setVisibility(View.VISIBLE);
			vcodeArea.setVisibility(View.VISIBLE);
		}
		mPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text enables pay, spaces included. submitPay then checks the raw
				// text for emptiness again.
				if (s.toString().length() > 0) {
					payButton.setEnabled(true);
				} else
					payButton.setEnabled(false);
			}
		});

		// Without this, pay would stay in its layout default until the first edit. Only the
		// no-secret mode may pay without typing.
		payButton.setEnabled(passMode == 0 ? true : false);
	}

	@SuppressLint("HandlerLeak")
	private void getSmsCode() {
		LogUtil.d("### getSmsCode.");
		smsCodeSent.setVisibility(View.GONE);
		getSmsCodeButton.setClickable(false);

		final BondCard data = bondCards.get(0);
		new GetSmsCodeReq(hostActivity).get(data.mobile, data.account_no, String.valueOf(data.card_type), true, user != null ? user.true_name : "", user != null ? user.certificate_code
						: "", new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 3) {
							String tmpMobile = null;
							// Example: "13812345678" becomes "138***5678". A number of six
							// characters or fewer leaves tmpMobile null, and that null is passed
							// into the format string.
							if (data.mobile != null && data.mobile.length() > 6) {
								tmpMobile = data.mobile.substring(0, 3) + "***"
										+ data.mobile.substring(data.mobile.length() - 4, data.mobile.length());
							}
							smsCodeSent.setText(hostActivity.getString(Res.string(hostActivity, "aipay_valid_code_sent"), tmpMobile));
							smsCodeSent.setVisibility(View.VISIBLE);
							mPass.requestFocus();
						} else {
							if (mTimer != null)
								mTimer.cancel();
							// A message in msg.obj is shown as is; otherwise the generic
							// send-failed text is shown.
							smsCodeSent.setText(msg.obj == null ? hostActivity.getString(Res.string(hostActivity, "ebpay_send_fail")) : (String) msg.obj);
							smsCodeSent.setVisibility(View.VISIBLE);
							getSmsCodeButton.setText(hostActivity.getString(Res.string(hostActivity, "ebpay_get_sms_code")));
							getSmsCodeButton.setClickable(true);
						}

					}

				}, baiduOrderNo, PayUtil.getInstance().getSpNo(), String.valueOf(MyApplication.getInstance().mFinalPrice));
		mTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// The seconds are whole divisions, so 59999 ms remaining shows 59.
				getSmsCodeButton.setText(hostActivity.getString(Res.string(hostActivity, "ebpay_resend"), millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				getSmsCodeButton.setText(hostActivity.getString(Res.string(hostActivity, "ebpay_get_sms_code")));
				getSmsCodeButton.setClickable(true);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// btn_select_other only gets this listener in showPayError, so both ids lead back to the
		// cashier hub.
		if (id == Res.id(hostActivity, "select_other") || id == Res.id(hostActivity, "btn_select_other")) {
			if (mTimer != null)
				mTimer.cancel();
			EventReporter.getInstance(hostActivity).addEventId(1205);
			closeCashdesk();
		} else if (id == Res.id(hostActivity, "btn_pay")) {
			// Resetting to 1003 means an earlier error's 1002 does not carry over into a new
			// attempt.
			requestCode = 1003;
			if (mPayType == 1) {
				// v balance
				activityCallback.balancePay(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 255)
							showPayError((String) msg.obj);
						else if (msg.what == 254) {
							if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj))
								showPayError((String) msg.obj);
							else {
								showNoNetworkDialog();
							}
						}
					}

				});
			} else
				submitPay();
		} else if (id == Res.id(hostActivity, "tip_layout")) {
			// tipListLayout is set in initBondCardsView, which runs in the same step that attaches
			// this listener.
			tipListLayout.setVisibility(View.VISIBLE);
		} else if (id == Res.id(hostActivity, "get_sms_code")) {
			getSmsCode();
		} else if (id == Res.id(hostActivity, "btn_close")) {
			if (mTimer != null)
				mTimer.cancel();
			activityCallback.finishWithResult(requestCode);
		}
	}

	/**
	 * Rebuilds the card rows from bondCards, tagging each row with its index. The first row shows
	 * the collapse arrow; the others get a grey separator line added before them.
	 */
	private void initBondCardsView() {
		LogUtil.d("### initBondCardsView.");
		tipListLayout = (LinearLayout) rootView.findViewById(Res.id(hostActivity, "tip_list_layout"));
		tipListLayout.removeAllViews();
		if (bondCards != null) {
			int index = 0;
			LayoutInflater inflater = LayoutInflater.from(hostActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					hostActivity.getResources().getDimensionPixelSize(Res.dimen(hostActivity, "ebpay_white_line_height")));
			// One params object is shared by every separator. Each pass writes the same 5dp
			// margins into it before it is used.
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil2.dip2px(2, hostActivity));

			for (BondCard data : bondCards) {
				View v = inflater.inflate(Res.layout(hostActivity, "aipay_one_key_tip_layout"), null);
				v.setTag(index);
				v.setBackgroundDrawable(null);
				String cardno = data.account_no;
				int totalLen = cardno.length();
				cardno = "****" + (totalLen > 3 ? cardno.substring(totalLen - 4) : cardno);
				String cardtype;
				if (data.card_type == 1)
					cardtype = hostActivity.getString(Res.string(hostActivity, "ebpay_pay_mode_credit"));
				else
					cardtype = hostActivity.getString(Res.string(hostActivity, "ebpay_pay_mode_debit"));
				((TextView) v.findViewById(Res.id(hostActivity, "tip_type"))).setText(data.bank_name + " " + cardtype + " " + cardno);

				if (index == 0) {
					((ImageView) v.findViewById(Res.id(hostActivity, "arrow"))).setImageResource(Res
							.drawable(hostActivity, "aipay_arrow_collapse_order"));
					v.findViewById(Res.id(hostActivity, "arrow")).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(Res.id(hostActivity, "arrow")).setVisibility(View.GONE);
					View line = new View(hostActivity);
					line.setBackgroundResource(Res.color(hostActivity, "ebpay_gray"));
					params2.leftMargin = DisplayUtil2.dip2px(5, hostActivity);
					params2.rightMargin = params2.leftMargin;
					tipListLayout.addView(line, params2);
				}

				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Example: with [A,B,C], tapping the row tagged 2 gives [C,A,B]; the
						// summary and rows are then rebuilt. Tapping the first row only hides the
						// list.
						int position = (Integer) v.getTag();
						if (position > 0 && position < bondCards.size()) {
							// switch position and first
							BondCard data = bondCards.get(position);
							bondCards.remove(position);
							bondCards.add(0, data);

							// refresh
							initPayTypeTips();
							initBondCardsView();
						}
						tipListLayout.setVisibility(View.GONE);
					}
				});

				tipListLayout.addView(v, params);
				index++;
			}
		}
	}

	/**
	 * A secret is required unless passMode is 0. A non-cancelable loading dialog covers the
	 * attempt. A cached order number is reused; otherwise one is requested first, and doFastPay
	 * runs only when that request succeeds.
	 */
	private void submitPay() {
		final String pass = mPass.getText().toString();
		if (passMode == 0 || !TextUtils.isEmpty(pass)) {
			loadingDialog = new LoadingDialog(hostActivity);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(hostActivity.getString(Res.string(hostActivity, "ebpay_paying")));
			try {
				loadingDialog.show();
			} catch (Exception e) {
			}

			if (!TextUtils.isEmpty(baiduOrderNo))
				doFastPay(pass);
			else {
				final BondCard data = bondCards.get(0);

				PayOrderHelper.requestBaiduOrder(false, hostActivity, null, MyApplication.getInstance().mPricingMessageResponse,
						data.card_type == 1 ? 18 : 17, 0, new ResultCallback() {
							@Override
							public void onResult(boolean issuccess, String result) {
								if (issuccess) {
									baiduOrderNo = result;
									doFastPay(pass);
								} else {
									baiduOrderNo = "";
									if (loadingDialog != null && loadingDialog.isShowing()) {
										try {
											loadingDialog.dismiss();
										} catch (Throwable t) {
										}
									}
									Toast.makeText(hostActivity,
											TextUtils.isEmpty(result) ? hostActivity.getString(Res.string(hostActivity, "aipay_pay_fail")) : result,
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}
		} else {
			Toast.makeText(hostActivity, hostActivity.getString(
					passMode == 1 ? Res.string(hostActivity, "ebpay_pay_pass_null") : Res.string(hostActivity, "ebpay_sms_code_null"))
					, Toast.LENGTH_SHORT).show();
			mPass.requestFocus();
		}
	}

	@SuppressLint("HandlerLeak")
	private void doFastPay(final String pass) {
		final BondCard data = bondCards.get(0);
		PaytypeSchema vSchema = null;
		List<PaytypeSchema> schemas = MyApplication.getInstance().mPricingMessageResponse.getPaytypeList();
		int payType = data.card_type == 1 ? 18 : 17;
		// The loop does not break, so when several schemas share the account value the last one
		// wins.
		for (PaytypeSchema schema : schemas) {
			if (schema.PayAccount == payType) {
				vSchema = schema;
			}
		}
		// With no matching schema, the payment cannot be priced, so the user is sent back to the
		// cashier hub.
		if (vSchema == null) {
			Toast.makeText(hostActivity, Res.string(hostActivity, "aipay_error_exit"), Toast.LENGTH_SHORT).show();
			if (mTimer != null)
				mTimer.cancel();
			EventReporter.getInstance(hostActivity).addEventId(1205);
			closeCashdesk();
		} else {
			MyApplication.getInstance().mFinalPrice = PayOrderHelper.computeFinalPrice(vSchema, MyApplication.getInstance().mPricingMessageResponse);
			LogUtil.d("doFastPay. final price = " + MyApplication.getInstance().mFinalPrice);
			new DoPayReq(hostActivity).fastPay(String.valueOf(MyApplication.getInstance().mFinalPrice),
													   baiduOrderNo,
													   data.account_no,
													   String.valueOf(data.card_type),
													   passMode == 0,
													   data.mobile,
													   passMode == 2 ? pass : "",
													   data.true_name,
													   passMode == 1 ? pass : "",
														   new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 3) {
							Bundle bundle = msg.getData();
							FastPayResponse result;
							Serializable data = null;
							if (bundle != null)
								data = bundle.getSerializable("extra_pay_result");

							LogUtil.d("bbbb. handleMessage. fast pay. data = " + data);
							if (data != null && data instanceof FastPayResponse) {
								LogUtil.d("bbbb. handleMessage. obj not null");
								result = (FastPayResponse) data;
								if (result.content != null && !TextUtils.isEmpty(result.content.order_no)) {
									LogUtil.d("bbbb. handleMessage. to check");
									// A 20-second timer with 5-second ticks polls about four
									// times, the first tick coming as soon as it starts. Success
									// in queryHandler cancels it, so onFinish only runs when no
									// confirmed result arrived.
									queryTimer = new CountDownTimer(20000, 5000) {

										@Override
										public void onTick(long millisUntilFinished) {
											LogUtil.d("bbbb. handleMessage. check");
											new GetSmsCodeReq(hostActivity).checkPayReslut(
													40969, result.content.order_no, result.content.bank_no, queryHandler);
										}

										@Override
										public void onFinish() {
											LogUtil.d("bbbb. handleMessage. finish");
											if (loadingDialog != null && loadingDialog.isShowing()) {
												try {
													loadingDialog.dismiss();
												} catch (Throwable t) {
												}
											}
											// On timeout the dialog is dismissed and a timeout
											// toast shown. The popup stays open and the order
											// number stays cached.
											Toast.makeText(
													hostActivity,
													hostActivity.getString(Res.string(hostActivity, "ebpay_pay_fail_help"),
															hostActivity.getString(Res.string(hostActivity, "aipay_time_out"))), Toast.LENGTH_LONG)
													.show();
										}
									};
									queryTimer.start();
									// Returning here keeps the loading dialog up while polling
									// runs; the timer or queryHandler dismisses it.
									return;
								}
							}
							// A code-3 reply without an order number is treated as a plain
							// failure.
							if (loadingDialog != null && loadingDialog.isShowing()) {
								try {
									loadingDialog.dismiss();
								} catch (Throwable t) {
								}
							}
							Toast.makeText(hostActivity, Res.string(hostActivity, "aipay_pay_fail"), Toast.LENGTH_SHORT).show();
						} else if (msg.what == -57349) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								try {
									loadingDialog.dismiss();
								} catch (Throwable t) {
								}
							}
							Toast.makeText(hostActivity, Res.string(hostActivity, "aipay_error_exit"), Toast.LENGTH_SHORT).show();
							if (mTimer != null)
								mTimer.cancel();
							EventReporter.getInstance(hostActivity).addEventId(1205);
							closeCashdesk();
						} else if (msg.what == -57345 || msg.arg2 == -8) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								try {
									loadingDialog.dismiss();
								} catch (Throwable t) {
								}
							}
							showNoNetworkDialog();
						} else if ((msg.what == -57350 && passMode != 1)
								|| (msg.what == -57352 && passMode != 2)) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								try {
									loadingDialog.dismiss();
								} catch (Throwable t) {
								}
							}
							Toast.makeText(hostActivity, Res.string(hostActivity, "aipay_error_exit"), Toast.LENGTH_SHORT).show();
							if (mTimer != null)
								mTimer.cancel();
							EventReporter.getInstance(hostActivity).addEventId(1205);
							closeCashdesk();
						} else {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								try {
									loadingDialog.dismiss();
								} catch (Throwable t) {
								}
							}
							// The server text is shown only when arg2 is at least -1 and msg.obj
							// is non-null; otherwise the generic failure text is shown.
							Toast.makeText(
									hostActivity,
									(msg.arg2 < -1 || msg.obj == null) ? hostActivity
											.getString(Res.string(hostActivity, "aipay_pay_fail")) : (String) msg.obj, Toast.LENGTH_LONG)
									.show();
						}

					}

				});
		}
	}

	/**
	 * Cancel only dismisses the dialog. Settings dismisses it and opens the system Settings screen
	 * with request code 0, and any failure to start it is logged.
	 */
	private void showNoNetworkDialog() {
		final PromptDialog notNet = new PromptDialog(hostActivity);
		notNet.setMessage(Res.string(hostActivity, "ebpay_no_network"));
		notNet.setNegativeBtn(Res.string(hostActivity, "ebpay_cancel"), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (notNet != null && notNet.isShowing()) {
					try {
						notNet.dismiss();
					} catch (Throwable t) {
					}
				}
			}

		});
		notNet.setPositiveBtn(Res.string(hostActivity, "ebpay_setting"), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (notNet != null && notNet.isShowing()) {
					try {
						notNet.dismiss();
					} catch (Throwable t) {
					}
				}
				try{
					hostActivity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
				} catch(Exception e) {
					LogUtil.e("", "onPrepareDialog. DIALOG_NO_NETWORK. onClick", e);
				}
			}

		});
		try {
			notNet.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the scroll content with the error panel and sets requestCode to 1002 for the close
	 * button. The panel's button is routed through onClick, which returns to the cashier hub.
	 */
	private void showPayError(String msg) {
		requestCode = 1002;
		TextView title = (TextView) rootView.findViewById(Res.id(hostActivity, "textView1"));
		title.setText(hostActivity.getString(Res.string(hostActivity, "ebpay_pay_fail")));
		rootView.findViewById(Res.id(hostActivity, "scrollView1")).setVisibility(View.GONE);
		rootView.findViewById(Res.id(hostActivity, "textView1")).setVisibility(View.VISIBLE);
		rootView.findViewById(Res.id(hostActivity, "logo_img")).setVisibility(View.GONE);
		((TextView) rootView.findViewById(Res.id(hostActivity, "error_text"))).setText(msg);
		rootView.findViewById(Res.id(hostActivity, "error_layout")).setVisibility(View.VISIBLE);
		rootView.findViewById(Res.id(hostActivity, "btn_select_other")).setOnClickListener(this);
	}

	/**
	 * Before returning to the hub, the last transaction id is stored as unfinished so it can be
	 * queried later. An empty id leaves the earlier stored value unchanged.
	 */
	private void closeCashdesk() {
		if (!TextUtils.isEmpty(PayOrderHelper.lastPayTransId))
			PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
		activityCallback.showCashHub();
	}

}
