/*
 * Builds the list of payment-mode entries to display from a direct-pay response: one entry for
 * each non-null block, in the fixed order balance, easypay, pcard, yxcard, nobanksms, each
 * labelled from string resources and carrying an amount or count. The list is also kept in a
 * static field that getPayModes returns. getPayModes therefore gives null until resolvePayModes
 * has run with pay data, and a call with null pay leaves the earlier list in place.
 */
package com.baidu.android.pay.util;

import android.content.Context;

import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.PayMode;
import com.baidu.android.pay.res.Res;

import java.util.ArrayList;
import java.util.List;

public final class AnalyzeUtils {

    /**
     * Holds the pay modes built by the last resolvePayModes call that had pay data.
     */
    private static ArrayList<PayMode> mPayModes;

    private AnalyzeUtils() {}

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every later
     * caller.
     */
    public static List<PayMode> getPayModes() {
        return mPayModes;
    }

    /**
     * Null pay returns null without touching the stored list; a block missing from the response
     * simply gets no entry.
     */
    public static List<PayMode> resolvePayModes(Context context,
            String canAmount, DirectPayPay pay) {
        if (pay == null) {
            return null;
        }
        ArrayList<PayMode> payModes = new ArrayList<PayMode>();
        if (pay.balance != null) {
            // The balance entry's number is the canAmount argument, not a value read from
            // pay.balance.
            payModes.add(new PayMode(1,
                    context.getString(Res.string(context, "ebpay_pay_mode_surplus")),
                    context.getString(Res.string(context, "ebpay_mode_surplus_assis")),
                    true, Res.drawable(context, "ebpay_pay_mode_surplus"))
            .setNum(canAmount).setShowAssis(true));
        }
        if (pay.easypay != null) {
            PayMode fMode = new PayMode(4, context.getString(Res.string(context, "ebpay_pay_mode_fast")))
            .setIconResId(Res.drawable(context, "ebpay_pay_mode_credit")).setShowAssis(true);
            fMode.setEnable(true);
            List<BondCard> cards = new ArrayList<BondCard>();
            // A null bind_card_arr leaves the list empty.
            if (pay.easypay.bind_card_arr != null)
            for(BondCard temp : pay.easypay.bind_card_arr)
            	cards.add(temp);
            // Only card_type 1 and 2 are counted: for cards of types 1, 2 and 3, num is 2. With no
            // cards, num is 0, which switches the assist text to ebpay_no_bond_card.
            int num = 0;
            if (cards != null && !cards.isEmpty()) {
                for (BondCard card : cards) {
                    if (card.card_type == 1) {
                        num++;
                    } else if (card.card_type == 2) {
                        num++;
                    }
                }
            }
            fMode.mNum = "" + num;
            fMode.mAssis = num <= 0 ? context.getString(Res.string(context, "ebpay_no_bond_card")) : context.getString(Res.string(context, "ebpay_pay_mode_credit_assis"));
            payModes.add(fMode);
        }
        if (pay.pcard != null) {
            // The number for this entry and the next two is the length of the block's display
            // array, or 0 when that array is null.
            payModes.add(new PayMode(5,
                    context.getString(Res.string(context, "ebpay_pay_mode_pcard")), "", true,
                    Res.drawable(context, "ebpay_pay_mode_phone")).setShowAssis(false)
                    .setNum(String.valueOf(
                            pay.pcard != null && pay.pcard.display != null
                                    && pay.pcard.display != null ? pay.pcard.display.length
                                    : 0)));
        }
        if (pay.yxcard != null) {
            payModes.add(new PayMode(6,
                    context.getString(Res.string(context, "ebpay_pay_mode_gcard")), "", true,
                    Res.drawable(context, "ebpay_pay_mode_game")).setShowAssis(false)
                    .setNum(String.valueOf(
                            pay.yxcard != null && pay.yxcard.display != null
                                    && pay.yxcard.display != null ? pay.yxcard.display.length
                                    : 0)));
        }
        if (pay.nobanksms != null) {
            payModes.add(new PayMode(7,
                    context.getString(Res.string(context, "ebpay_pay_mode_sms")), "", true,
                    Res.drawable(context, "ebpay_pay_mode_sms")).setShowAssis(false)
                    .setNum(String.valueOf(
                            pay.nobanksms != null && pay.nobanksms.display != null
                                    && pay.nobanksms.display != null ? pay.nobanksms.display.length
                                    : 0)));
        }
        // A call with pay data but none of these blocks stores an empty list, replacing any
        // earlier one.
        mPayModes = payModes;
        return payModes;
    }
}
