/*
 * Modal loading dialog that shows a single progress message. It inflates its layout in onCreate,
 * and the user cannot dismiss it with the back key or by touching outside it.
 */
package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

/**
 * 显示正在执行某一个操作的对话框
 */
public class ProgressDialog extends Dialog {

    /**
     * Falls back to the package's prompt dialog style when no theme is given.
     */
    public ProgressDialog(Context context) {
        super(context, Res.style(context, "ebpay_prompt_dialog"));
        LogUtil.d("dialog. LoadingDialog.");
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    private TextView mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("dialog. onCreate.");
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(getContext(), "ebpay_layout_sapi_dialog_loading"));
        mContentView = (TextView) findViewById(Res.id(getContext(), "sapi_dialog_progressing_text"));
        // Both flags make the dialog non-cancelable, so the code that shows it must also dismiss
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
    
    /**
     * mContentView is assigned only in onCreate, so calls made before the dialog is first created
     * have no effect.
     */
    public void setMessage(int msgId) {
        if (mContentView != null) {
            mContentView.setText(msgId);
        }
    }
    
    public void setMessage(String msg) {
        if (mContentView != null) {
            mContentView.setText(msg);
        }
    }

}
