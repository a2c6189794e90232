/*
 * Inflates an order summary layout into itself and keeps references to its price, product, app,
 * merchant and help-phone text views, which callers fill through setPrice and setOrderInfo. A
 * detail section can be toggled: onClick, attached to both the arrow and the welcome-page view,
 * switches between a collapsed state (single product line shown, detail hidden) and an expanded
 * state (detail shown, single line hidden). About 100 ms after construction a task on the main
 * looper hides the detail section, so the first tap after that expands it.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Constants2;
import com.pelsanex.pay.mobile.message.respones.PricingMessageResponse;
import com.pelsanex.plat.MyApplication;

import java.math.BigDecimal;

public class OrderView extends LinearLayout implements View.OnClickListener {
	private TextView mPriceTextView, mProductTextView, mProductSubTextView, mAppNameTextView,
			mMerchanTextView, mHelpPhoneTextView;
	private View mSubOrderInfoView;
	private ImageView mArrowView;
	private View welcomePageView;

	public OrderView(Context context) {
		super(context);
		init();
	}

	public OrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The isLandscape flag chooses the "_h" layout, otherwise the "_v" one. Both layouts must
		// define every id looked up below, or the listener calls that follow fail on a null view.
		if(Constants2.isLandscape) {
			LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "aipay_order_info_h"),
					this);
		} else {
			LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "aipay_order_info_v"),
				this);
		}
		welcomePageView = findViewById(Res.id(getContext(), "welcome_page"));
		mPriceTextView = (TextView) findViewById(Res.id(getContext(), "tv_price"));
		mProductTextView = (TextView) findViewById(Res.id(getContext(), "tv_product"));
		mArrowView = (ImageView) findViewById(Res.id(getContext(), "img_arrow"));
		mSubOrderInfoView = findViewById(Res.id(getContext(), "v_sub_info"));
		mProductSubTextView = (TextView) findViewById(Res.id(getContext(), "tv_product_sub"));
		mAppNameTextView = (TextView) findViewById(Res.id(getContext(), "tv_app_name"));
		mMerchanTextView = (TextView) findViewById(Res.id(getContext(), "tv_merchant_name"));
		mHelpPhoneTextView = (TextView) findViewById(Res.id(getContext(), "tv_help_phone"));

		mArrowView.setOnClickListener(this);
		welcomePageView.setOnClickListener(this);

		// The hide runs on the main looper whatever thread builds the view; until it runs, onClick
		// sees whatever visibility the inflated layout gives the detail section.
		final Handler hander = new Handler(Looper.getMainLooper());
		hander.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSubOrderInfoView.setVisibility(View.GONE);
			}
		}, 100);
	}

	public void setPrice(String price) {
		// The price string is a count of hundredths; for example "1999" becomes 19.99, and "100"
		// divides to 1 before setScale(2) shows it as "1.00". Input that is not a number makes the
		// BigDecimal constructor throw NumberFormatException.
		BigDecimal priceDe = new BigDecimal(price);
		priceDe = priceDe.divide(new BigDecimal(100));
		mPriceTextView.getPaint().setFakeBoldText(true);
		// setScale(2) has no rounding mode, so it throws ArithmeticException if the quotient needs
		// more than two decimals, as "12.345" would.
		mPriceTextView.setText(priceDe.setScale(2).toString());
	}

	public void setOrderInfo(PricingMessageResponse msg) {
		if (msg != null) {
			// The charge point name goes into both the collapsed line and the expanded detail, so
			// the text stays the same whichever state is shown.
			mProductTextView.setText(msg.getChargePointName());
			mProductSubTextView.setText(msg.getChargePointName());
			mAppNameTextView.setText(msg.getWaresName());
			mMerchanTextView.setText(msg.getCpName());
			mHelpPhoneTextView.setText(msg.getCpServiceNo());

			// A non-empty application-wide service info replaces the merchant's service number set
			// just above; a null or empty one leaves it in place.
			if (!TextUtils.isEmpty(MyApplication.getInstance().mServiceInfo)) {
				mHelpPhoneTextView.setText(MyApplication.getInstance().mServiceInfo);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Tests only the detail section's visibility to decide the state; the arrow image is
		// switched to match each time.
		if (mSubOrderInfoView.getVisibility() == View.GONE) {
			mSubOrderInfoView.setVisibility(View.VISIBLE);
			mProductTextView.setVisibility(View.GONE);
			mArrowView.setImageResource(Res.drawable(getContext(),
					"aipay_arrow_collapse_order"));

		} else {
			mSubOrderInfoView.setVisibility(View.GONE);
			mProductTextView.setVisibility(View.VISIBLE);
			mArrowView.setImageResource(Res.drawable(getContext(),
					"aipay_arrow_expand_order"));
		}
	}
}
