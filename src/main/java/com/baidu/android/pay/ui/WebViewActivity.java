package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of the extra "url"; without one, the quick-pay service agreement.
 */
public class WebViewActivity extends BaseActivity {

    private static final String PROTOCOL_URL = "file:///android_asset/ebpay_protocol.html";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(TextUtils.isEmpty(url) ? PROTOCOL_URL : url);
    }
}
