// Stand-in for the UnionPay payment plugin's pay screen (com.unionpay.uppay.PayActivityEx), a
// billing app that can't be had. It shows the order number, the pay options and the options used
// before, and finishes with the extra "pay_result": "cancel" on Cancel or Back, "fail" on Pay, and
// "success" only after a test's own call to setPaySucceeds(true).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.upview.listview.CollapsibleOptionView;
import com.unionpay.mpay.upview.listview.OptionRemovalCallback;
import com.unionpay.mpay.upview.listview.OptionSelectionCallback;
import com.unionpay.mpay.upview.listview.SelectableOptionView;

import java.util.ArrayList;
import java.util.List;

public class PayActivityEx extends Activity implements OptionSelectionCallback, OptionRemovalCallback {

    private static boolean paySucceeds = false;
    /** Options paid with before, while the process lives. */
    private static final List<String> usedOptions = new ArrayList<String>();

    private PayData data;
    private int picked = 0;
    private CollapsibleOptionView optionView;
    private SelectableOptionView usedView;

    /** For tests only: whether Pay answers "success" instead of "fail". */
    public static void setPaySucceeds(boolean succeeds) {
        paySucceeds = succeeds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("uppay", "order " + getIntent().getStringExtra("tn") + " mode " + getIntent().getStringExtra("mode"));
        data = new PayData();
        data.options.add("储蓄卡");
        data.options.add("信用卡");
        data.savedOptions = usedOptions;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);
        TextView order = new TextView(this);
        order.setText("订单号：" + getIntent().getStringExtra("tn"));
        layout.addView(order);
        optionView = new CollapsibleOptionView(this, data, this);
        layout.addView(optionView);
        if (!usedOptions.isEmpty()) {
            usedView = new SelectableOptionView(this, data, this);
            layout.addView(usedView);
        }
        Button pay = new Button(this);
        pay.setText("支付");
        pay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String option = data.options.get(picked);
                if (!usedOptions.contains(option)) {
                    usedOptions.add(option);
                }
                finishWith(paySucceeds ? "success" : "fail");
            }
        });
        layout.addView(pay);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWith("cancel");
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void onOptionSelected(int i) {
        picked = i;
        optionView.toggleList();
        optionView.updateTitle(i);
    }

    @Override
    public void onListToggled(View view) {
    }

    @Override
    public void onOptionRemoved(int i) {
        usedView.removeOption(i);
    }

    @Override
    public void onBackPressed() {
        finishWith("cancel");
    }

    private void finishWith(String result) {
        Log.i("uppay", "pay_result " + result);
        Intent intent = new Intent();
        intent.putExtra("pay_result", result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
