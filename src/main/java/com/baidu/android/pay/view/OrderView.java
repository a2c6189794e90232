/*
 * Shows a price and an order summary that switches on each tap between a one-line product name and
 * a detail block. init inflates the layout into this view and caches its text and image views.
 * setPrice and setPricingMessage fill those views, and onClick swaps which part is visible and
 * flips the arrow icon.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;

import java.math.BigDecimal;

public class OrderView  extends LinearLayout implements View.OnClickListener {

    private ImageView mArrowView;
    private TextView mPriceTextView;
    private TextView mProductTextView;
    private View mSubOrderInfoView;
    private TextView mProductSubTextView;
    private TextView mAppNameTextView;
    private TextView mMerchanTextView;
    private TextView mHelpPhoneTextView;

    public OrderView(Context context) {
        super(context);
        init();
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout and returns this view, so both the
        // whole view and the arrow toggle on click.
        View v = LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "ebpay_order_info"), this);
        v.setOnClickListener(this);

        mPriceTextView = (TextView)findViewById(Res.id(getContext(), "tv_price"));
        mProductTextView = (TextView)findViewById(Res.id(getContext(), "tv_product"));
        mArrowView = (ImageView)findViewById(Res.id(getContext(), "img_arrow"));
        mSubOrderInfoView = findViewById(Res.id(getContext(), "v_sub_info"));
        mProductSubTextView = (TextView)findViewById(Res.id(getContext(), "tv_product_sub"));
        mAppNameTextView = (TextView)findViewById(Res.id(getContext(), "tv_app_name"));
        mMerchanTextView = (TextView)findViewById(Res.id(getContext(), "tv_merchant_name"));
        mHelpPhoneTextView = (TextView)findViewById(Res.id(getContext(), "tv_help_phone"));
        mArrowView.setOnClickListener(this);
    }

    public void setPrice(String price)  {
        // Divides by 100; setScale(2) has no rounding mode, so it throws ArithmeticException when
        // more than two decimals remain. Example: "12345" shows "123.45", while "1.5" gives 0.015
        // and throws.
        BigDecimal _price = new BigDecimal(price).divide(new BigDecimal(100)).setScale(2);
        mPriceTextView.getPaint().setFakeBoldText(true);
        mPriceTextView.setText(_price.toString());
    }

    /**
     * goodsName fills both the one-line and the detail product views. An empty app name, seller
     * name or phone hides its view.
     */
    public void setPricingMessage(String goodsName, String appname, String sellerName, String mSellerHelpPhone) {
        mProductTextView.setText(goodsName);
        mProductSubTextView.setText(goodsName);
        if (!TextUtils.isEmpty(appname)) {
            mAppNameTextView.setText(appname);
        } else {
            mAppNameTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(sellerName)) {
            mMerchanTextView.setText(sellerName);
        } else {
            mMerchanTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mSellerHelpPhone)) {
            mHelpPhoneTextView.setText(mSellerHelpPhone);
        } else {
            mHelpPhoneTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A hidden detail block means collapsed, so the block is shown and the one-line name
        // hidden; otherwise the reverse.
        if (mSubOrderInfoView.getVisibility() == View.GONE) {
            mSubOrderInfoView.setVisibility(View.VISIBLE);
            mProductTextView.setVisibility(View.GONE);
            mArrowView.setImageResource(Res.drawable(getContext(), "ebpay_arrow_collapse_order"));
        } else {
            mSubOrderInfoView.setVisibility(View.GONE);
            mProductTextView.setVisibility(View.VISIBLE);
            mArrowView.setImageResource(Res.drawable(getContext(), "ebpay_arrow_expand_order"));
        }
    }
}
