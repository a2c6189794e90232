/*
 * Shows the supported bank cards returned by QueryBanksReq, two banks per row with a divider under
 * each row. On a fresh start setupData shows the empty panel's spinner and starts the query.
 * BanksResultHandler stores the result's credit array in mCredits, rebuilds the rows and hides the
 * panel; on failure it shows the panel's retry view, and tapping the panel runs setupData again.
 * mCredits is saved with the instance state, so a recreated activity rebuilds rows without a new
 * query when a BankInfo array was saved.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.model.BankInfo;
import com.baidu.android.pay.model.BankInfoResult;
import com.baidu.android.pay.network.QueryBanksReq;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.RemoteImageView;

import java.io.Serializable;

/**
 * 支持的银行卡列表
 */
public class SupportedCreditsActivity extends com.baidu.android.pay.ui.game.BaseActivity {
    private LinearLayout mLayout;
    private LinearLayout mEmptyLayout;
    private BankInfo[] mCredits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Res.layout(this, "ebpay_layout_credits"));
        // The title bar's right-hand view is not used on this screen.
        View user = findViewById(Res.id(this, "title_bar_right_img"));
        user.setVisibility(View.GONE);
        mLayout = (LinearLayout) findViewById(Res.id(this, "grid_credits"));
        mEmptyLayout = (LinearLayout) findViewById(Res.id(this, "empty_view"));
        // Tapping the empty panel retries the query.
        mEmptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupData();
            }
        });
        // On restore the panel is hidden; a saved BankInfo array is shown directly, otherwise a
        // new query runs, and only a failed result brings the panel back with its retry view.
        if (savedInstanceState != null) {
            mEmptyLayout.setVisibility(View.GONE);
            Serializable s = savedInstanceState.getSerializable("mCredits");
            if (s != null && s instanceof BankInfo[]) {
                mCredits = (BankInfo[]) s;
                setupViews();
            } else {
                QueryBanksReq req = new QueryBanksReq(this);
                req.query(new BanksResultHandler());
            }
        } else {
            setupData();
        }
        baseInitViewAndEvent();
    }

    // 刷新数据
    private void setupData() {
        // While loading, the panel shows its spinner and hides the retry view.
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.findViewById(Res.id(this, "progress_bar")).setVisibility(View.VISIBLE);
        mEmptyLayout.findViewById(Res.id(this, "reget")).setVisibility(View.GONE);
        QueryBanksReq req = new QueryBanksReq(this);
        req.query(new BanksResultHandler());
    }

    private void setupViews() {
        // A null array leaves any existing rows untouched.
        if (mCredits != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Old rows are removed first so a refresh does not append duplicates.
            mLayout.removeAllViews();
            // Divider lines span the width and are one ebpay_dimen_1dp tall.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                            Res.dimen(this, "ebpay_dimen_1dp")));
            // Each row takes banks i and i+1; with 5 banks the rows hold (0,1), (2,3) and (4).
            for (int i = 0; i < mCredits.length; i += 2) {
                View v = inflater.inflate(Res.layout(this, "ebpay_layout_credit_item"), null);
                if (i < mCredits.length) {
                    BankInfo bank = mCredits[i];
                    RemoteImageView icon = (RemoteImageView) v.findViewById(Res
                            .id(this, "left_icon"));
                    icon.setImageURL(bank.logourl);
                    TextView tv = (TextView) v.findViewById(Res
                            .id(this, "left_text"));
                    tv.setText(bank.bankname);
                }
                // With an odd count the last row's right half is left as inflated.
                if (i + 1 < mCredits.length) {
                    BankInfo bank = mCredits[i + 1];
                    RemoteImageView icon = (RemoteImageView) v.findViewById(Res
                            .id(this, "right_icon"));
                    icon.setImageURL(bank.logourl);
                    TextView tv = (TextView) v.findViewById(Res
                            .id(this, "right_text"));
                    tv.setText(bank.bankname);
                }
                mLayout.addView(v);
                // A divider follows every row, including the last.
                View line = new View(this);
                line.setBackgroundResource(Res.drawable(this, "ebpay_broken_line"));
                mLayout.addView(line, lineParams);
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog id 1 gets the querying-bank-list message; every other id gets the default
        // preparation.
        if (id == 1) {
            LoadingDialog d = (LoadingDialog) dialog;
            d.setMessage(Res.string(this, "ebpay_querying_bank_list"));
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the array lets a recreated activity skip the network query.
        outState.putSerializable("mCredits", mCredits);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("HandlerLeak")
    private class BanksResultHandler extends BaseHandler {
        @Override
        public void dispatchMessage(Message msg) {
            boolean sucess = true;
            switch (msg.what) {
            // Message 3 counts as success only when its bundle holds a non-null result under
            // "extra_pay_result".
            case 3:
                Bundle b = msg.getData();
                boolean initSucess = false;
                if (b != null) {
                    BankInfoResult bankListInfo = (BankInfoResult) b
                            .get("extra_pay_result");
                    if (bankListInfo != null){
                        mCredits = bankListInfo.credit;
                        setupViews();
                        mEmptyLayout.setVisibility(View.GONE);
                        initSucess = true;
                    }
                }
                sucess = initSucess;
                break;
            default:
                // Any other message counts as failure and is passed on to BaseHandler's handling.
                sucess = false;
                super.dispatchMessage(msg);
            }
            // On failure the panel shows its retry view in place of the spinner.
            if (!sucess) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.findViewById(Res.id(SupportedCreditsActivity.this,
                        "progress_bar")).setVisibility(View.GONE);
                mEmptyLayout.findViewById(Res.id(SupportedCreditsActivity.this, "reget")).setVisibility(
                        View.VISIBLE);
            }
        }
    }

}
