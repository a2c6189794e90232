/*
 * First screen of convenience payment: it lists the available pay modes and routes a tapped entry
 * to the activity for that mode. The list comes from AnalyzeUtils.resolvePayModes, using the
 * spendable amount and the order's pay content. Depending on the mode, dispatchPayType checks the
 * balance, bound cards, SIM operator or face-value limit, then starts the next activity or shows a
 * toast.
 */
package com.baidu.android.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pay.model.NoBankMode;
import com.baidu.android.pay.model.PayMode;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.AnalyzeUtils;
import com.baidu.android.pay.view.PayTypeAdapter;
import com.baidu.mobstat.a_2;

import java.math.BigDecimal;
import java.util.List;

/**
 * 便民支付 第一个支付界面
 * 
 */
public final class BlankPayActivity extends AbstractPayActivity implements AdapterView.OnItemClickListener {
    private ListView mPayTypeListView;
    private PayTypeAdapter mPayTypeAdapter;

    private List<PayMode> mPayTypeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addWithListContentView(Res.layout(this, "ebpay_layout_blank_pay_layout"));

        mPayTypeListView = (ListView) findViewById(Res.id(this, "lv_pay_type_list"));
        TextView mPriceView = (TextView) findViewById(Res.id(this, "tv_order_price"));

        mPriceView.setText(String.format(this.getString(Res.string(this, "ebpay_order_price")),
                transformationPrice(mTotalAmount)));

        mPayTypeList = AnalyzeUtils.resolvePayModes(this, mCanAmount, mPayContent.pay);

        mPayTypeAdapter = new PayTypeAdapter(this);
        mPayTypeAdapter.setPayTypeList(mPayTypeList);

        mPayTypeListView.setAdapter(mPayTypeAdapter);
        mPayTypeListView.setOnItemClickListener(this);

        // Payment starts from list taps, not from the base pay button. The account view is shown
        // for any login type other than 1.
        hidePayButton();
        if (Account.getInstance(this).getLoginType() != 1) {
            showAccount();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

        // A tap at a position beyond the resolved list skips dispatch, but the collapse message
        // 65535 is still sent for every tap.
        if (position < mPayTypeList.size()) {
            dispatchPayType(mPayTypeList.get(position), 65536);
        }

        mCollapseHandler.sendEmptyMessage(65535);
    }

    protected void dispatchPayType(PayMode payModel, int isFromWhere) {
        Bundle bundle = getIntent().getExtras();
        // Adds no_card_key with the origin code (65536 for list taps) to the extras handed to
        // whichever activity is started.
        bundle.putInt("no_card_key", isFromWhere);
        BigDecimal canPrice = BigDecimal.ZERO;
        BigDecimal aimPrice = BigDecimal.ZERO;

        switch (payModel.mMode) {
            case 1:
                a_2.c(BlankPayActivity.this, "selectPayType",
                        Res.getString(this, "ebpay_pay_mode_surplus"));
                if (!TextUtils.isEmpty(mCanAmount)) {
                    canPrice = new BigDecimal(mCanAmount);
                }
                if (!TextUtils.isEmpty(mTotalAmount)) {
                    aimPrice = new BigDecimal(mTotalAmount);
                }
                // Balance mode proceeds only when the spendable amount is at least the order
                // total. For example, mCanAmount "50.00" against mTotalAmount "80.00" compares as
                // -1 and shows the not-enough toast. Empty strings count as zero, so two empty
                // amounts compare equal and proceed.
                if (canPrice.compareTo(aimPrice) == -1) {
                    showToast(Res.getString(this, "ebpay_not_enouch"));
                } else {
                    startActivityWithExtras(bundle, SurplusPayActivity.class);
                }
                break;
            case 4:
                a_2.c(BlankPayActivity.this, "selectPayType", Res.getString(this, "ebpay_pay_mode_fast"));
                // With no bound cards the user goes to the first-bind screen; otherwise the user
                // goes to the bound-card payment screen.
                if (mPayContent.pay.easypay.bind_card_arr == null || mPayContent.pay.easypay.bind_card_arr.length == 0) {    // 第一次绑卡
                    a_2.c(BlankPayActivity.this, "selectPayType", Res.getString(this, "ebpay_add_card"));
                    startActivityWithExtras(bundle, BindFastFirstAcitvity.class);
                }
                else {          // 已绑定过，直接显示卡片现在
                    a_2.c(BlankPayActivity.this, "selectPayType",
                            Res.getString(this, "ebpay_pay_mode_bond_fast"));
                    startActivityWithExtras(bundle, BondCardPayActivity.class);
                }
                break;
            case 5:
            case 6:
                gotoNoCardPayActivity(payModel, bundle);
                break;
            case 7:
                NoBankMode nobank = mPayContent.pay.nobanksms;
                // When nobanksms is absent, mode 7 does nothing. Otherwise the mode is initialised
                // with the total, and an operator of -1 stops the flow with the ebpay_sim_none
                // toast.
                if (nobank != null) {
                    nobank.init(this, mTotalAmount, payModel.mMode);
                    int operater = NoBankMode.getSystemOperator(this);
                    if (operater == -1) {
                        showToast(Res.string(this, "ebpay_sim_none"));
                    } else {
                        gotoNoCardPayActivity(payModel, bundle);
                    }
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    // 去无卡支付界面
    private void gotoNoCardPayActivity(PayMode payModel, Bundle bundle) {

        // Modes 5 and 6 have their own event labels. Mode 7, and any other mode, use the SMS
        // label.
        if (payModel.mMode == 5) {
            a_2.c(BlankPayActivity.this, "selectPayType", Res.getString(this, "ebpay_pay_mode_pcard"));
        }
        else if (payModel.mMode == 6) {
            a_2.c(BlankPayActivity.this, "selectPayType", Res.getString(this, "ebpay_pay_mode_gcard"));
        }
        else {
            a_2.c(BlankPayActivity.this, "selectPayType", Res.getString(this, "ebpay_pay_mode_sms"));
        }
        if (modeDisabled(payModel.mMode)) {
            showToast(Res.getString(this, "ebpay_not_support"));
        }
        else {
            // The chosen mode travels as extra_from_where alongside no_card_key.
            bundle.putInt("com.baidu.android.pay.extra_from_where", payModel.mMode);
            startActivityWithExtras(bundle, NoCardPayActivity.class);
        }

    }

    // check whether current order price is supported by the mode's max face value
    private boolean modeDisabled(int mode) {
        // Starts out disabled, and only modes 5, 6 and 7 can clear it, each when its max face
        // value is at least the price. Any other mode stays disabled.
        boolean ret = true;
        long price = 0;
        if (!TextUtils.isEmpty(mTotalAmount)) {
            // longValue drops the fraction, so a total of "100.99" becomes 100 and passes a max
            // face value of 100. An empty total leaves price at 0.
            price = new BigDecimal(mTotalAmount).longValue();
        }
        if (mode == 5) {
            if (mPayContent.pay.pcard.getMaxFaceValue() >= price) {
                ret = false;
            }
        }
        else if (mode == 6) {
            if (mPayContent.pay.yxcard.getMaxFaceValue() >= price) {
                ret = false;
            }
        }
        else if (mode == 7) {
            if (mPayContent.pay.nobanksms.getMaxFaceValue() >= price) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * No-op: routing happens in dispatchPayType when a list entry is tapped.
     */
    @Override
    protected void doPay() {
    }

    @Override
    protected boolean isFormValid() {
        return true;
    }
}
