/*
 * Shows a centered overlay that holds a list of bound bank cards, one row per card, and highlights
 * one row as selected. Callers pass in the cards with setCardList and the highlighted index with
 * setSelectedPosition. Both methods only store the value and tell the inner adapter to redraw, so
 * a later change to the same list shows only after another notifying call. Row clicks go to the
 * listener given to setOnItemClickListener.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pay.model.CashdeskResponse;
import com.baidu.android.pay.res.Res;

import java.util.List;

public class BondCardListView extends LinearLayout {

    private ListView mListView;
    private BondCardAdapter mListAdapter;
    private List<CashdeskResponse.BondCard> mBondCards;
    /**
     * Row index that is drawn with the selected background. It starts at 0, so the first row is
     * highlighted until a caller sets another index.
     */
    private int mSelectedPosition;

    public BondCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BondCardListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // Res.color yields a resource id here, which is why it is passed to setBackgroundResource.
        setBackgroundResource(Res.color(getContext(), "ebpay_black_transparent"));

        // 设置放在View之上以防点击穿透
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById call below can find the list.
        LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "ebpay_layout_bond_card_list_view"), this);

        mListView = (ListView) findViewById(Res.id(getContext(), "lv_bond_card_list"));

        mListAdapter = new BondCardAdapter();
        mListView.setAdapter(mListAdapter);
    }

    public void setCardList(List<CashdeskResponse.BondCard> bondCardList) {
        // The list is not copied. The adapter reads this field directly on every getCount and
        // getView call.
        mBondCards = bondCardList;
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (mListView != null) {
            mListView.setOnItemClickListener(listener);
        }
    }

    public void setSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    class BondCardAdapter extends BaseAdapter {

        private static final int DEFAULT_ITEM_COUNT = 4;

        @Override
        public Object getItem(int position) {
            return getBondCard(position);
        }

        @Override
        public int getCount() {
            // A null list still reports one row. getView draws that row with no card text, only
            // its background, which is the selected one while mSelectedPosition is 0.
            return mBondCards == null ? 1 : mBondCards.size();
        }

        public CashdeskResponse.BondCard getBondCard(int position) {
            // The position must lie inside the list; a position outside it throws from List.get.
            return (mBondCards == null) ? null : mBondCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell cards apart in click callbacks.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder mHolder;
            // A recycled row is reused only when it carries a holder tag. Otherwise a fresh row is
            // inflated and its image and name views are looked up.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(getContext()).inflate(Res.layout(getContext(), "ebpay_list_item_bond_card"),
                        null);
                mHolder = new CardViewHolder();

                mHolder.mCardImage = (RemoteImageView) convertView.findViewById(Res.id(getContext(), "card_img"));
                mHolder.mCardName = (TextView) convertView.findViewById(Res.id(getContext(), "tv_card_name"));
            } else {
                mHolder = (CardViewHolder) convertView.getTag();
            }
            CashdeskResponse.BondCard bondCard = getBondCard(position);
            if (bondCard != null) {
                // 在这里设置第一二个字段填充
                String cardTypeTip = "";
                // A card_type of 1 picks the credit label; every other value, including 0 or
                // unknown codes, falls through to debit.
                if (bondCard.card_type == 1) {
                    cardTypeTip = Res.getString(getContext(), "ebpay_pay_mode_credit");
                } else {
                    cardTypeTip = Res.getString(getContext(), "ebpay_pay_mode_debit");
                }

                mHolder.mCardImage.setImageURL(bondCard.bank_url);
                // Row text is the bank name, a tab, the type label, a tab, then four stars and the
                // last four characters of account_no, so "1234567890" shows as "****7890". An
                // account_no shorter than four characters makes substring throw.
                mHolder.mCardName.setText(bondCard.bank_name + "\t" + cardTypeTip + "\t****"
                        + bondCard.account_no.substring(bondCard.account_no.length() - 4));
            }
            // The background is set on every call, not just for new rows, because a recycled row
            // may still carry the selected look from another position.
            if (position == mSelectedPosition) {
                convertView.setBackgroundResource(Res.drawable(getContext(), "ebpay_bg_item_selected"));
            } else {
                convertView.setBackgroundResource(Res.drawable(getContext(), "ebpay_bg_item_area"));
            }

            return convertView;
        }

        class CardViewHolder {
            RemoteImageView mCardImage;
            TextView mCardName;
        }
    }
}
