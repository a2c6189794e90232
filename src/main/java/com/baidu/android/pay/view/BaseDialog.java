package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;

/**
 * Dialog frame with a title, a content area and a negative and a positive button. The frame is
 * built in the constructor, so the buttons and the title can be set before the dialog is shown.
 * A button without a listener of its own just dismisses the dialog.
 */
public class BaseDialog extends Dialog {

    protected LayoutInflater mInflater;

    private View mRootView;
    private TextView mTitleView;
    private ViewGroup mContentLayout;
    private View mButtonsLayout;
    private Button mNegativeBtn;
    private Button mPositiveBtn;
    private View mButtonLine;

    private View.OnClickListener mDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(Res.layout(context, "ebpay_layout_dialog_base"), null);
        mTitleView = (TextView) mRootView.findViewById(Res.id(context, "dialog_title"));
        mContentLayout = (ViewGroup) mRootView.findViewById(Res.id(context, "dialog_content_layout"));
        mButtonsLayout = mRootView.findViewById(Res.id(context, "dialog_btns"));
        mNegativeBtn = (Button) mRootView.findViewById(Res.id(context, "negative_btn"));
        mPositiveBtn = (Button) mRootView.findViewById(Res.id(context, "positive_btn"));
        mButtonLine = mRootView.findViewById(Res.id(context, "btn_line"));
        mNegativeBtn.setOnClickListener(mDismissListener);
        mPositiveBtn.setOnClickListener(mDismissListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
    }

    /**
     * Puts the view into the content area, below the title.
     */
    public void addContentView(View view) {
        mContentLayout.addView(view);
    }

    public void setTitleText(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    public void hideButtons() {
        mButtonsLayout.setVisibility(View.GONE);
    }

    public void hideNegativeButton() {
        mNegativeBtn.setVisibility(View.GONE);
        mButtonLine.setVisibility(View.GONE);
    }

    public void setPositiveBtn(int resId, View.OnClickListener listener) {
        setPositiveBtn(getContext().getString(resId), listener);
    }

    public void setPositiveBtn(String text, View.OnClickListener listener) {
        mPositiveBtn.setText(text);
        setPositiveBtn(listener);
    }

    /**
     * Keeps the button's label.
     */
    public void setPositiveBtn(View.OnClickListener listener) {
        mPositiveBtn.setOnClickListener(listener != null ? listener : mDismissListener);
    }

    public void setNegativeBtn(int resId, View.OnClickListener listener) {
        setNegativeBtn(getContext().getString(resId), listener);
    }

    public void setNegativeBtn(String text, View.OnClickListener listener) {
        mNegativeBtn.setText(text);
        mNegativeBtn.setOnClickListener(listener != null ? listener : mDismissListener);
    }
}
