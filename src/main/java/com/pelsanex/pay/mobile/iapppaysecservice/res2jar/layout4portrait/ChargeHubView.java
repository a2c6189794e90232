/*
 * Shows the available charge types: the constructor inflates the page in its empty state and calls
 * init, which asks the cashdesk activity for the charge list. The callback either shows a retry
 * text or turns each usable ChargetypeSchema into a PaytypeSchema and passes the list to
 * showPayTypes, which may drop the balance entry and binds the rest to payTypeView. Taps on a type
 * become messages to tab.messageHandler, which opens the next page; the about text sends a
 * web-page message the same way.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PageCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.paramlist.ChargetypeSchema;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;
import com.pelsanex.statistics.UserActivityReporter;

import java.util.ArrayList;

/**
 * 充值方式选择布局
 */
public class ChargeHubView extends RelativeLayout implements View.OnClickListener {

	private TitleViewBar titleBar;

	private TextView chargeTip;

	private PayTypeView payTypeView;

	private TextView aboutView;

	private CashdeskTab tab;

	/**
	 * Sent as the message object with MSG_SHOW_WEB when the about text is tapped.
	 */
	private final static String ABOUT_URL = "http://pay-help.example/content/mp/game/about.html";

	private LinearLayout mEmptyLayout;

	private ProgressBar mProgressBar;

	private TextView mTextView;

	public ChargeHubView(Context context, CashdeskTab tab) {
		super(context);
		this.tab = tab;

		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(context).inflate(
				Res.layout(context, "aipay_charge_hub"), this);

		chargeTip = (TextView) findViewById(Res.id(context, "charge_tip"));
		payTypeView = (PayTypeView) findViewById(Res.id(context,
				"v_pay_type_list"));
		aboutView = (TextView) findViewById(Res.id(context, "tv_about_v"));

		titleBar = (TitleViewBar) findViewById(Res
				.id(getContext(), "v_title_bar"));
		titleBar.bindTab(this.tab);
		aboutView.setOnClickListener(this);

		mEmptyLayout = (LinearLayout) findViewById(Res.id(context,
				"empty_view"));
		// The page starts with the empty layout shown and both the progress bar and retry text
		// hidden until init's callback answers.
		mEmptyLayout.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) findViewById(Res.id(context,
				"progress_bar"));
		mProgressBar.setVisibility(View.GONE);
		mTextView = (TextView) findViewById(Res.id(context, "reget"));
		mTextView.setVisibility(View.GONE);
		
		chargeTip.setVisibility(View.GONE);

		// The retry text reruns init, which fetches the charge list again.
		mTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				init();
			}
		});

		init();
	}

	/**
	 * 设置充值方式列表
	 */
	public void showPayTypes(ArrayList<PaytypeSchema> payTypeList) {
		// Without cashdesk content the tab filters the list itself, and no balance is passed to
		// payTypeView.
		if(tab.cashdeskContent == null){
			tab.removeUnsupportedTypes(payTypeList);
		}else{
			int ammount=Integer.parseInt(tab.cashdeskContent.pay.balance.balance_amount);
			// The balance entry is dropped when the balance pay status is "0" or "2", the balance
			// parses to 0 or less, the user is a semi account, or is_repaired is 0; a balance of
			// "0" alone removes it.
			if("0".equals(tab.cashdeskContent.pay.balance.balance_pay_status) ||"2".equals(tab.cashdeskContent.pay.balance.balance_pay_status)||ammount<=0||1==tab.cashdeskContent.user.is_semi_account||tab.cashdeskContent.user.is_repaired==0){
				for (int i = 0; i < payTypeList.size(); i++) {//不具备余额支付条件或余额小于等于0时去掉余额支付方式
					if(payTypeList.get(i).getPayAccount()==PaytypeSchema.PAY_ACCOUNT_BFB_YUE_V2){
						// Only the first matching entry is removed; the break also stops the loop
						// before the shifted indexes are read.
						payTypeList.remove(i);
						break;
					}
				}

			}
		}
		payTypeView.setPayTypeList(payTypeList);
		payTypeView.setOnPayTypeClickListener(new PayTypeClickListener());
		if(tab.cashdeskContent!=null){
			payTypeView.setBalance(Integer.parseInt(tab.cashdeskContent.pay.balance.balance_amount));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == Res.id(getContext(), "tv_about_v")) {
			Message msg = new Message();
			msg.what = CashdeskTab.MSG_SHOW_WEB;
			msg.obj = ABOUT_URL;
			tab.messageHandler.sendMessage(msg);
		}
	}

	public class PayTypeClickListener implements PayTypeView.OnPayTypeClickListener {

		@Override
		public void onPayTypeClick(final View itemView, int index,
				PaytypeSchema payType) {
			// The tapped item stays unclickable for 2000 ms, so repeated taps do not post several
			// page messages.
			itemView.setClickable(false);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					itemView.setClickable(true);
				}
			}, 2000);
			// A null type posts nothing, though the item is still re-enabled after 2 seconds.
			if (payType != null) {
				
				// Reports event 2302 with the account number as text and saves a charge flag
				// before the page message is sent.
				EventReporter.getInstance(tab.hostActivity).addEvent(
						2302, payType.PayAccount + "");
				UserActivityReporter.saveChargeTransFlag(tab.hostActivity);
				// Each case sends a different message code to tab.messageHandler: type 19 shows the
				// SMS page, types 2 and 8 the card page with TYPE_NORMAL, and any other type the
				// face-value page.
				switch (payType.PayAccount) {
				case PaytypeSchema.PAY_ACCOUNT_HUAFEI_V2:
					Message msg = new Message();
					msg.what = CashdeskTab.MSG_SHOW_SMS_PAY;
					msg.obj = payType;
					tab.messageHandler.sendMessage(msg);
					break;

				case PaytypeSchema.PAY_ACCOUNT_SHENZHOUFU:
					Message msg_yx = new Message();
					msg_yx.what = CashdeskTab.MSG_SHOW_NO_CARD_PAY;
					msg_yx.obj = payType;
					msg_yx.arg1 = PayOrderHelper.TYPE_NORMAL;
					tab.messageHandler.sendMessage(msg_yx);
					break;
				case PaytypeSchema.PAY_ACCOUNT_DIANKA:
					Message msg_cz = new Message();
					msg_cz.what = CashdeskTab.MSG_SHOW_NO_CARD_PAY;
					msg_cz.obj = payType;
					msg_cz.arg1 = PayOrderHelper.TYPE_NORMAL;
					tab.messageHandler.sendMessage(msg_cz);
					break;

				default:
					Message msg_other = new Message();
					msg_other.what = CashdeskTab.MSG_SHOW_CHARGE_FACE;
					msg_other.obj = payType;
					tab.messageHandler.sendMessage(msg_other);
					break;
				}
			}
		}
	}

	/**
	 * 初始化本页信息
	 */
	private void init() {
		// Resets to the empty state with the retry text hidden, so a retry tap hides it until the
		// callback shows it again if still needed.
		mEmptyLayout.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
		tab.cashdeskActivity.getChargeListForPay(new PageCallback() {
			@Override
			public void onPageEvent() {
				// A missing response or a count of 0 keeps the empty layout and shows the retry
				// text.
				if (MyApplication.getInstance().mGetChargeListMsgResponse == null
						|| MyApplication.getInstance().mGetChargeListMsgResponse.ChargetypeNum == 0) {
					mEmptyLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					mTextView.setVisibility(View.VISIBLE);
				} else {
					mEmptyLayout.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					mTextView.setVisibility(View.GONE);
					chargeTip.setVisibility(View.VISIBLE);
					ArrayList<PaytypeSchema> paytypeSchemaList = new ArrayList<PaytypeSchema>();
					for (ChargetypeSchema chargetypeSchema : MyApplication
							.getInstance().mGetChargeListMsgResponse.ChargetypeList) {

						int paytype = chargetypeSchema.PayAccount;
						
						if (!PaytypeSchema.isAliableChargetype(paytype)) {
							continue;
						}
						// Type 19 is kept only when the app may send SMS and the SIM is ready.
						if (paytype == 19
								&& (!ToolUtils.hasSendSmsPermission(tab.hostActivity) ||!ToolUtils.isSimReady(tab.hostActivity))) {
							
							continue;
						}
						String taypeValue = chargetypeSchema.PayAccountDesc;
						PaytypeSchema paytypeSchema = new PaytypeSchema();
						paytypeSchema.PayAccount = paytype;
						// FeeRate arrives as a string and is parsed into the float ChargeDiscount.
						paytypeSchema.ChargeDiscount = Float
								.parseFloat(chargetypeSchema.FeeRate);
						paytypeSchema.PayAccountDesc = taypeValue;
						paytypeSchema.PayAccountInfo=chargetypeSchema.payAccountInfo;
						paytypeSchemaList.add(paytypeSchema);
					}
					showPayTypes(paytypeSchemaList);
				}
			}
		});
	}
}
