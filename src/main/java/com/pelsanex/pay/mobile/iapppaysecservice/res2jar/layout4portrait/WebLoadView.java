/*
 * Shows a web page under the tab's title bar, with a progress bar that follows the load: the
 * constructor inflates the layout and sets a WebChromeClient, and setUrl starts loading.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.android.pay.res.Res;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.CashdeskTab;

public class WebLoadView extends LinearLayout {

	private CashdeskTab tab;

	private ProgressBar progressBar;

	private WebView mWebView;

	private TitleViewBar titleBar;

	public WebLoadView(Context context, CashdeskTab tab) {
		super(context);
		this.tab = tab;
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(getContext()).inflate(
				Res.layout(getContext(), "aipay_web_load_view"), this);
		progressBar = (ProgressBar) findViewById(Res.id(getContext(),
				"pro_h_loading"));
		mWebView = (WebView) findViewById(Res.id(getContext(), "wv_web_view"));
		titleBar = (TitleViewBar) findViewById(Res
				.id(getContext(), "v_title_bar"));
		titleBar.bindTab(this.tab);
		// Pages that declare no charset are decoded as GBK.
		mWebView.getSettings().setDefaultTextEncodingName("gbk");

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and otherwise shows the current percentage, so each new
				// load makes it reappear.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
	}

	/**
	 * Loads the given URL into the web view; progress is reported through the client set in the
	 * constructor.
	 */
	public void setUrl(String url) {
		mWebView.loadUrl(url);
	}

}
