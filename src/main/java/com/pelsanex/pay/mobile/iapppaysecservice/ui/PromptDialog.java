/*
 * A two-button prompt whose constructor inflates a base layout, adds a padded, centred message
 * view to its content area and sets both buttons to a default handler that only dismisses. Setters
 * change the title, the message, and the button labels and listeners. Passing a null listener puts
 * back the dismiss-only default, so the button always has a handler. Hide methods remove one
 * button along with the divider, the whole button bar, or the title and its rule. Back and
 * touching outside both cancel it by default.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.LogUtil;

/**
 * 提示对话框，支持一条消息内容
 */
public class PromptDialog extends Dialog {
	/**
	 * Protected params (full width, wrapped height, centred) used for the message view and open to
	 * subclasses that add their own views.
	 */
	protected LinearLayout.LayoutParams mSubParams;
	private LinearLayout mContentView;
	private TextView mContentTextView;
	private TextView mTitleView;
	private Button mPositiveBtn;
	private Button mNegativeBtn;
	private View mBtnLineView;

	public PromptDialog(Context context) {
		super(context, Res.style(context, "ebpay_prompt_dialog"));
		setContentView(Res.layout(getContext(), "ebpay_layout_dialog_base"));
		mContentView = (LinearLayout) findViewById(Res.id(getContext(),
				"dialog_content_layout"));

		// Horizontal padding uses the resource named ebpay_dimen_30dp and vertical padding the one
		// named ebpay_dimen_20dp, each turned into pixels for the current screen.
		mContentTextView = new TextView(getContext());
		mContentTextView.setPadding(getContext().getResources()
				.getDimensionPixelSize(Res.dimen(getContext(), "ebpay_dimen_30dp")),
				getContext().getResources().getDimensionPixelSize(Res.dimen(getContext(), "ebpay_dimen_20dp")),
				getContext().getResources().getDimensionPixelSize(Res.dimen(getContext(), "ebpay_dimen_30dp")),
				getContext().getResources().getDimensionPixelSize(Res.dimen(getContext(), "ebpay_dimen_20dp")));
		// Placeholder message until setMessage replaces it.
		mContentTextView.setText(Res.string(getContext(), "ebpay_confirm_exit"));

		mSubParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mSubParams.gravity = Gravity.CENTER;
		mContentView.addView(mContentTextView, mSubParams);

		mTitleView = (TextView) findViewById(Res.id(getContext(),
				"dialog_title"));
		mPositiveBtn = (Button) findViewById(Res.id(getContext(),
				"positive_btn"));
		mNegativeBtn = (Button) findViewById(Res.id(getContext(),
				"negative_btn"));
		mBtnLineView = findViewById(Res
				.id(getContext(), "btn_line"));

		// mDefaultListener is set by a field initializer, which Java runs before the constructor
		// body, so it is already non-null here.
		mPositiveBtn.setOnClickListener(mDefaultListener);
		mNegativeBtn.setOnClickListener(mDefaultListener);

		// Both kinds of cancel are on by default; callers can switch them off after construction.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置提示信息
	 *
	 * @param msgId Msg Id
	 */
	public void setMessage(int msgId) {
		LogUtil.d("setMessage. text view = " + mContentTextView + ", msg id = "
				+ msgId);
		if(mContentTextView != null){
			mContentTextView.setText(msgId);
		}
	}

	/**
	 * 设置提示信息
	 *
	 * @param msg
	 */
	public void setMessage(String msg) {
		LogUtil.d("setMessage. text view = " + mContentTextView + ", msg = "
				+ msg);
		if(mContentTextView != null){
			mContentTextView.setText(msg);
		}
	}

	/**
	 * 设置标题
	 */
	public void setTitleText(int textId) {
		if(mTitleView != null){
			mTitleView.setText(textId);
		}
	}

	/**
	 * 设置标题
	 */
	public void setTitleText(String text) {
		if(mTitleView != null){
			mTitleView.setText(text);
		}
	}

	/**
	 * 设置确认按钮点击事件
	 */
	public void setPositiveBtn(View.OnClickListener listener) {
		if(mPositiveBtn!= null){
			// A null listener restores the dismiss-only default; for example, setPositiveBtn(null)
			// undoes an earlier custom action.
			mPositiveBtn.setOnClickListener(listener == null ? mDefaultListener : listener);
		}
	}

	/**
	 * 设置确认按钮名称
	 */
	public void setPositiveBtn(int textId, View.OnClickListener listener) {
		if(mPositiveBtn!= null){
			mPositiveBtn.setText(textId);
			mPositiveBtn.setOnClickListener(listener == null ? mDefaultListener : listener);
		}
	}

	/**
	 * 设置确认按钮名称
	 */
	public void setPositiveBtn(String text, View.OnClickListener listener) {
		if(mPositiveBtn!= null){
			mPositiveBtn.setText(text);
			mPositiveBtn.setOnClickListener(listener == null ? mDefaultListener : listener);
		}
	}

	/**
	 * 设置取消按钮点击事件
	 */
	public void setNegativeBtn(View.OnClickListener listener) {
		if(mNegativeBtn!= null){
			mNegativeBtn.setOnClickListener( listener == null ? mDefaultListener : listener);
		}
	}

	/**
	 * 设置取消按钮名称
	 */
	public void setNegativeBtn(int textId, View.OnClickListener listener) {
		if(mNegativeBtn!= null){
			mNegativeBtn.setText(textId);
			mNegativeBtn.setOnClickListener(listener == null ? mDefaultListener : listener);
		}
	}

	/**
	 * 设置取消按钮名称
	 */
	public void setNegativeBtn(String text, View.OnClickListener listener) {
		if(mNegativeBtn!= null){
			mNegativeBtn.setText(text);
			mNegativeBtn.setOnClickListener(listener == null ? mDefaultListener : listener);
		}
	}

	/**
	 * The divider between the buttons is hidden too, so hiding one button leaves no separator next
	 * to the other.
	 */
	public void hideNegativeButton() {
		if (mNegativeBtn != null) {
			mNegativeBtn.setVisibility(View.GONE);
		}
		if (mBtnLineView != null) {
			mBtnLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * Like hideNegativeButton, this also hides the shared divider line.
	 */
	public void hidePositiveButton() {
		if (mPositiveBtn != null) {
			mPositiveBtn.setVisibility(View.GONE);
		}
		if (mBtnLineView != null) {
			mBtnLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the whole button container by id, covering both buttons and the divider at once.
	 */
	public void hideButtons() {
		findViewById(Res.id(getContext(), "dialog_btns")).setVisibility(View.GONE);
	}

	/**
	 * Hides both the title and its rule line; the layout must contain both views.
	 */
	public void hideTitle() {
		mTitleView.setVisibility(View.GONE);
		findViewById(Res.id(getContext(), "dialog_title_line")).setVisibility(
				View.GONE);
	}

	public void hideTitleLine() {
		findViewById(Res.id(getContext(), "dialog_title_line")).setVisibility(
				View.GONE);
	}

	/**
	 * Default handler for both buttons; any throwable from dismiss is dropped, so a click never
	 * propagates an exception.
	 */
	private View.OnClickListener mDefaultListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
			    dismiss();
            } catch (Throwable e) {}
		}
	};
}
