package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay.aliwappay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * 支付宝 WAP 支付页：在收银台里以页面形式打开支付宝的支付地址。
 */
@SuppressLint("SetJavaScriptEnabled")
public class AliWapPayView extends LinearLayout {

	private WebView webView;

	public AliWapPayView(Context context, String url) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
	}

	/**
	 * 离开页面前停止加载
	 */
	public void onBack() {
		webView.stopLoading();
	}
}
