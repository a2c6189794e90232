/*
 * Lets the user pick a year and a month on two scrolling wheels, and reports the choice through
 * OnDataSelectedListener when the submit button is tapped. The labels are built in init from the
 * constructor, and the wheels are looked up and filled in onCreate. The wheels' change callbacks
 * keep mResultYear and mResultMoth in step with the current positions. The show(year, month)
 * overload chooses the starting positions before showing, and setData, run from onCreate, is what
 * applies mYearIndex and mMonthIndex to the wheels.
 */
package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.wheelview.ArrayWheelAdapter;
import com.baidu.android.pay.view.wheelview.OnWheelChangedListener;
import com.baidu.android.pay.view.wheelview.WheelView;

import java.util.Calendar;

public class DateDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    private String[] mYears;
    private String[] mMonths;

    private WheelView mYearView;
    private WheelView mMonthView;
    private Button mSubimtBtn;
    private ArrayWheelAdapter<String> mYearAdapter;
    private ArrayWheelAdapter<String> mMonthAdapter;

    private static final int YEAR_STEP = 10;
    private static final int MAX_VISIBLE_ITEM = 5;

    private OnDataSelectedListener mDataSelectedListener;

    /**
     * The labels currently chosen on each wheel, suffix included. They start as the first entries
     * and change only through onChanged.
     */
    private String mResultYear;
    private String mResultMoth;

    private int mYearIndex = 0;
    private int mMonthIndex = 0;

    public DateDialog(Context context) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));
        init();
    }

    public DateDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public void setOnDateSelectedListener(OnDataSelectedListener pDataSelectedListener) {
        mDataSelectedListener = pDataSelectedListener;
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses the dialog, but only the submit button reports a selection.
        if (v == mSubimtBtn) {
            if (mDataSelectedListener != null) {

                String year = "";
                // Drops the last character of the label, so the year comes out as bare digits only
                // when the ebpay_year suffix is one character long. A label of length 1 or less
                // yields an empty string.
                if (!TextUtils.isEmpty(mResultYear) && mResultYear.length() > 1) {
                    year = mResultYear.substring(0, mResultYear.length() - 1);
                }
                String month = "";
                if (!TextUtils.isEmpty(mResultMoth) && mResultMoth.length() > 1) {
                    month = mResultMoth.substring(0, mResultMoth.length() - 1);
                }

                mDataSelectedListener.onSelected(year, month);
            }

        }
        // A failure while dismissing is logged instead of thrown.
        try {
            dismiss();
        } catch (Throwable e) {
            LogUtil.e("Pay", "dialog Exception", e);

        }
    }

    private void init() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int index = 0;
        mYears = new String[YEAR_STEP + 1];
        // The loop includes YEAR_STEP, so the array has YEAR_STEP + 1 entries; starting in year Y,
        // it holds Y through Y + 10, each followed by the ebpay_year string.
        for (int i = 0; i <= YEAR_STEP; i++) {
            index = i;
            mYears[index] = (year + i) + Res.getString(getContext(), "ebpay_year");
        }

        mMonths = Res.getStringArray(getContext(), "ebpay_month");
        // These defaults match index 0, so submitting without scrolling reports the current year
        // and the first month label.
        mResultYear = mYears[mYearIndex];
        mResultMoth = mMonths[mMonthIndex];
    }

    @Override
    public void onChanged(WheelView pWheel, int oldValue, int newValue) {
        // The wheel is told apart by reference, and the adapter it reads from is created in
        // setData.
        if (pWheel == mYearView) {
            mResultYear = mYearAdapter.getItem(newValue);
        } else if (pWheel == mMonthView) {
            mResultMoth = mMonthAdapter.getItem(newValue);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(getContext(), "ebpay_layout_date_view"));
        mYearView = (WheelView) findViewById(Res.id(getContext(), "v_year"));
        mMonthView = (WheelView) findViewById(Res.id(getContext(), "v_month"));

        mSubimtBtn = (Button) findViewById(Res.id(getContext(), "btn_submit"));

        mYearView.addChangingListener(this);
        mMonthView.addChangingListener(this);

        mSubimtBtn.setOnClickListener(this);
        // setData needs the views found above, and it reads the indices that show(year, month) set
        // before this point.
        setData();
    }

    private void setData() {
        mYearAdapter = new ArrayWheelAdapter<String>(mYears);
        mYearView.setVisibleItems(MAX_VISIBLE_ITEM);
        mYearView.setAdapter(mYearAdapter);
        mYearView.setCurrentItem(mYearIndex);

        mMonthAdapter = new ArrayWheelAdapter<String>(mMonths);
        mMonthView.setVisibleItems(MAX_VISIBLE_ITEM);
        mMonthView.setAdapter(mMonthAdapter);
        mMonthView.setCurrentItem(mMonthIndex);
    }

    // 显示上一次填写过的日期
    public void show(String year, String month) {
        // Matching is by substring: the first label containing the given text wins. When no label
        // matches, the index keeps its previous value instead of resetting to 0.
        if (!TextUtils.isEmpty(year)) {
            String tempYear;
            for (int i = 0; i < mYears.length; i++) {
                tempYear = mYears[i];
                if (tempYear.indexOf(year) >= 0) {
                    mYearIndex = i;
                    break;
                }
            }
        } else {
            mYearIndex = 0;
        }

        if (TextUtils.isEmpty(month)) {
            mMonthIndex = 0;
        } else {
            String tempMonth;
            // Same substring rule as for the year, so a month given as "1" selects the first label
            // containing a 1.
            for (int i = 0; i < mMonths.length; i++) {
                tempMonth = mMonths[i];
                if (tempMonth.indexOf(month) >= 0) {
                    mMonthIndex = i;
                    break;
                }
            }
        }

        try {
            // Exceptions from showing the dialog are swallowed without logging.
            show();
        } catch (Throwable ex) {
        }
    }

    /**
     * Receives the year and month labels with their last character removed, or empty strings when
     * a label was too short.
     */
    public interface OnDataSelectedListener {
        public void onSelected(String year, String month);
    }

}
