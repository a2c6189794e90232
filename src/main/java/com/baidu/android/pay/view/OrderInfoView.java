/*
 * Displays order details (goods, seller, order number and price) from a layout chosen by screen
 * orientation. A tap on the arrow icon shows or hides the seller and order-number rows. init and
 * setScreenOrientation both go through flatView, which inflates the portrait or landscape layout;
 * setScreenOrientation also clears the old layout and refills the fields. The expanded state is
 * not stored but is read from the two rows' visibility. Prices given to setOrderAttribute are
 * divided by 100 in OrderUtil and shown with two decimals through a formatted string resource.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.res.Res;

import java.math.BigDecimal;

public class OrderInfoView extends LinearLayout implements View.OnClickListener {
    /**
     * Delay in ms before collapse hides the rows, so the collapse animation plays while they are
     * still visible.
     */
    private static final int TIME_DELAY = 200;
    /**
     * Only the landscape layout sets this; it holds rows that switch between vertical and
     * horizontal.
     */
    private LinearLayout mRowContentLayout;

    public OrderInfoView(Context context) {
        super(context);
        init();
    }

    public OrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        //获取当前屏幕状态
        int orietation = getContext().getResources().getConfiguration().orientation;
        addView(flatView(orietation));
    }

    /**
     * Each call inflates a fresh layout and sets this view as the arrow icon's click listener; the
     * caller adds the result.
     */
    private View flatView(int orientation) {
        View v;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            v = LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "ebpay_view_order_info_v"), null);

        } else {
            v = LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "ebpay_view_order_info_h"), null);
            mRowContentLayout = (LinearLayout) v.findViewById(Res.id(getContext(), "v_row_content"));
        }
        v.findViewById(Res.id(getContext(), "arrow_icon")).setOnClickListener(this);

        return v;
    }

    /**
     * Reads the first trans entry; the price passes through transformationPrice before formatting.
     */
    public void setOrderAttribute(DirectPayContent mPayContent, String mTotalAmount) {
        ((TextView) (findViewById(Res.id(getContext(), "goods")))).setText(mPayContent.more.trans[0].goods_name);
        ((TextView) (findViewById(Res.id(getContext(), "company")))).setText(mPayContent.more.seller.seller_display_name);
        ((TextView) (findViewById(Res.id(getContext(), "order")))).setText(mPayContent.more.trans[0].order_no);
        ((TextView) (findViewById(Res.id(getContext(), "price")))).setText(
                OrderUtil.getOrderPriceSpannable(getContext(), OrderUtil.transformationPrice(mTotalAmount)));
    }

    public void setOrderAttribute(String mProductTitle, String mSubject, String mTitle,
            String mTotalAmount) {
        ((TextView) (findViewById(Res.id(getContext(), "goods")))).setText(mProductTitle);
        ((TextView) (findViewById(Res.id(getContext(), "company")))).setText(mSubject);
        ((TextView) (findViewById(Res.id(getContext(), "order")))).setText(mTitle);
        ((TextView) (findViewById(Res.id(getContext(), "price")))).setText(
                OrderUtil.getOrderPriceSpannable(getContext(), OrderUtil.transformationPrice(mTotalAmount)));
    }

    @Override
    public void onClick(View v) {
        if (isOrderExpanded()) {
            collapseOrderInfo();
        } else {
            expandOrderInfo();
        }
    }

    public void setScreenOrientation(int orientation, DirectPayContent mPayContent, String mTotalAmount) {
        // Rebuilding drops the old layout, so the expanded or collapsed state returns to the new
        // layout's default.
        removeAllViews();
        //构造新的View
        addView(flatView(orientation));
        setOrderAttribute(mPayContent, mTotalAmount);
    }

    public void setScreenOrientation(int orientation, String mProductTitle, String mSubject,
            String mTitle, String mTotalAmount) {
        removeAllViews();
        //构造新的View
        addView(flatView(orientation));
        setOrderAttribute(mProductTitle, mSubject, mTitle, mTotalAmount);
    }

    /**
     * Expanded only when both rows are VISIBLE; any other mix counts as collapsed, so a click
     * expands.
     */
    private boolean isOrderExpanded() {
        return findViewById(Res.id(getContext(), "company_name_row")).getVisibility() == View.VISIBLE
                && findViewById(Res.id(getContext(), "order_no_row")).getVisibility() == View.VISIBLE;
    }

    public void expandOrderInfo() {
        if (mRowContentLayout != null) {
            // The landscape rows stack vertically before they appear.
            mRowContentLayout.setOrientation(LinearLayout.VERTICAL);
        }

        Animation anim = Res.getAnimation(getContext(), "ebpay_order_info_expand_anim");
        findViewById(Res.id(getContext(), "company_name_row")).clearAnimation();
        findViewById(Res.id(getContext(), "order_no_row")).clearAnimation();
        findViewById(Res.id(getContext(), "company_name_row")).startAnimation(anim);
        findViewById(Res.id(getContext(), "order_no_row")).startAnimation(anim);
        // Visibility is set right after the animation starts, so the rows animate in.
        findViewById(Res.id(getContext(), "company_name_row")).setVisibility(View.VISIBLE);
        findViewById(Res.id(getContext(), "company")).requestFocus();
        findViewById(Res.id(getContext(), "order_no_row")).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(Res.id(getContext(), "arrow_icon"))).setImageResource(
                Res.drawable(getContext(), "ebpay_arrow_collapse_order"));
    }

    public void collapseOrderInfo() {
        Animation anim = Res.getAnimation(getContext(), "ebpay_order_info_collapse_anim");
        findViewById(Res.id(getContext(), "company_name_row")).clearAnimation();
        findViewById(Res.id(getContext(), "order_no_row")).clearAnimation();
        findViewById(Res.id(getContext(), "company_name_row")).startAnimation(anim);
        findViewById(Res.id(getContext(), "order_no_row")).startAnimation(anim);

        // The rows stay visible for TIME_DELAY ms while the collapse animation plays; then they
        // are hidden and the landscape rows return to horizontal.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                findViewById(Res.id(getContext(), "company_name_row")).setVisibility(View.GONE);
                findViewById(Res.id(getContext(), "order_no_row")).setVisibility(View.GONE);
                ((ImageView) findViewById(Res.id(getContext(), "arrow_icon"))).setImageResource(
                        Res.drawable(getContext(), "ebpay_arrow_expand_order"));
                if (mRowContentLayout != null) {
                    mRowContentLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
            }
        }, TIME_DELAY);

    }

    /**
     * Formats totalAmount as given, without the division by 100 that transformationPrice applies.
     */
    public void setOrderPrice(String totalAmount) {
        ((TextView) (findViewById(Res.id(getContext(), "price")))).setText(
                OrderUtil.getOrderPriceSpannable(getContext(), totalAmount));
    }

    public static final class OrderUtil {
        private static final int DELTA = 100;

        /**
         * Divides by 100 and rounds half-even to two decimals; null or empty counts as 0. Example:
         * "12345" gives "123.45", "" gives "0.00", and "1.005" becomes 0.01005, which rounds to
         * "0.01". Dividing by 100 always terminates, so only a non-numeric string throws.
         */
        public static String transformationPrice(String totalAmount) {
            if (TextUtils.isEmpty(totalAmount)) {
                totalAmount = "0";
            }
            BigDecimal bigDecimal = new BigDecimal(totalAmount);
            bigDecimal = bigDecimal.divide(new BigDecimal(DELTA));
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_EVEN);
            totalAmount = bigDecimal.toString();
            return totalAmount;
        }

        private static SpannableString getOrderPriceSpannable(Context context, String totalAmount) {
            SpannableString tmpPrice = new SpannableString(String.format(context.getString(Res.string(context, "ebpay_mode_surplus_assis")), totalAmount));
            // The price style covers every character except the last.
            tmpPrice.setSpan(new TextAppearanceSpan(context, Res.style(context, "ebpay_order_price_style")), 0, tmpPrice.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return tmpPrice;
        }
    }

}
