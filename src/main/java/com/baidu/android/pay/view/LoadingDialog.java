/*
 * Shows a non-cancelable loading dialog with an optional message, using a style and layout looked
 * up by name through Res. A message passed to the constructor is applied in onCreate. setMessage
 * only takes effect once onCreate has found the text view; before that it is ignored.
 */
package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

public class LoadingDialog extends Dialog {

    private String mContent;
    private TextView mContentView;

    public LoadingDialog(Context context) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));
        LogUtil.d("dialog. LoadingDialog.");
    }

    public LoadingDialog(Context context, String message) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));
        mContent = message;
        LogUtil.d("dialog. LoadingDialog.");
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("dialog. onCreate.");
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(getContext(), "ebpay_layout_loading_dialog"));
        mContentView = (TextView) findViewById(Res.id(getContext(), "dialog_msg"));
        // A null or empty message keeps the layout's own text.
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
        }
        setCanceledOnTouchOutside(false);
        // Neither outside touches nor back cancel it, so the caller must dismiss it.
        setCancelable(false);
    }

    public void setMessage(int resId) {
        if (mContentView != null) {
            mContentView.setText(resId);
        }
    }

    public void setMessage(String content) {
        if (mContentView != null) {
            mContentView.setText(content);
        }
    }

}
