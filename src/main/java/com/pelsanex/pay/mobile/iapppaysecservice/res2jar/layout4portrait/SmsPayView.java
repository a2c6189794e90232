/*
 * Shows a payment screen where the user picks an amount from the list the cash desk offers for the
 * operator code from getSystemOperator, then pays for it by text message. Amounts come from the
 * tab's cached cash desk content or from a fetch started in initData. loadNoBankMode fills
 * faceValues and displayValues, and initValueViews builds the drop-down list from displayValues.
 * Tapping submit runs requestOrder, which places an order or reuses orderId and then calls doPay,
 * whose reply arrives in mHandler. The handler sends the returned text to the returned number and
 * then asks for the last pay result; its other branches show dialogs or toasts.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.model.NoBankPayResponse;
import com.baidu.android.pay.network.DoPayReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.PromptDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PageCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.ResultCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;

import java.io.Serializable;

/**
 * The view has no (Context, AttributeSet) constructor, so it is built only from code with a
 * CashdeskTab and cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class SmsPayView extends LinearLayout implements View.OnClickListener {


	/**
	 * Supplies the host activity used for every resource lookup, the cached cash desk content, and
	 * back or reset-to-root navigation.
	 */
	private CashdeskTab mainTab;
	private TitleViewBar titleBar;
	private TextView chargeValueText;
    private TextView predictValueText;
	private Button submitButton;
    private ViewGroup chargeLayout;
    private PaytypeSchema paytype;

    /**
     * Set by initTipViews to (a - c) / 10 of the selected entry; for a = 1000 and c = 200 it is
     * 80.
     */
    private int predictValue = 0;
	/**
	 * Holds the entries of the display operator whose ctype equals systemOperator. It stays null
	 * when no operator matches or the code is not positive, and then requestOrder does nothing.
	 */
	private CashdeskResponse.NoBankMode.FaceValue[] faceValues;
	/**
	 * Parallel to faceValues: entry i is a / 100 as text, so a = 1000 shows as "10".
	 */
	private String[] displayValues = null;
	private ScrollView valueScroll;
	/**
	 * Indexes both faceValues and displayValues. It starts at the first entry and changes only
	 * when a list row is tapped.
	 */
	private int selectedIndex = 0;

	/**
	 * Order placed for the selected value; a null or empty id makes requestOrder place a new
	 * order.
	 */
	private String orderId;
	private int systemOperator;
	/**
	 * Most recent loading dialog from showLoading; dismissLoading closes only this one.
	 */
	private IPayLoadingDialog mDialog;

	


	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this view. doPay hands it to smsPay, and every pay reply lands here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			LogUtil.d("sms pay. handleMessage.");
			// The loading dialog opened by requestOrder stays up until a reply arrives, so each
			// branch starts by closing it.
			dismissLoading();
			// 3: SMS pay order content returned
			if (msg.what == 3) {
				Bundle bundle = msg.getData();
				Serializable data = null;
				if (bundle != null) {
					data = bundle.getSerializable("extra_pay_result");
				}
				LogUtil.d("sms pay. handleMessage. ok . data = " + data);
				// All three fields must be non-empty. Otherwise control falls through to the
				// generic failure toast below.
				if (data != null && data instanceof NoBankPayResponse) {
					NoBankPayResponse result = (NoBankPayResponse) data;
					if (!(TextUtils.isEmpty(result.content.checkno) || TextUtils
							.isEmpty(result.content.num) || TextUtils.isEmpty(result.content.content))) {
						try {
							LogUtil.logd("手机号：" + result.content.num + "#发送内容：" + result.content.content);
							SmsManager sms = SmsManager.getDefault();
							sms.sendTextMessage(result.content.num, null, result.content.content, null, null);
							LogUtil.logd("短信已经发出！！！");
							// The order result is queried only after sendTextMessage returns
							// without throwing. A SecurityException means SMS sending is not
							// allowed and shows the permission dialog instead of the generic
							// exception toast.
							PayOrderHelper.queryLastPayResult(mainTab.hostActivity,new PageCallback() {
								
								@Override
								public void onPageEvent() {
									mainTab.resetToRoot();									
								}
							});
						} catch (SecurityException se) {
							showSmsPermissionDialog();
							LogUtil.logd("发送短信异常=" + se.toString());
						} catch (Exception e) {
							Toast.makeText(mainTab.hostActivity,Res.string(mainTab.hostActivity, "ebpay_sms_exception"),
									Toast.LENGTH_SHORT).show();
							LogUtil.logd("发送短信异常=" + e.toString());
						}
						// Once a send has been attempted, whether it succeeded or threw, this
						// return skips the failure toast.
						return;
					}
				}
				LogUtil.d("获取短信内容出错.");
				Toast.makeText(mainTab.hostActivity,Res.string(mainTab.hostActivity, "aipay_pay_fail"), Toast.LENGTH_SHORT).show();
			} else if (msg.what == -57345 || msg.arg2 == -8) {
				// no network or HTTP I/O failure
				showNoNetworkDialog();
			} else if (msg.what == -57349) {
				mainTab.resetToRoot();
			} else {
				LogUtil.d("其他错误情况.");
				String errMsg = null;
				// Text in msg.obj is shown only when arg2 is -1 or higher; lower codes fall back
				// to the generic failure string.
				if (msg.arg2 >= -1 && msg.obj != null) {
					errMsg = (String) msg.obj;
				} else {
					errMsg = mainTab.hostActivity.getString(Res.string(mainTab.hostActivity, "aipay_pay_fail"));
				}
				Toast.makeText(mainTab.hostActivity, errMsg, Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	public SmsPayView(Context context, CashdeskTab tab, PaytypeSchema paytypeSchema) {
		super(context);
		this.mainTab = tab;
		System.out.println("tab========"+tab);
		this.paytype = paytypeSchema;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Inflates into this view itself, so the findViewById calls below search the new children.
		LayoutInflater.from(getContext()).inflate(Res.layout(mainTab.hostActivity, "aipay_sms_pay"), this);

		chargeLayout = (ViewGroup) findViewById(Res.id(mainTab.hostActivity, "v_charge_layout"));
		chargeValueText = (TextView) findViewById(Res.id(mainTab.hostActivity, "tv_charge_value"));
        predictValueText = (TextView) findViewById(Res.id(mainTab.hostActivity, "tv_predict_value"));
        submitButton = (Button) findViewById(Res.id(mainTab.hostActivity, "btn_submit"));
		valueScroll = (ScrollView) findViewById(Res.id(mainTab.hostActivity, "value_scroll"));

		titleBar = (TitleViewBar) findViewById(Res.id(getContext(), "v_title_bar"));
		titleBar.bindTab(mainTab);

		submitButton.setOnClickListener(this);
		chargeLayout.setOnClickListener(this);

		initData();
		// initValueViews only sees values that are already loaded. When initData has to fetch the
		// cash desk asynchronously, displayValues is still null here and the list is built again
		// once the fetch succeeds.
		initValueViews();
	}



	/**
	 * Uses the tab's cached cash desk content when present. Otherwise it shows a non-cancelable
	 * loading dialog and fetches the content, so the amounts appear only in the success callback.
	 */
	public void initData() {
		if (mainTab.cashdeskContent != null) {
		    loadNoBankMode(mainTab.cashdeskContent.pay.nobanksms);
		} else {
			final IPayLoadingDialog pd = new IPayLoadingDialog(mainTab.hostActivity);
			pd.setCancelable(false);
			pd.setMessage(Res.getString(mainTab.hostActivity, "getting_sms_info"));
			// Errors from showing or dismissing the dialog are swallowed, so the fetch still
			// starts and its callbacks still run.
			try{
				pd.show();
			}catch(Throwable e){
				
			}

			mainTab.fetchCashdesk(mainTab.hostActivity,
			        new PayUtil.PayInfoChangedListener() {

			            @Override
			            public void onChangeSucceed(int paymode, CashdeskResponse.Content dpc) {
                            try{
                                pd.dismiss();
                            }catch(Throwable e){
                                
                            }

					        loadNoBankMode(dpc.pay.nobanksms);
					        // Rebuilds the list now that displayValues is filled; the
					        // constructor's earlier call found it empty.
					        initValueViews();

			            }


			            @Override
			            public void onChangeFailed(int paymode, int errorcode, String msg) {
                            try{
                                pd.dismiss();
                            }catch(Throwable e){
                                
                            }

                            Toast.makeText(getContext(), "获取短信支付信息失败", Toast.LENGTH_SHORT)
                                    .show();
					        // Without amounts the screen cannot pay, so a failed fetch leaves it
					        // after the toast.
					        mainTab.back();
			            }

		            });
		}
	}


	/**
	 * With notNull true it shows the selected amount and predictValue; for a = 1000 and c = 200
	 * that is "10" and 80. With false both texts are cleared. When notNull is true, faceValues and
	 * displayValues must both hold selectedIndex.
	 */
	private void initTipViews(boolean notNull) {
		LogUtil.d("initTipViews. notNull = " + notNull);
		if (notNull) {
			chargeValueText.setText(mainTab.hostActivity.getString(Res.string(mainTab.hostActivity,
					"ebpay_mode_surplus_assis"), displayValues[selectedIndex]));
            predictValue = (int) ((faceValues[selectedIndex].a - faceValues[selectedIndex].c) / 10L);
            predictValueText.setText(getContext().getString(Res.string(mainTab.hostActivity, "aipay_sms_vbi"), String.valueOf(predictValue)));
		} else {
			chargeValueText.setText("");
            predictValueText.setText("");
		}
	}	
	
	/**
	 * Takes the entries of the first operator whose ctype equals the code from getSystemOperator.
	 * A null mode, or a code that is zero or below, leaves faceValues as it was. initTipViews then
	 * fills or clears the tip texts depending on whether any entry exists.
	 */
	private void loadNoBankMode(CashdeskResponse.NoBankMode mode) {
		if (mode != null) {
			systemOperator = CashdeskResponse.NoBankMode.getSystemOperator(mainTab.hostActivity);
			if (systemOperator > 0) {
				for (int i = 0; i < mode.display.length; i++) {
					CashdeskResponse.NoBankMode.Operator operator = mode.display[i];
					if (operator.ctype == systemOperator) {
						faceValues = operator.amount;
						break;
					}
				}
			}
			if (faceValues != null) {
				displayValues = new String[faceValues.length];
				for (int i = 0; i < faceValues.length; i++) {
					// Integer division drops the remainder, so a = 1050 also shows as "10".
					displayValues[i] = String.valueOf(faceValues[i].a / 100L);
				}
			}
		}
		initTipViews(faceValues != null && faceValues.length > 0);
	}


    @Override
    public void onClick(View v) {
	    // Ids are resolved by name on each click, the same lookups the constructor used to find
	    // these views.
	    if (v.getId() == Res.id(mainTab.hostActivity, "btn_submit")) {
		    requestOrder();
	    } else if (v.getId() == Res.id(mainTab.hostActivity, "v_charge_layout")) {
		    // Only opens the value list; tapping a row in initValueViews hides it again.
		    valueScroll.setVisibility(View.VISIBLE);
	    }
    }

    /**
     * Clears the list first, so the second call after a fetch does not duplicate rows. Each row's
     * tag is its index into displayValues, which the row's click listener reads back.
     */
    private void initValueViews() {
		LogUtil.d("### initBondCardsView.");
		LinearLayout layout = (LinearLayout) valueScroll.findViewById(Res.id(mainTab.hostActivity, "value_layout"));
		layout.removeAllViews();

		if (displayValues != null && displayValues.length > 0) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			int index = 0;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
					getContext().getResources().getDimensionPixelSize(Res.dimen(mainTab.hostActivity, "ebpay_white_line_height")));
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DisplayUtil2
					.dip2px(2.0F, getContext()));
			for (String value : displayValues) {
                View item = inflater.inflate(Res.layout(mainTab.hostActivity, "aipay_sms_pay_item"), null);
				item.setTag(Integer.valueOf(index));
				item.setBackgroundDrawable(null);

				TextView valueText = (TextView) item.findViewById(Res.id(mainTab.hostActivity, "tv_charge_value"));
				valueText.setText(getContext().getString(
						Res.string(mainTab.hostActivity, "ebpay_mode_surplus_assis"), value));

				// Only the first row shows the arrow and the label. Each later row hides the arrow
				// and keeps the label's space with INVISIBLE. It also gets a 2 dp gray divider
				// with 5 dp side margins, added just before it.
				if (index == 0) {
					((ImageView) item.findViewById(Res.id(mainTab.hostActivity, "arrow"))).setImageResource(Res.drawable(mainTab.hostActivity,
							"aipay_arrow_collapse_order"));
					item.findViewById(Res.id(mainTab.hostActivity, "arrow")).setVisibility(View.VISIBLE);
				} else {
					item.findViewById(Res.id(mainTab.hostActivity, "arrow")).setVisibility(View.GONE);
					item.findViewById(Res.id(mainTab.hostActivity, "tv_lable")).setVisibility(View.INVISIBLE);

					View view = new View(getContext());
					view.setBackgroundResource(Res.color(mainTab.hostActivity, "ebpay_gray"));
					params2.leftMargin = DisplayUtil2.dip2px(5.0F, getContext());
					params2.rightMargin = params2.leftMargin;
					layout.addView(view, params2);
				}

				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// An order belongs to its value: another value needs an order of its own.
						if (selectedIndex != (Integer) arg0.getTag()) {
							orderId = "";
						}
						selectedIndex = (Integer) arg0.getTag();
						// Passing true holds here because a row exists only for a loaded entry.
						initTipViews(true);
						valueScroll.setVisibility(View.GONE);

					}
				});
				layout.addView(item, params);
				index++;
			}
		}

	}


	/**
	 * Returns before the loading dialog opens when no amounts are loaded, so a tap then does
	 * nothing.
	 */
	private void requestOrder() {
		LogUtil.d("order. ");
		if (faceValues == null || faceValues.length == 0) {
			return;
		}
		showLoading();
		// The order id is kept after a successful order, so a second tap on submit for the same value
		// reuses it and goes straight to doPay instead of placing a new order. A failed order, or
		// picking another value, resets it to "" so the next tap orders again.
		if (!TextUtils.isEmpty(orderId)) {
			LogUtil.d("order. had orderd.");
			doPay();
		} else {
			LogUtil.d("order. not order yet.");
			// The order total is a - c. For a = 1000 and c = 200 it is 800, the same difference
			// doPay sends as its first argument.
			int totalFee = (int) (faceValues[selectedIndex].a - faceValues[selectedIndex].c);
			PayOrderHelper.requestBaiduOrder(true,mainTab.hostActivity,paytype, MyApplication.getInstance().mPricingMessageResponse, 19, totalFee, new ResultCallback() {
				
				@Override
				public void onResult(boolean succ, String orderNo) {
					if (succ) {
						LogUtil.d("order. success.");
						// Stored before doPay, so a later submit for the same value skips
						// ordering.
						orderId = orderNo;
						doPay();
					} else {
						LogUtil.d("order. fail.");
						orderId = "";
						// On failure, orderNo carries the error text, if there is any, and it is
						// shown in place of the generic message.
						dismissLoading();
						Toast.makeText(
								mainTab.hostActivity,
								TextUtils.isEmpty(orderNo) ? mainTab.hostActivity
										.getString(Res.string(mainTab.hostActivity, "ebpay_pay_fail"))
										: orderNo, Toast.LENGTH_SHORT).show();
					}				
				}
			});
		}

	}
	
	/**
	 * Sends a - c as text, then the order id, the operator code and the full a. The reply comes
	 * back to mHandler, which also closes the loading dialog.
	 */
	private void doPay() {
		LogUtil.d("doPay.");
		int value = (int) faceValues[selectedIndex].a;
		int fee = (int) faceValues[selectedIndex].c;
		DoPayReq doPayReq = new DoPayReq(mainTab.hostActivity);
	    doPayReq.smsPay(String.valueOf(value - fee), orderId, String.valueOf(systemOperator),
	    		String.valueOf(value), mHandler);
	}


	
	 /**
	  * Offers a single button that only closes the dialog; the negative button is hidden.
	  */
	 private void showSmsPermissionDialog() {
	        final PromptDialog simDialog = new PromptDialog(getContext());
	        simDialog.setMessage(Res.string(mainTab.hostActivity,"ebpay_sms_quan_xian"));
	        simDialog.setPositiveBtn(Res.string(mainTab.hostActivity,"ebpay_change_pay_modes"), new OnClickListener() {

	            @Override
	            public void onClick(View arg0) {
		            try {
			            simDialog.dismiss();
		            } catch (Throwable e) {
		            }
	            }
	        });
	        simDialog.hideNegativeButton();
	        simDialog.show();
	    }

	/**
	 * Each call creates a new dialog that the user cannot cancel. It is closed by dismissLoading
	 * from the handler or from the failed-order path.
	 */
	private void showLoading() {
		mDialog = new IPayLoadingDialog(mainTab.hostActivity);
		mDialog.setCancelable(false);
		try {
			mDialog.show();
		} catch (Throwable t) {

		}
	}

	private void dismissLoading() {
		if (mDialog != null && mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (Throwable t) {

			}
		}
	}
	
	 /**
	  * Cancel only closes the dialog. Settings closes it and opens the system settings screen with
	  * request code 0, logging any error from starting that screen.
	  */
	 private void showNoNetworkDialog() {
	        final PromptDialog notNet = new PromptDialog(mainTab.hostActivity);
	        notNet.setMessage(Res
	                .string(mainTab.hostActivity, "ebpay_no_network"));
	        notNet.setNegativeBtn(Res.string(mainTab.hostActivity,
	                "ebpay_cancel"), new OnClickListener() {
	            @Override
	            public void onClick(View v) {
		            if (notNet != null && notNet.isShowing()) {
			            try {
				            notNet.dismiss();
			            } catch (Throwable e) {
			            }
		            }
	            }

	        });
	        notNet.setPositiveBtn(Res.string(mainTab.hostActivity, "ebpay_setting"),
	                new OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
		                    if (notNet != null && notNet.isShowing()) {
			                    try {
				                    notNet.dismiss();
			                    } catch (Throwable e) {
			                    }
		                    }
		                    try {
		                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
		                        mainTab.hostActivity.startActivityForResult(intent, 0);
		                    } catch (Exception e) {
		                        LogUtil.e("",
		                                "onPrepareDialog. DIALOG_NO_NETWORK. onClick", e);
		                    }

	                    }
	                });
	        notNet.show();

	    }	



}
