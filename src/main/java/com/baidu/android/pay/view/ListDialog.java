/*
 * Shows a string array as a single-choice list in a dialog and marks the chosen row with a radio
 * button. onCreate inflates the list and installs ListAdapter over mData. Its click handler
 * records the position, refreshes the rows, tells the listener and dismisses. setData swaps in the
 * array and the selection. Like setListAdapter, it fixes the window height once there are more
 * than MAX_ITEM_ROW items, so the list scrolls.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

public class ListDialog extends BaseDialog {

    /**
     * Above this many items the window height is fixed at MAX_HEIGHT_DP instead of wrapping the
     * content.
     */
    private static final int MAX_ITEM_ROW = 7;
    private static final int MAX_HEIGHT_DP = 300;
    private ListView mContentList;
    private OnListItemClickListener mListener;

    private BaseAdapter mAdapter;
    /**
     * Index of the row whose radio button is checked; ListAdapter.getView reads it.
     */
    private int mCurrSelected = 0;
    private String[] mData;
    
    public ListDialog(Context context) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));

    }

    public ListDialog(Context context, int theme) {
        super(context, theme);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContentList = (ListView) mInflater.inflate(Res.layout(getContext(), "ebpay_layout_list_dialog"), null);
        addContentView(mContentList);
        // Empty until setData, so the adapter reports zero rows and setListAdapter below picks
        // WRAP_CONTENT.
        mData = new String[0];

        hideButtons();
        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrSelected = position;
                // The refresh redraws the radio buttons before the dialog closes.
                mAdapter.notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(parent, view, position);
                }
                // A failing dismiss is logged instead of being thrown out of the click callback.
                try {
                    dismiss();
                } catch (Throwable e) {
                    LogUtil.e("Pay", "dialog Exception", e);
                }
            }
        });
        setListAdapter(new ListAdapter());
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Must follow onCreate, because mAdapter is only set there, and data must not be null. A
     * selection at or past the end falls back to 0; a negative one is kept and checks no row.
     */
    public void setData(String[] data, int selection) {
        mData = data;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (mData.length > MAX_ITEM_ROW) {// 超过固定项目总数就固定长度，可以滚动
            // Example: 300 dp at density 2.0 gives 600 px; with 8 items the list scrolls inside
            // that height, while with 7 the window wraps.
            lp.height = (int)(MAX_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        this.getWindow().setAttributes(lp);
        mCurrSelected = selection >= data.length ? 0 : selection;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The height is chosen from the new adapter's count at the time of this call.
     */
    public void setListAdapter(BaseAdapter adapter) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (adapter != null && adapter.getCount() > MAX_ITEM_ROW) {// 超过固定项目总数就固定长度，可以滚动
            lp.height = (int)(MAX_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        this.getWindow().setAttributes(lp);
        mAdapter = adapter;
        mContentList.setAdapter(adapter);
    }

    public interface OnListItemClickListener {

        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2);
    }

    class ListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = LayoutInflater.from(getContext());

        public ListAdapter() {
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.length;
        }

        @Override
        public String getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(Res.layout(getContext(), "ebpay_layout_list_dialog_item"), null);
                // The tag is set only when a row view is first inflated; the text and the radio
                // state below are refreshed on every call because row views are reused.
                convertView.setTag(getItem(position));
            }
            TextView itemShowText = (TextView) (convertView.findViewById(Res.id(getContext(), "item_show_text")));
            itemShowText.setText(getItem(position));
            RadioButton itemShowRadio = (RadioButton) (convertView.findViewById(Res.id(getContext(), "item_show_radio")));
            itemShowRadio.setChecked(position == mCurrSelected);

            return convertView;
        }
    }
}
