/*
 * Builds the cashier hub screen and turns taps on it into payment actions. The constructor
 * inflates a landscape or portrait layout and binds its child views. Callers then fill the screen
 * through the setters: price, balance tip, pricing details with activity notices, and the pay type
 * list. A pay type tap is routed by its PayAccount code either to a PayOrderHelper start method or
 * to a message for the CashdeskTab's handler. Taps on the help line open the dialer, and taps on
 * the help text open a "more" page. Most paths read the pricing response held by the MyApplication
 * singleton, and clickLocked debounces pay type taps.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.pay.mobile.iapppaysecservice.PayResultHandler;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PageCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayResultQuerier;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.ResultCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.AlwaysMarqueeTextView;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Constants2;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.ActivitySchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class PayHubView extends RelativeLayout implements View.OnClickListener {

	private CashdeskTab cashdeskTab;
	private PayTypeView payTypeView;
	private OrderView orderView;

	private TitleViewBar titleViewBar;

	private TextView helpWapTextView;
	private TextView mHelpPhoneTextView;

	private View noticeView;
	private AlwaysMarqueeTextView noticeTextView;

	private View moreView;

	private TextView versionTextView;

	/**
	 * 防止重复点击
	 */
	boolean clickLocked;

	/**
	 * Only calls super, so every view field and cashdeskTab stay null; the setters and click
	 * handlers need the two-argument constructor.
	 */
	public PayHubView(Context context) {
		super(context);
	}

	/**
	 * cashdeskTab is kept for every later pay, message and click handler, so it must be the live
	 * tab.
	 */
	public PayHubView(Context context, CashdeskTab	mainTab) {
		super(context);

		this.cashdeskTab = mainTab;

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			// Landscape inflates the horizontal hub layout, and portrait inflates the vertical
			// one.
			if (Constants2.isLandscape) {
				LayoutInflater.from(context).inflate(Res.layout(context, "aipay_pay_hub_h"), this);
			}
			else {
				LayoutInflater.from(context).inflate(Res.layout(context, "aipay_pay_hub_v"), this);
			}

		// These lookups run after inflating into this view, so both layouts must define each id or
		// the later casts and calls fail.
		payTypeView = (PayTypeView) findViewById(Res.id(context, "v_pay_type_list"));
		orderView = (OrderView) findViewById(Res.id(context, "v_order_info"));

		titleViewBar = (TitleViewBar) findViewById(Res.id(this.getContext(), "v_title_bar"));

		helpWapTextView = (TextView) findViewById(Res.id(this.getContext(), "tv_help_wap"));

		noticeView = findViewById(Res.id(context, "v_notice"));
		noticeTextView = (AlwaysMarqueeTextView) findViewById(Res.id(context, "tv_notice"));

		mHelpPhoneTextView = (TextView)findViewById(Res.id(context, "tv_help_phone_no"));
		// The service text replaces the layout's default only when it is non-empty.
		if (!TextUtils.isEmpty(MyApplication.getInstance().mServiceInfo)) {
			mHelpPhoneTextView.setText(MyApplication.getInstance().mServiceInfo);
		}

		versionTextView = (TextView)findViewById(Res.id(context, "tv_version"));
		// The version string resource is formatted with "2.3.1" as its argument.
		versionTextView.setText(context.getResources().getString(Res.string(context, "aipay_version"),"2.3.1"));
		
		mHelpPhoneTextView.setOnClickListener(this);
		helpWapTextView.setOnClickListener(this);

		titleViewBar.bindTab(cashdeskTab);
		titleViewBar.setChargeVisible(true);

		titleViewBar.hideBackButton();

		// moreView is the overlay page that the help text tap shows and the
		// setMoreVisibility/isMoreVisible pair controls.
		moreView = findViewById(Res.id(context, "ipay_more_page"));

		// A TextView marquee scrolls only while the view is selected, so the notice is selected
		// once here.
		noticeTextView.setSelected(true);

	}

	public void setPrice(String price) {
		orderView.setPrice(price);
	}

	public void setBalanceTip(String balance){
		payTypeView.setVBalanceTip(balance);
	}
	
	/**
	 * orderView receives msg even when it is null, but the notice list is updated only for a
	 * non-null msg, so a null msg leaves the old notice as it was.
	 */
	public void setPricing(PricingMessageResponse msg) {
		orderView.setOrderInfo(msg);

		if (msg != null) {
			setActivityList(msg.getActivityList());
		}
	}

	/**
	 * Null or empty lists hide the notice bar. Otherwise all Detail texts are joined with no
	 * separator, so "A" and "B" show as "AB", and a null Detail adds "null".
	 */
	public void setActivityList(ArrayList<ActivitySchema> list) {
		if (list == null || list.size() == 0) {
			noticeView.setVisibility(View.GONE);
			return;
		}

		String str = "";
		for (int i = 0; i < list.size(); ++i) {
			ActivitySchema schema = list.get(i);
			
			str += schema.Detail;

		}

		noticeView.setVisibility(View.VISIBLE);
		noticeTextView.setText(str);

	}

	/**
	 * A fresh click handler is attached after each new list is set.
	 */
	public void setPayTypeList(List<PaytypeSchema> payTypeList) {
		payTypeView.setPayTypeList(payTypeList);
		payTypeView.setOnPayTypeClickListener(new PayTypeClickHandler());
	}


	// 直接下单支付
	private void startPay(final int bfbType, final int payType, final PaytypeSchema paySchema) {
		// The order request's callback only forwards success and the order string to
		// PayUtil.updateOrder. doPay below is called as soon as this call returns, not from the
		// callback.
		PayOrderHelper.requestBaiduOrder(false, cashdeskTab.hostActivity, paySchema,
				MyApplication.getInstance().mPricingMessageResponse, payType,0, new ResultCallback()
				{

					@Override
					public void onResult(boolean isSucc, String baiduOrder) {
						if (isSucc) {
							PayUtil.getInstance().updateOrder(true, baiduOrder);
						} else {
							PayUtil.getInstance().updateOrder(false, baiduOrder);
						}
					}

				});
		// flag turns true if any pay type in the stored pricing response has PayAccount 25. Only
		// then does doPay receive a fallback callback.
		boolean flag = false;
		// Assumes the app singleton holds a pricing response with a non-null pay type list.
		ArrayList<PaytypeSchema> list = MyApplication.getInstance().mPricingMessageResponse.getPaytypeList();
		for (PaytypeSchema schema : list) {
			if(schema.PayAccount == 25 ){
				flag = true;
			}
		}
		// The price is passed as computeOriginalPrice rendered as a string. The discount comes
		// from paySchema, or 0 when it is null.
		PayUtil.getInstance().doPay(cashdeskTab.hostActivity, bfbType, null ,
				cashdeskTab.cashdeskContent, ""+PayOrderHelper.computeOriginalPrice(MyApplication.getInstance().mPricingMessageResponse),
				MyApplication.getInstance().mPricingMessageResponse.ChargePointName,
				MyApplication.getInstance().mPricingMessageResponse.WaresName,
				MyApplication.getInstance().mPricingMessageResponse.CpName,
				MyApplication.getInstance().mPricingMessageResponse.CpServiceNo, new PayResultHandler(cashdeskTab, false, payType, new PageCallback() {
					@Override
					public void onPageEvent() {
						cashdeskTab.cashdeskActivity.onPaySucceeded();
					}
				}),flag ? new PayUtil.HanXinCallBack() {
					@Override
					public void callBack() {
						// The last transaction id is recorded as unfinished before the code-25
						// payment starts, so the result querier can find it.
						PayResultQuerier.unfinishedPayTransId = PayOrderHelper.lastPayTransId;
						PayOrderHelper.payByUnionPay(false, cashdeskTab.hostActivity, null,
								MyApplication.getInstance().mPricingMessageResponse, 25,0);
					}
				} : null, paySchema != null ? paySchema.getDiscount() : 0);
	}

	/**
	 * Dispatches a tapped pay type by its PayAccount code.
	 */
	public class PayTypeClickHandler implements PayTypeView.OnPayTypeClickListener {
		@Override
		public void onPayTypeClick(final View itemView, int index, final PaytypeSchema payType) {
			// Null schemas and taps while locked are ignored, which blocks double submits.
			if (payType != null && !clickLocked) {
				clickLocked = true;
				itemView.setClickable(false);
				// The lock and the item's clickability are restored on the main thread after 4000
				// ms for code 9 and 2000 ms for any other code.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clickLocked = false;
						itemView.setClickable(true);
					}
				}, payType.PayAccount == 9 ? 4000 : 2000);

				// The final price is stored on the singleton before dispatching, so the pay paths
				// below can read it.
				MyApplication.getInstance().mFinalPrice = PayOrderHelper.computeFinalPrice(payType, MyApplication.getInstance().mPricingMessageResponse);

				// Event 1302 is reported with the account code as its text, for example "24".
				EventReporter.getInstance(cashdeskTab.hostActivity).addEvent(
						1302, ""+payType.PayAccount);
				// Codes missing from this switch still get the lock, the stored price and the
				// event, but start nothing.
				switch (payType.PayAccount) {
				// Codes 1 and 24 both start the same flow with 24. On success the stored last pay
				// type is still the tapped code, so 1 stays 1.
				case 1:
				case 24:
					PayOrderHelper.startAlipayPay(false, cashdeskTab, payType,
							MyApplication.getInstance().mPricingMessageResponse, 24,0,new PageCallback() {
						@Override
						public void onPageEvent() {
							cashdeskTab.cashdeskActivity.onPaySucceeded();
							cashdeskTab.preferences.put(CashdeskTab.LAST_PAY_TYPE_KEY,
									payType.PayAccount);
						}
					});
					break;
				case 9:
					PayOrderHelper.startTenpayPay(false, cashdeskTab, payType,
							MyApplication.getInstance().mPricingMessageResponse, 9,0,new PageCallback() {
						@Override
						public void onPageEvent() {
							cashdeskTab.cashdeskActivity.onPaySucceeded();
							cashdeskTab.preferences.put(CashdeskTab.LAST_PAY_TYPE_KEY,
									payType.PayAccount);
						}
					});
					break;

				// Code 0 starts no payment and only asks the tab to move the selected entry to the
				// top.
				case 0:
					cashdeskTab.moveSelectedToTop();
					break;

				// Sends MSG_SHOW_NO_CARD_PAY with the schema as obj and TYPE_CHARGE as arg1.
				case 8:
					Message msg_cz = cashdeskTab.messageHandler.obtainMessage();
					msg_cz.what = CashdeskTab.MSG_SHOW_NO_CARD_PAY;
					msg_cz.obj = payType;
					msg_cz.arg1 = PayOrderHelper.TYPE_CHARGE;
					cashdeskTab.messageHandler.sendMessage(msg_cz);
					break;

				// This sends the same message as case 8: MSG_SHOW_NO_CARD_PAY with TYPE_CHARGE and the
				// schema as obj.
				case 2:
					Message msg_yx = cashdeskTab.messageHandler.obtainMessage();
					msg_yx.what = CashdeskTab.MSG_SHOW_NO_CARD_PAY;
					msg_yx.obj = payType;
					msg_yx.arg1 = PayOrderHelper.TYPE_CHARGE;
					cashdeskTab.messageHandler.sendMessage(msg_yx);
					break;

				// Code 7 hands off to the activity's balance check with true.
				case 7:
					cashdeskTab.cashdeskActivity.checkBalanceAndPay(true);
					break;
				// startPay takes the doPay type first and the account code second, so 17 maps to 7
				// and 18 maps to 6.
				case 17:
					startPay(7, 17, payType);
					break;
				case 18:
					startPay(6, 18, payType);
					break;
				// Code 25 starts directly with no success callback here.
				case 25:
					PayOrderHelper.payByUnionPay(false, cashdeskTab.hostActivity, payType,
							MyApplication.getInstance().mPricingMessageResponse,25,0);
					break;
				}
			}

		}
	}

	/**
	 * The view ids are resolved through Res on each click and compared with the clicked view.
	 */
	@Override
	public void onClick(View v) {

		if (Res.id(this.getContext(), "tv_help_phone_no") == v.getId()) {
			String phoneNum = mHelpPhoneTextView.getText().toString();
			// An empty help number does nothing. ACTION_DIAL only opens the dialer with the number
			// filled in and places no call.
			if (!TextUtils.isEmpty(phoneNum)) {
				Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
				this.getContext().startActivity(intentDial);
			}
		} else if (Res.id(this.getContext(), "tv_help_wap") == v.getId()) {
			// Each opening of the more page sets new listeners on its tabs, replacing the ones set
			// before.
			moreView.setVisibility(View.VISIBLE);

			View tras = moreView.findViewById(Res.id(
					this.getContext(), "tras_view"));
			// Tapping the backdrop view closes the more page.
			tras.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					moreView.setVisibility(View.GONE);
				}
			});

			View bankcardMgrTab = moreView.findViewById(Res.id(this.getContext(), "more_tab_bank_card_mgr"));
			bankcardMgrTab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a network a toast is shown and the page stays open.
					if (false == ToolUtils.isNetworkAvailable(cashdeskTab.hostActivity) ) {
						Toast.makeText(getContext(), Res.getString(PayHubView.this.getContext(), "ebpay_no_network"), Toast.LENGTH_SHORT).show();
					} else {
						moreView.setVisibility(View.GONE);
						// The bank card view is posted as the message's obj for the tab's handler
						// to show.
						Message msg = new Message();
						// The bank card view is built here and handed to the tab through
						// MSG_SHOW_BANK_CARDS to be shown.
						BankCardManagerView bankCardView = new BankCardManagerView(getContext(), cashdeskTab);
						msg.what = CashdeskTab.MSG_SHOW_BANK_CARDS;
						msg.obj = bankCardView;
						cashdeskTab.messageHandler.sendMessage(msg);
					}
				}
			});
			// The help tab closes the page and posts MSG_SHOW_HELP with the help address as obj.
			View helpTab = moreView.findViewById(Res.id(this.getContext(), "more_tab_help_center"));
			helpTab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					moreView.setVisibility(View.GONE);
					Message msg = new Message();
					msg.what = CashdeskTab.MSG_SHOW_HELP;
					msg.obj = "http://help.example/content/sdkhelp/";
					cashdeskTab.messageHandler.sendMessage(msg);
				}
			});
		}

	}

	/**
	 * Ignores a missing moreView and any value other than VISIBLE, INVISIBLE or GONE.
	 */
	public void setMoreVisibility(int visibility) {
		if (null != moreView &&
			(View.VISIBLE == visibility || View.GONE == visibility || View.INVISIBLE == visibility)) {
			moreView.setVisibility(visibility);
		}
	}

	/**
	 * True only when moreView exists and is VISIBLE, so INVISIBLE counts as hidden.
	 */
	public boolean isMoreVisible() {
		if (null != moreView && View.VISIBLE == moreView.getVisibility()) {
			return true;
		}
		return false;
	}
	
}
