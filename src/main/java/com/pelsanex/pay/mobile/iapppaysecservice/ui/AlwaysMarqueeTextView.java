package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终滚动的跑马灯文本：总是报告自己已获得焦点，单行 MARQUEE 文本因此一直滚动。
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
