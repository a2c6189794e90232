/*
 * Android screen for binding a debit card: it shows a debit bank list, whose rows open
 * BindDebitSecondAcitvity, and a union-pay bank list, whose rows end the pay flow and run a
 * registered callback. onCreate inflates the layout, initView binds the views and click listeners,
 * then initData either restores both bank arrays from the saved Bundle or starts a bank query
 * whose reply arrives in QueryBanksHandler. The two arrays are shared state: the reply or the
 * restore fills them, initListView renders them, and onSaveInstanceState stores them. The empty
 * view shows a progress bar while loading and a retry control after a failed reply, and tapping it
 * queries again.
 */
package com.baidu.android.pay.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.model.BankInfo;
import com.baidu.android.pay.model.BankInfoResult;
import com.baidu.android.pay.network.QueryBanksReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.DisplayUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.RemoteImageView;

import java.io.Serializable;

/**
 * 汉信支付 从银行列表中选择一个进行绑定储蓄卡
 * 
 */
public class BindDebitFirstActivity extends AbstractPayActivity {

    /**
     * Debit banks taken from the query's debit field; null means no data yet and hides the debit
     * section.
     */
    private BankInfo[] mDeposits;

    /**
     * Union-pay banks taken from the query's unionpay field; saved and restored together with
     * mDeposits.
     */
    private BankInfo[] mYinLianposits;

    private LinearLayout mDebitListView;

    private TextView mDebitTitle;

    private TextView mYinTitle;

    /**
     * Created in onCreate before initData runs, because initData may call query on it right away.
     */
    private QueryBanksReq mQueryBankReq;

    private Button mDiscount;

    private LinearLayout mYinListView;

    /**
     * Link that expands the union-pay list from its short form to a cutoff of 1000 and then hides
     * itself.
     */
    private TextView mMoreBank;

    /**
     * Made visible only when at least one of the two bank arrays has entries.
     */
    private RelativeLayout mBankArea;

    /**
     * Holds the progress_bar and reget children; the whole layout is clickable to retry the query.
     */
    private LinearLayout mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before inflating or querying when the activity is already finishing after the
        // superclass setup.
        if (isFinishing()) {
            return;
        }

        addWithListContentView(Res.layout(this, "ebpay_layout_bind_debit_first"));
        mQueryBankReq = new QueryBanksReq(this);

        // initView must run first, since initData reaches into mEmptyLayout, which initView looks
        // up.
        initView();
        initData(savedInstanceState);
    }

    private void initData(Bundle savedInstanceState) {
        // The loading state is reset on every call, including a retry from the empty view.
        mEmptyLayout.findViewById(Res.id(this, "progress_bar")).setVisibility(View.VISIBLE);
        mEmptyLayout.findViewById(Res.id(this, "reget")).setVisibility(View.GONE);
        if (savedInstanceState == null) {
            mQueryBankReq.query(new QueryBanksHandler());
        } else {
            Serializable deposits = savedInstanceState.getSerializable("mDeposits");
            Serializable yinLianposits = savedInstanceState.getSerializable("mYinLianposits");

            // Only the debit entry decides between restore and re-query; a missing union-pay entry
            // restores as null, and initYinBankListView then hides that section.
            if (deposits == null || !(deposits instanceof BankInfo[])) {
                mQueryBankReq.query(new QueryBanksHandler());
            } else {
                mDeposits = (BankInfo[]) deposits;
                mYinLianposits = (BankInfo[]) yinLianposits;
                initListView();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Storing both arrays lets a recreated activity render without a new query; if mDeposits
        // was still null, the restore path falls back to querying.
        outState.putSerializable("mDeposits", mDeposits);
        outState.putSerializable("mYinLianposits", mYinLianposits);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mDiscount = (Button) findViewById(Res.id(this, "btn_discount"));
        // The discount button is changed only for a non-zero discount, whose value is formatted
        // into the ebpay_pay_discount pattern; otherwise it keeps its layout visibility.
        if (PayUtil.getInstance().getDiscount() != 0) {
            mDiscount.setText(String.format(Res.getString(this, "ebpay_pay_discount"), PayUtil
                    .getInstance().getDiscount()));
            mDiscount.setVisibility(View.VISIBLE);
        }
        mBankArea = (RelativeLayout) findViewById(Res.id(this, "bank_area"));
        mEmptyLayout = (LinearLayout) findViewById(Res.id(this, "empty_view"));
        mDebitListView = (LinearLayout) findViewById(Res.id(this, "list_deposit"));
        mDebitTitle = (TextView) findViewById(Res.id(this, "list_deposit_title"));
        mYinTitle = (TextView) findViewById(Res.id(this, "yinlian_deposit_title"));
        mMoreBank = (TextView) findViewById(Res.id(this, "more_banks"));
        mYinListView = (LinearLayout) findViewById(Res.id(this, "yinlian_deposit"));
        mPayBtn.setVisibility(View.GONE);

        mOrderInfoView.setVisibility(View.GONE);
        mMoreBank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilds the union-pay list with cutoff 1000, so up to 1002 rows can appear,
                // instead of the four allowed by the initial cutoff of 2.
                initYinBankListView(1000);
                mMoreBank.setVisibility(View.GONE);
            }
        });
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null forces a fresh query instead of a restore from saved state.
                initData(null);
            }
        });
    }

    private void initListView() {
        // The bank area is only ever shown here, never hidden, so it stays hidden while both
        // arrays are null or empty.
        if ((mDeposits != null && mDeposits.length != 0)
                || ((mYinLianposits != null && mYinLianposits.length != 0))) {
            mBankArea.setVisibility(View.VISIBLE);//显示银行列表部分
        }
        // The empty view is hidden whenever rendering happens, even if both lists end up empty.
        mEmptyLayout.setVisibility(View.GONE);
        initDebitBankListView();
        // A cutoff of 2 shows at most four union-pay rows, indices 0 to 3, and the rest stay
        // behind the more-banks link.
        initYinBankListView(2);
    }

    private void initDebitBankListView() {
        // Clearing first keeps a second render, for example after a retry, from duplicating rows.
        mDebitListView.removeAllViews();
        if (mDeposits != null) {
            if (mDeposits.length == 0) {
                mDebitListView.setVisibility(View.GONE);
                mDebitTitle.setVisibility(View.GONE);
            } else {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Separator height is 1dp converted to pixels, spanning the full width.
                LinearLayout.LayoutParams paramsOfItem = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 1));
                int index = 0;
                for (BankInfo deposit : mDeposits) {
                    View view = inflater.inflate(Res.layout(this, "ebpay_list_item_deposit"), null);
                    // The tag records the row's position in mDeposits.
                    view.setTag(Integer.valueOf(index));
                    RemoteImageView icon = (RemoteImageView) view.findViewById(Res.id(this,
                            "left_img"));
                    icon.setImageURL(deposit.logourl);
                    TextView text = (TextView) view.findViewById(Res.id(this, "right_text"));
                    text.setText(deposit.bankname);

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // The row stays unclickable for 300 ms, so a quick double tap cannot
                            // start the next screen twice.
                            v.setClickable(false);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    v.setClickable(true);
                                }
                            }, 300);

                            // Every debit row starts the same activity, passing on the extras this
                            // activity was launched with.
                            Bundle extras = getIntent().getExtras();
                            startActivityWithExtras(extras, BindDebitSecondAcitvity.class);
                        }
                    });

                    View viewOfItem = new View(this);
                    viewOfItem.setLayoutParams(paramsOfItem);
                    viewOfItem.setBackgroundResource(Res.drawable(this, "ebpay_broken_line"));

                    mDebitListView.addView(view);

                    // Separators go only between rows: with three banks one follows index 0 and
                    // one follows index 1, none after index 2.
                    if (mDeposits.length > 0 && index < mDeposits.length - 1) {
                        mDebitListView.addView(viewOfItem);
                    }
                    index++;
                }
            }
        } else {

            mDebitListView.setVisibility(View.GONE);
            mDebitTitle.setVisibility(View.GONE);
        }
    }

    private void initYinBankListView(int length) {
        // The union-pay section, its title and the more-banks link appear only while a HanXin
        // callback is registered.
        if(PayUtil.getInstance().getHanXinCallBack()==null){
            mYinListView.setVisibility(View.GONE);
            mYinTitle.setVisibility(View.GONE);
            mMoreBank.setVisibility(View.GONE);
        }else{
            mYinListView.removeAllViews();
            if (mYinLianposits != null) {
                if (mYinLianposits.length == 0) {
                    mYinListView.setVisibility(View.GONE);
                    mYinTitle.setVisibility(View.GONE);
                    mMoreBank.setVisibility(View.GONE);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    LinearLayout.LayoutParams paramsOfItem = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 1));
                    int index = 0;
                    for (BankInfo deposit : mYinLianposits) {
                        View view = inflater.inflate(Res.layout(this,
                                "ebpay_list_item_deposit"), null);
                        view.setTag(Integer.valueOf(index));
                        RemoteImageView icon = (RemoteImageView) view.findViewById(Res.id(this,
                                "left_img"));
                        icon.setImageURL(deposit.logourl);
                        TextView text = (TextView) view.findViewById(Res.id(this, "right_text"));
                        text.setText(deposit.bankname);
    
                        view.setOnClickListener(new View.OnClickListener() {
    
                            @Override
                            public void onClick(final View v) {
                                v.setClickable(false);
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
    
                                    @Override
                                    public void run() {
                                        v.setClickable(true);
                                    }
                                }, 300);
                                // When offline, the click only shows a toast and the screen stays
                                // open.
                                if (!NetworkUtil.isNetworkAvailable(BindDebitFirstActivity.this)) {
                                    Toast.makeText(BindDebitFirstActivity.this,
                                            Res.string(BindDebitFirstActivity.this, "ebpay_no_network"),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // The client is told result code 3 first, then the exit
                                    // broadcast is sent, then the callback is fetched again and
                                    // run only if still registered at click time.
                                    callBackClient(false, BaseActivity.generatePayResult(3, null));
                                    sendBroadcast(new Intent("com.baidu.android.pay.EXIT"));
                                    PayUtil.HanXinCallBack callBack = PayUtil.getInstance().getHanXinCallBack();
                                    if(callBack!=null){
                                        callBack.callBack();
                                    }
                                }
                            }
                        });
    
                        View viewOfItem = new View(this);
                        viewOfItem.setLayoutParams(paramsOfItem);
                        viewOfItem.setBackgroundResource(Res.drawable(this, "ebpay_broken_line"));
                        mYinListView.addView(view);
                        // The check runs after the row is added, so the row whose index first
                        // exceeds length is still shown: with length 2 and six banks, rows 0 to 3
                        // appear.
                        if (index > length) {
                            break;
                        }
                        // No separator follows the last bank, and when the loop breaks the last
                        // shown row gets none either, because the break comes first.
                        if (mYinLianposits.length > 0 && index < mYinLianposits.length - 1) {
                            mYinListView.addView(viewOfItem);
                        }
                        index++;
                    }
                }
            }else {
                mMoreBank.setVisibility(View.GONE);
                mYinListView.setVisibility(View.GONE);
                mYinTitle.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class QueryBanksHandler extends BaseActivity.BaseHandler {
        @Override
        public void dispatchMessage(Message msg) {
            // Becomes true only when a code-3 reply carries a non-null BankInfoResult; every other
            // path counts as a failed load.
            boolean isDataonNet = false;
            switch (msg.what) {
            // Code 3 carries the BankInfoResult under extra_pay_result; other codes go to the base
            // handler and leave the retry control showing.
            case 3:
                Bundle data = msg.getData();
                if (data != null) {
                    BankInfoResult result = (BankInfoResult) data.get("extra_pay_result");
                    if (result != null) {
                        mDeposits = result.debit;
                        mYinLianposits = result.unionpay;
                        isDataonNet = true;
                    }
                    initListView();
                }
                break;
            default:
                super.dispatchMessage(msg);
                break;
            }
            // The progress bar is hidden in both branches; reget is shown only when no result
            // arrived, so the user can tap to query again.
            if (!isDataonNet) {
                mEmptyLayout.findViewById(Res.id(BindDebitFirstActivity.this, "progress_bar"))
                        .setVisibility(View.GONE);
                mEmptyLayout.findViewById(Res.id(BindDebitFirstActivity.this, "reget"))
                        .setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.findViewById(Res.id(BindDebitFirstActivity.this, "progress_bar"))
                        .setVisibility(View.GONE);
                mEmptyLayout.findViewById(Res.id(BindDebitFirstActivity.this, "reget"))
                        .setVisibility(View.GONE);
            }
        }
    }
}
