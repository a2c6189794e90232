package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.agent.AbstractPayAgent;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.model.SimpleOrderInfo;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.view.OrderInfoView;
import com.baidu.android.pay.view.OrderView;
import com.baidu.android.pay.view.SafeKeyboard;

/**
 * Frame of the direct-pay screens: the order, the account panel, the screen's own content, the
 * pay button and the secure keyboard (layout ebpay_layout_abstract_pay). The order comes in the
 * extra "extra_direct_pay_content"; the pay button runs doPay once isFormValid passes.
 */
@SuppressLint("HandlerLeak")
public abstract class AbstractPayActivity extends BaseActivity implements SafeKeyboard.OnSafeKeyBoardListenter {

    protected ViewGroup mAccountLayout;
    protected ViewGroup mContentLayout;
    protected ViewGroup mWithListContentLayout;
    protected OrderView mOrderInfoView;
    protected Button mPayBtn;
    protected TextView mAssistText;
    protected LayoutInflater mInflater;
    protected SafeKeyboard mCustomKeyboard;

    protected DirectPayContent mPayContent;
    /** The order amount, in fen. */
    protected String mTotalAmount;
    /** The usable balance, in fen. */
    protected String mCanAmount;

    /**
     * Message 65535 folds the account panel away again.
     */
    protected Handler mCollapseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 65535) {
                hideAccountInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this, "ebpay_layout_abstract_pay"));
        mInflater = LayoutInflater.from(this);
        mAccountLayout = (ViewGroup) findViewById(Res.id(this, "account_layout"));
        mContentLayout = (ViewGroup) findViewById(Res.id(this, "content_layout"));
        mWithListContentLayout = (ViewGroup) findViewById(Res.id(this, "content_with_list_layout"));
        mOrderInfoView = (OrderView) findViewById(Res.id(this, "order_info"));
        mPayBtn = (Button) findViewById(Res.id(this, "submit_btn"));
        mAssistText = (TextView) findViewById(Res.id(this, "assist_tv"));
        mCustomKeyboard = new SafeKeyboard(this, Res.id(this, "keyboardview"));
        mAccountLayout.setVisibility(View.GONE);
        setupViews();

        mPayContent = (DirectPayContent) getIntent().getSerializableExtra("extra_direct_pay_content");
        if (mPayContent != null) {
            mTotalAmount = new AbstractPayAgent(this, getCallingPid()).initTotalAmount(mPayContent);
            mCanAmount = mPayContent.user.account.can_amount;

            // The order travels on in the extras, for the result screen.
            SimpleOrderInfo orderInfo = new SimpleOrderInfo();
            orderInfo.mPrice = mTotalAmount;
            DirectPayContent.More more = mPayContent.more;
            if (more != null && more.trans != null && more.trans.length > 0) {
                orderInfo.mGoodsName = more.trans[0].goods_name;
                orderInfo.mOrderNo = more.trans[0].order_no;
            }
            if (more != null && more.seller != null) {
                orderInfo.mSPName = more.seller.seller_display_name;
            }
            getIntent().putExtra("extra_order_info", orderInfo);

            mOrderInfoView.setPricingMessage(orderInfo.mGoodsName, null, orderInfo.mSPName, null);
            if (!TextUtils.isEmpty(mTotalAmount)) {
                mOrderInfoView.setPrice(mTotalAmount);
            }
        }

        mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormValid()) {
                    doPay();
                }
            }
        });
    }

    protected abstract boolean isFormValid();

    protected abstract void doPay();

    protected void addContentView(int rid) {
        mWithListContentLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
        // After the order, before the assist text and the pay button.
        mContentLayout.addView(mInflater.inflate(rid, mContentLayout, false), 1);
    }

    protected void addWithListContentView(int rid) {
        mContentLayout.setVisibility(View.GONE);
        mWithListContentLayout.setVisibility(View.VISIBLE);
        mWithListContentLayout.addView(mInflater.inflate(rid, mWithListContentLayout, false));
    }

    public void hidePayButton() {
        mPayBtn.setVisibility(View.INVISIBLE);
    }

    protected void setPayBtnEnabled(boolean enabled) {
        mPayBtn.setEnabled(enabled);
    }

    protected void setAssistText(String txt) {
        mAssistText.setVisibility(View.VISIBLE);
        mAssistText.setText(txt);
    }

    protected String transformationPrice(String price) {
        return OrderInfoView.OrderUtil.transformationPrice(price);
    }

    /**
     * Shows the account panel with the paying user's login name.
     */
    protected void showAccount() {
        ((TextView) mAccountLayout.findViewById(Res.id(this, "account_name"))).setText(mPayContent.user.login_name);
        mAccountLayout.setVisibility(View.VISIBLE);
    }

    protected void hideAccountInfo() {
        mAccountLayout.setVisibility(View.GONE);
    }

    /**
     * Back closes the secure keyboard first.
     */
    @Override
    public void onBackPressed() {
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Activity getUiActivity() {
        return this;
    }

    @Override
    public Handler getUiHandler() {
        return mHandler;
    }
}
