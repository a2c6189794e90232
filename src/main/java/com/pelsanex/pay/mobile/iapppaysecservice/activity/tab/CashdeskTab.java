/*
 * Runs the cashdesk tab. attach loads the available pay types, restores the last chosen one from
 * preferences, and requests cashdesk data. It then shows the pay hub at once, or shows a loading
 * dialog until PayInfoListener reports back. Sub-pages open when a message is posted to
 * messageHandler, which pushes the current page onto the inherited stack, wraps the new view in a
 * page bean and swaps it into the container. Going back pops that stack through TabBase and calls
 * show(), which redraws the current page and refreshes the balance tip when that page is the hub.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.PayUtil;
import com.pelsanex.PopupHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.PayController;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.PayOrderHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.aliwappay.AliWapPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.BankCardManagerView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.NoCardPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.ChargeFaceView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.ChargeHubView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.PayHubView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.SmsPayView;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait.WebLoadView;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Constants2;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.statistics.EventReporter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CashdeskTab extends TabBase {

	/**
	 * Full list from the controller. A failed fetch trims it through removeUnsupportedTypes, and
	 * moveSelectedToTop reorders it.
	 */
	public List<PaytypeSchema> paytypeList;
	/**
	 * When non-empty, the hub shows this list instead of paytypeList. attach fills it with the
	 * last-used type plus a "more" entry.
	 */
	public List<PaytypeSchema> selectedPaytypeList;
	/**
	 * Null until data arrives. While it and currentPage are both null, a listener callback builds
	 * the hub.
	 */
	public CashdeskResponse.Content cashdeskContent;
	public PayHubView payHubView;
	public PrefsHelper preferences;
	/**
	 * Id given to the root hub page and checked by show(). The handler has no case for it, so it
	 * falls to default.
	 */
	public static final int MSG_SHOW_HUB = 1;
	public static final int MSG_SHOW_CHARGE_HUB = 2;
	public static final int MSG_SHOW_CHARGE_FACE = 3;
	public static final int MSG_SHOW_SMS_PAY = 4;
	public static final int MSG_SHOW_NO_CARD_PAY = 5;
	public static final int MSG_SHOW_WEB = 6;
	public static final int MSG_SHOW_ALI_WAP = 7;
	public static final int MSG_SHOW_HELP = 8;
	public static final int MSG_SHOW_EXTRA = 9;
	public static final int MSG_SHOW_BANK_CARDS = 10;
	public static final int MSG_CODE_549 = 549;
	public static final int MSG_CODE_550 = 550;
	public static final int MSG_CODE_551 = 551;
	public PayController cashdeskActivity;
	public Handler messageHandler = new CashdeskMessageHandler();
	public PayInfoListener payInfoListener;
	/**
	 * Preferences key read in attach, with 0 as the default when absent.
	 */
	public static final String LAST_PAY_TYPE_KEY = "last_pety_type_key";

	public CashdeskTab(Activity parentActivity, ViewGroup container) {
		super(parentActivity, container);
		preferences = new PrefsHelper(parentActivity);
		payInfoListener = new PayInfoListener();
		PayUtil.getInstance().setIsLand(Constants2.isLandscape);
	}

	/**
	 * Every handled case pushes the current page before replacing it, so popPage can return to it.
	 * Codes without a case only re-add the current page.
	 */
	@SuppressLint("HandlerLeak")
	public class CashdeskMessageHandler extends Handler {

		int counter = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_CHARGE_HUB:
				EventReporter.getInstance(hostActivity).addEventId(2301);
				pageStack.push(currentPage);
				ChargeHubView chargeHubView = new ChargeHubView(hostActivity,
						CashdeskTab.this);
				currentPage = PopupHelper.getInstance().createViewBean(
						chargeHubView, "");
				break;

			case MSG_SHOW_CHARGE_FACE:
				pageStack.push(currentPage);
				// For this code msg.obj must be a PaytypeSchema, or the cast throws
				// ClassCastException.
				PaytypeSchema typeYd = (PaytypeSchema) msg.obj;
				ChargeFaceView chargeFaceView = new ChargeFaceView(hostActivity,
						CashdeskTab.this, typeYd);
				currentPage = PopupHelper.getInstance().createViewBean(
						chargeFaceView, "");
				break;

			case MSG_SHOW_SMS_PAY:
				pageStack.push(currentPage);
				PaytypeSchema typeDd = (PaytypeSchema) msg.obj;
				SmsPayView smsPayView = new SmsPayView(hostActivity,
						CashdeskTab.this, typeDd);
				currentPage = PopupHelper.getInstance()
						.createViewBean(smsPayView, "");
				break;

			case MSG_SHOW_NO_CARD_PAY:
				pageStack.push(currentPage);
				PaytypeSchema type = (PaytypeSchema) msg.obj;
				// isHand is true only when arg1 equals PayOrderHelper.TYPE_NORMAL.
				boolean isHand = msg.arg1 == PayOrderHelper.TYPE_NORMAL;
				NoCardPayView nocardPayView = new NoCardPayView(hostActivity,
						CashdeskTab.this, type, isHand);
				currentPage = PopupHelper.getInstance().createViewBean(
						nocardPayView, "");
				break;

			case MSG_SHOW_WEB:
				pageStack.push(currentPage);
				String url = (String) msg.obj;
				WebLoadView webLoadView = new WebLoadView(hostActivity,
						CashdeskTab.this);
				webLoadView.setUrl(url);
				currentPage = PopupHelper.getInstance().createViewBean(
						webLoadView, "");
				break;

			// For this code and MSG_SHOW_BANK_CARDS, the sender builds the view and passes it in
			// msg.obj.
			case MSG_SHOW_ALI_WAP:
				pageStack.push(currentPage);
				AliWapPayView view = (AliWapPayView) msg.obj;
				currentPage = PopupHelper.getInstance()
						.createViewBean(view, "");
				break;

			case MSG_SHOW_HELP:
				pageStack.push(currentPage);
				String barcodeUrl = (String) msg.obj;
				WebLoadView barcodeView = new WebLoadView(hostActivity,
						CashdeskTab.this);
				barcodeView.setUrl(barcodeUrl);
				currentPage = PopupHelper.getInstance().createViewBean(
						barcodeView, "");
				break;

			case MSG_SHOW_BANK_CARDS:
				pageStack.push(currentPage);
				BankCardManagerView bcview = (BankCardManagerView) msg.obj;
				currentPage = PopupHelper.getInstance()
						.createViewBean(bcview, "");
				break;
			default:
				break;
			}
			// Runs for every code, default included, so the container always ends up holding only
			// currentPage.view.
			container.removeAllViews();
			container.addView(currentPage.view);
		}
	}

	/**
	 * Must run before the hub is used, since it sets cashdeskActivity and paytypeList, which later
	 * methods read.
	 */
	public void attach(PayController controller) {
		this.cashdeskActivity = controller;
		paytypeList = cashdeskActivity.getAvailablePayTypes();

		// findPaytypeSchema returns null when the saved account is absent from paytypeList, and
		// selectedPaytypeList then stays unset, so the hub shows the full list.
		int lastPaytype = preferences.getInt(LAST_PAY_TYPE_KEY, 0);
		PaytypeSchema paytypeSchema = findPaytypeSchema(lastPaytype);
		if (paytypeSchema != null) {
			// 从SharedPreferences中取出上次的支付方式，如果存在，则放入到selectedPaytypeList中
			selectedPaytypeList = new ArrayList<PaytypeSchema>();
			selectedPaytypeList.add(paytypeSchema);
			// The second entry carries only a description from resources; it pairs the remembered
			// type with a "more" choice.
			PaytypeSchema morePayTypeSchema = PaytypeSchema
					.createPaytypeSchema();
			morePayTypeSchema.PayAccountDesc = Res.getString(hostActivity,
					"aipay_more_pay_type");
			selectedPaytypeList.add(morePayTypeSchema);
		}

		// A non-null result builds the hub now. A null result waits for PayInfoListener, which
		// builds the hub and closes the dialog.
		cashdeskContent = fetchCashdesk(controller.mActivity, payInfoListener);

		// 如果没有数据，请等待，不要显示view
		if (cashdeskContent != null) {
			showPayView();
		} else {
			showDialog();
		}
	}

	/**
	 * Builds the root hub page and tags it with MSG_SHOW_HUB so show() can recognise it later.
	 */
	public void showPayView() {
		payHubView = new PayHubView(hostActivity, CashdeskTab.this);
		currentPage = PopupHelper.getInstance().createViewBean(payHubView, "");
		currentPage.id = MSG_SHOW_HUB;
		updatePayView();

		// Adds the view without clearing the container first, so callers reach it only when no
		// page is shown yet.
		container.addView(currentPage.view);
		cashdeskActivity.showHintIfFirst();
	}

	/**
	 * Fills the hub from selectedPaytypeList when it has entries, otherwise from paytypeList, then
	 * sets the price, pricing and balance tip.
	 */
	public void updatePayView() {
		if (selectedPaytypeList != null && selectedPaytypeList.size() > 0) {
			payHubView.setPayTypeList(selectedPaytypeList);
		} else {
			payHubView.setPayTypeList(paytypeList);
		}
		payHubView.setPrice("" + PayOrderHelper
				.computeOriginalPrice(MyApplication.getInstance().mPricingMessageResponse));
		payHubView
				.setPricing(MyApplication.getInstance().mPricingMessageResponse);
		// The balance is divided by ten before display: a balance of 125 gives the tip 12.5.
		payHubView.setBalanceTip(new BigDecimal(
				MyApplication.getInstance().mBalance)
				.divide(new BigDecimal(10)).toString());
	}

	/**
	 * Requires selectedPaytypeList to be non-empty; get(0) throws on an empty list.
	 */
	public void moveSelectedToTop() {
		PaytypeSchema selectedPaytype = selectedPaytypeList.get(0);
		selectedPaytypeList.clear();
		// Removes the first entry with the same PayAccount, so the selected type is not listed
		// twice after it is reinserted at the top.
		for (int i = 0; i < paytypeList.size(); i++) {
			if (paytypeList.get(i).PayAccount == selectedPaytype.PayAccount) {
				paytypeList.remove(i);
				break;
			}
		}
		paytypeList.add(0, selectedPaytype);
		// selectedPaytypeList was cleared above, so the hub now shows the reordered full list.
		updatePayView();
	}

	@Override
	public void show() {
		// No page yet means the fetch had not returned when the tab was shown, so the hub is built
		// here.
		if (currentPage == null) {
			showPayView();
		} else {
			// Only the hub shows the balance, so the tip is refreshed just for that page before it
			// is re-added.
			if (currentPage.id == MSG_SHOW_HUB) {
				payHubView.setBalanceTip(new BigDecimal(
						MyApplication.getInstance().mBalance)
						.divide(new BigDecimal(10)).toString());
			}

			container.removeAllViews();
			container.addView(currentPage.view);
		}
	}

	private IPayLoadingDialog mDialog;

	/**
	 * Exceptions from show() are swallowed, so a failed show leaves the tab waiting without a
	 * dialog.
	 */
	private void showDialog() {
		mDialog = new IPayLoadingDialog(hostActivity);
		mDialog.setMessage("正在获取收银台数据...");
		try {
			mDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Dismisses only while the host is alive and a dialog exists. Clearing mDialog turns a second
	 * call into a no-op.
	 */
	private void closeDialog() {
		if (hostActivity != null && !hostActivity.isFinishing()
				&& mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (Throwable e) {
			}
			mDialog = null;
		}
	}

	/**
	 * Requests cashdesk data with the stored access token and the configured partner id. ls
	 * receives later results, and the direct return may be null.
	 */
	public CashdeskResponse.Content fetchCashdesk(Context context, PayUtil.PayInfoChangedListener ls) {
		return PayUtil
				.getInstance()
				.getCashdesk(
						context,
						1,
						MyApplication.getInstance().mAccessToken,
						PayConfigHelper.getInstance(context).getEbPayConfig().partnerId,
						0, ls, false);
	}

	/**
	 * 移除列表中指定类型的支付方式
	 * 
	 * @param list
	 */
	public void removeUnsupportedTypes(List<PaytypeSchema> list) {
		// Stepping i back after a removal keeps the next element from being skipped. For accounts
		// [17, 18, 5], both 17 and 18 are removed at index 0, and 5 is kept.
		for (int i = 0; i < list.size(); i++) {
			PaytypeSchema paytpey = list.get(i);
			if (paytpey.getPayAccount() == 23
					|| paytpey.getPayAccount() == 17
					|| paytpey.getPayAccount() == 18
					|| paytpey.getPayAccount() == 19) {
				list.remove(i);
				i--;
			}
		}
	}

	/**
	 * Returns the first entry whose pay account matches, or null when none does.
	 */
	public PaytypeSchema findPaytypeSchema(int payAccount) {
		for (int i = 0; i < paytypeList.size(); i++) {
			if (paytypeList.get(i).getPayAccount() == payAccount) {
				return paytypeList.get(i);
			}
		}
		return null;
	}

	/**
	 * Receives results of the cashdesk request started in attach. The private constructor limits
	 * creation to this class.
	 */
	public class PayInfoListener implements PayUtil.PayInfoChangedListener {

		private PayInfoListener() {
		}

		@Override
		public void onChangeSucceed(int orderType,
				CashdeskResponse.Content dpc) {
			// Builds the root view on the first response unless show() already built it; later
			// responses only replace the content.
			if (cashdeskContent == null && currentPage == null) {
				showPayView();
			}
			cashdeskContent = dpc;
			closeDialog();
		}

		@Override
		public void onChangeFailed(int orderType, int errorCode, String errMsg) {
			// Runs before the hub is built, so a hub built here shows the filtered list.
			removeUnsupportedTypes(paytypeList);
			if (cashdeskContent == null && currentPage == null) {
				showPayView();
			}
			closeDialog();
		}

	}
	
	@Override
	public boolean popPage() {
		// Lets an Alipay wap page react to back before the stack is popped.
		if (currentPage.view != null && currentPage.view instanceof AliWapPayView) {			
			((AliWapPayView)currentPage.view).onBack();
		}
		return super.popPage();
	}
}
