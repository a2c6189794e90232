/*
 * Supplies rows for a list of payment modes: the host sets the list and the selected mode, and
 * getView inflates or reuses a row, then fills in the name, icon and a formatted comment. When a
 * mode's value is 1, its numeric field is treated as cents and converted to a two-decimal yuan
 * string before it is put into the mode's format string. Other modes pass the field through
 * unchanged. The divider under each row is hidden only on the last row.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pay.model.PayMode;
import com.baidu.android.pay.res.Res;

import java.math.BigDecimal;
import java.util.List;

/**
 * 支付方式列表项Adapter。
 * 
 */
public class PayTypeAdapter extends BaseAdapter {
    
    /**
     * Divisor used by transformationPrice to turn cents into yuan.
     */
    private static final int DELTA = 100;
    
    private Context mContext;
    
    /**
     * Backing list for the adapter; while it is null, getCount returns 0 and getItem returns null.
     */
    private List<PayMode> mPayTypeList;
    
    private PayMode mSelectedMode;
    
    public PayTypeAdapter(Context context) {
        mContext = context;
    }
    
    /**
     * 设置可用支付渠道列表。
     */
    public void setPayTypeList(List<PayMode> payTypeList) {
        mPayTypeList = payTypeList;
    }
    
    /**
     * 设置当前选中支付渠道。
     */
    public void setSelectdPayMode(PayMode mode) {
        mSelectedMode = mode;
    }
    
    /**
     * Compares by mode value, not by object identity, so a different PayMode instance with the
     * same mMode counts as selected.
     */
    private boolean isSelectedPayMode(int position) {
        return (mSelectedMode != null && getItem(position) != null
                && (mSelectedMode.mMode == getItem(position).mMode));
    }
    
    @Override
    public int getCount() {
        return mPayTypeList == null ? 0 : mPayTypeList.size();
    }
    
    @Override
    public PayMode getItem(int position) {
        return mPayTypeList == null ? null : mPayTypeList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reused rows carry the ViewHolder stored in their tag below, so the three findViewById
        // lookups run only when a row is first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(Res.layout(mContext, "ebpay_list_item_pay_type"), null);
            holder.nameView = (TextView) convertView.findViewById(Res.id(mContext, "tv_pay_type_name"));
            holder.commentView = (TextView) convertView.findViewById(Res.id(mContext, "tv_pay_conment"));
            holder.iconView = (ImageView) convertView.findViewById(Res.id(mContext, "pay_type_img"));
            convertView.setTag(holder);
        }
        
        PayMode payMod = getItem(position);
        if (payMod != null) {
            holder.nameView.setText(payMod.mName);
            holder.iconView.setImageResource(payMod.mIconResId);
            if (payMod.mMode == 1) {
                // For example, an mNum of "1234" is formatted as "12.34" before being put into
                // mAssis.
                holder.commentView.setText(String.format(payMod.mAssis, transformationPrice(payMod.mNum)));
            } else {
                holder.commentView.setText(String.format(payMod.mAssis, payMod.mNum));
            }
        }
        
        // Visibility is set both ways on every call because a recycled row may come from a
        // position in the opposite state.
        if (position == mPayTypeList.size() - 1) {
            convertView.findViewById(Res.id(mContext, "v_splite_line")).setVisibility(View.GONE);
        } else {
            convertView.findViewById(Res.id(mContext, "v_splite_line")).setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    /**
     * 金额转换（分转元，保留两位小数）
     */
    protected String transformationPrice(String price) {
        // Null or empty input is treated as zero, which gives "0.00".
        if (TextUtils.isEmpty(price)) {
            price = "0";
        }
        
        // The division by 100 is exact, and setScale then pads or rounds to two places: "5" gives
        // "0.05", "12345" gives "123.45", and "1.5" gives 0.015, which half-even rounding turns
        // into "0.02". A non-numeric string makes the BigDecimal constructor throw
        // NumberFormatException.
        return new BigDecimal(price).divide(new BigDecimal(DELTA)).setScale(2, BigDecimal.ROUND_HALF_EVEN).toString();
    }
    
    class ViewHolder {
        TextView nameView;
        
        TextView commentView;
        
        ImageView iconView;
    }
}
