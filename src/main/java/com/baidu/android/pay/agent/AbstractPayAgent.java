/*
 * Base for the pay agents that keeps the order content they work on in mContent, which subclasses
 * read later when they build requests. It also reads the total amount from whichever payment
 * option the content carries.
 */
package com.baidu.android.pay.agent;

import android.content.Context;
import android.os.Handler;

import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.util.LogUtil;

/**
 * 各种支付方式接口的抽象类
 */
public class AbstractPayAgent extends BaseAgent {

    protected DirectPayContent mContent;

    /**
     * 构造函数
     * @param context
     */
    public AbstractPayAgent(Context context, int callingPid) {
        super(context, callingPid);
    }

    public AbstractPayAgent(Context context, int callingPid, Handler handler) {
        super(context, callingPid, handler);
    }

    /**
     * Stores content in mContent even if one was set before. It then returns the total_amount of
     * the first non-null option, checked in the order balance, easypay, nobanksms, pcard, yxcard,
     * and returns null when none is set. Both content and content.pay must be non-null.
     */
    public String initTotalAmount(DirectPayContent content) {
        LogUtil.d("AbstractPayAgent", "initTotalAmount. content = " + content);

        String str = null;
        mContent = content;
        if (content.pay.balance != null) {
            str = content.pay.balance.total_amount;
        } else if (content.pay.easypay != null) {
            str = content.pay.easypay.total_amount;
        } else if (content.pay.nobanksms != null) {
            str = content.pay.nobanksms.total_amount;
        } else if (content.pay.pcard != null) {
            str = content.pay.pcard.total_amount;
        } else if (content.pay.yxcard != null) {
            str = content.pay.yxcard.total_amount;
        }

        return str;
    }

    /**
     * Keeps the first content given and tells whether the payment can go on with it; each pay
     * agent checks the parts its own payment needs.
     */
    public boolean isDataValid(DirectPayContent content) {
        if (mContent == null) {
            mContent = content;
        }
        return mContent != null;
    }

}
