/*
 * Confirmation dialog built on BaseDialog, whose body is a padded TextView created in onCreate.
 * The text shows the exit-confirmation string until setMessage replaces it.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

/**
 * 提示对话框
 */
public class PromptDialog extends BaseDialog {

    /**
     * Uses the same prompt dialog style as ProgressDialog when no theme is given.
     */
    public PromptDialog(Context context) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));
    }

    public PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    private TextView mContentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The body view is built in code rather than inflated, then handed to BaseDialog's
        // addContentView.
        mContentTextView = new TextView(getContext());
        // Padding arguments are left, top, right and bottom: 30dp horizontally and 20dp
        // vertically, read from dimension resources so they scale with screen density.
        mContentTextView.setPadding(
                getContext().getResources().getDimensionPixelSize(Res.dimen(getContext(), "ebpay_dimen_30dp")),
                getContext().getResources().getDimensionPixelSize(Res.dimen(getContext(), "ebpay_dimen_20dp")),
                getContext().getResources().getDimensionPixelSize(Res.dimen(getContext(), "ebpay_dimen_30dp")),
                getContext().getResources().getDimensionPixelSize(Res.dimen(getContext(), "ebpay_dimen_20dp"))
                );
        mContentTextView.setText(Res.string(getContext(), "ebpay_confirm_exit"));
        addContentView(mContentTextView);
    }
    
    
    /**
     * Text set before onCreate runs is dropped because the view does not exist yet, and onCreate
     * then shows the default exit string.
     */
    public void setMessage(int msgId) {
        LogUtil.d("setMessage. text view = " + mContentTextView + ", msg id = " + msgId);
        if (mContentTextView != null) {
            mContentTextView.setText(msgId);
        }
    }
    
    public void setMessage(String msg) {
        LogUtil.d("setMessage. text view = " + mContentTextView + ", msg = " + msg);
        if (mContentTextView != null) {
            mContentTextView.setText(msg);
        }
    }

}
