/*
 * Runs a web sign-in flow inside a full-screen translucent dialog and turns the bind page's result
 * into a listener callback. onCreate builds a hidden WebView that loads the given URL, and a
 * loading spinner is shown while pages load; the WebView becomes visible once a page finishes.
 * When a page under BIND_URL finishes, injected script hands the page's HTML to JsBridge. On the
 * handler's thread, JsBridge cuts out the last <client> block, parses it with
 * parserAfterAuthResult and sends the result to ResultHandler. ResultHandler, the back key and
 * load errors each close the spinner and the dialog before calling a listener method.
 */
package com.baidu.android.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.android.pay.model.DuokuModle;
import com.baidu.android.pay.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class DuokuDialog extends Dialog {

    private static final String LOG_TAG = "Baidu-WebView";

    /**
     * Marks the page whose HTML is read for the result; isBindPage requires the URL to start with
     * it, while shouldOverrideUrlLoading only requires it to appear somewhere in the URL.
     */
    private static final String BIND_URL = "https://openapi.baidu.com/xcloud/1.0/third/bind";

    /**
     * Receives the outcome: onComplete with the token Bundle, onFail on a missing token, a parse
     * failure or a load error, and onCancel on the back key.
     */
    public interface BaiduDialogListener {
        public void onComplete(Bundle values);

        public void onFail();

        public void onCancel();
    }

    /**
     * Shared match-parent parameters, used for the content frame, the WebView container and the
     * WebView itself.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT);
    private LoadingDialog mSpinner;
    private WebView mWebView;
    private FrameLayout mContent;
    private String mUrl;
    private BaiduDialogListener mListener;

    public DuokuDialog(Context context, String url, BaiduDialogListener listener) {

        // The translucent theme lets the screen below show through until onPageFinished makes the
        // WebView visible.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner must exist before setUpWebView starts the load, because the WebViewClient
        // calls show and dismiss on it in onPageStarted and onPageFinished without a null check.
        mSpinner = new LoadingDialog(getContext(), "加载中");
        mSpinner.setCancelable(false);
        // Neither the dialog nor the spinner closes on the usual cancel gestures; the back key is
        // handled in onKeyDown instead.
        setCancelable(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        setUpWebView();

        addContentView(mContent, FILL);
    }

    private void setUpWebView() {
        RelativeLayout webViewContainer = new RelativeLayout(getContext());

        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // JavaScript must be on for the showSource call that onPageFinished injects.
        mWebView.getSettings().setJavaScriptEnabled(true);

        ResultHandler mHandler = new ResultHandler();
        // ResultHandler is created here, on the thread running onCreate, so the work JsBridge
        // posts and the result message both run on that thread and not on the WebView's JavaScript
        // thread.
        final JsBridge mJsBridge = new JsBridge(mHandler);
        mJsBridge.showSource(null);

        // The name must match window.local_obj in the script injected by onPageFinished.
        // The bridge is exposed only where the platform limits page script to annotated methods.
        if (Build.VERSION.SDK_INT >= 17) {
            mWebView.addJavascriptInterface(mJsBridge, "local_obj");
        }
        mWebView.setWebViewClient(new AuthWebViewClient());
        // The load starts before the WebView is attached to the dialog; the page stays hidden
        // until onPageFinished sets it visible.
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer, FILL);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the spinner and the dialog and reports onCancel, then still passes the key
        // on to Dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSpinner != null) {
                mSpinner.dismiss();
            }
            dismiss();
            mListener.onCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivers the parse result: a null model or an empty access_token counts as failure;
     * otherwise four of the parsed fields go into the Bundle under their own names.
     */
    class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DuokuModle mResult = (DuokuModle) msg.obj;
            if (mResult == null || TextUtils.isEmpty(mResult.access_token)) {
                if (mSpinner != null) {
                    mSpinner.dismiss();
                }
                dismiss();
                mListener.onFail();
            } else {

                Bundle values = new Bundle();
                values.putString("expires_in", mResult.expires_in);
                values.putString("refresh_token", mResult.refresh_token);
                values.putString("access_token", mResult.access_token);
                values.putString("os_uid", mResult.os_uid);

                if (mSpinner != null) {
                    mSpinner.dismiss();
                }
                dismiss();
                mListener.onComplete(values);
            }

        }
    }

    /**
     * Exposed to page script as local_obj; the page calls showSource on the WebView's JavaScript
     * thread.
     */
    final class JsBridge {

        ResultHandler handler;

        public JsBridge(ResultHandler handler) {
            this.handler = handler;
        }

        /**
         * Null HTML is ignored. The posted task checks the URL again, reading mWebView on the
         * handler's thread, so the HTML only counts if the WebView is still on the bind page when
         * the task runs.
         */
        @JavascriptInterface
        public void showSource(final String html) {
            if (html != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isBindPage(mWebView == null ? null : mWebView.getUrl())) {
                            return;
                        }
                        // Takes the last <client>…</client> match with its tags; with no match the
                        // parser sees no tags and returns null, which ResultHandler treats as
                        // failure.
                        String resultXML = getMatcher("<client>([\\S\\s]*?)</client>", html);
                        DuokuModle mResult = parserAfterAuthResult(resultXML);
                        Message msg = new Message();
                        msg.obj = mResult;
                        // Sent through the same handler, so handleMessage runs after this task has
                        // finished.
                        handler.sendMessage(msg);
                    }
                });
            }

        }
    }

    private static boolean isBindPage(String url) {
        return url != null && url.startsWith(BIND_URL);
    }

    /**
     * Each find overwrites result, so the text of the final match is returned, or an empty string
     * when nothing matches. Example: a page with two <client> blocks yields only the second.
     */
    private String getMatcher(String reg, String string) {
        String result = "";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(string);
        while (matcher.find()) {
            result = matcher.group().toString();
        }
        return result;
    }
    /**
     * Pull-parses the XML into a DuokuModle. A model is created at the first data tag, or at an
     * error_code or error_description tag seen before any data tag, which also stores that tag's
     * text. After that, the known tags fill their fields from their text and other tags are
     * skipped. Any exception, including one caused by null input, makes the result null; input
     * with none of these tags also returns null.
     */
    public static DuokuModle parserAfterAuthResult(String xmlString) {
        DuokuModle mResult = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xmlString.getBytes()), "UTF-8");
            for (int evnType = parser.getEventType(); evnType != XmlPullParser.END_DOCUMENT; evnType = parser.next()) {
                switch (evnType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // A later data tag reuses the existing model, so its fields merge into the
                        // same object.
                        if (tag.equalsIgnoreCase("data")) {
                            if (mResult == null) {
                                mResult = new DuokuModle();
                            }
                        } else if (mResult == null && tag.equalsIgnoreCase("error_code")) {
                            mResult = new DuokuModle();
                            mResult.error_code = parser.nextText();
                        } else if (mResult == null && tag.equalsIgnoreCase("error_description")) {
                            mResult = new DuokuModle();
                            mResult.error_description = parser.nextText();
                        } else if (mResult != null) {
                            if (tag.equalsIgnoreCase("error_code")) {
                                mResult.error_code = parser.nextText();
                            } else if (tag.equalsIgnoreCase("error_description")) {
                                mResult.error_description = parser.nextText();
                            } else if (tag.equalsIgnoreCase("display_name")) {
                                mResult.display_name = parser.nextText();
                            } else if (tag.equalsIgnoreCase("bduid")) {
                                mResult.bduid = parser.nextText();
                            } else if (tag.equalsIgnoreCase("bduss")) {
                                mResult.bduss = parser.nextText();
                            } else if (tag.equalsIgnoreCase("os_uid")) {
                                mResult.os_uid = parser.nextText();
                            } else if (tag.equalsIgnoreCase("access_token")) {
                                mResult.access_token = parser.nextText();
                            } else if (tag.equalsIgnoreCase("refresh_token")) {
                                mResult.refresh_token = parser.nextText();
                            } else if (tag.equalsIgnoreCase("expires_in")) {
                                mResult.expires_in = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
            }
        } catch (Exception e) {
            mResult = null;
        }
        LogUtil.d(String.valueOf(mResult));
        return mResult;
    }

    /**
     * Web View Client.
     */
    private class AuthWebViewClient extends WebViewClient {

        /**
         * Returning the superclass result leaves the WebView to load the URL itself; for bind URLs
         * the only addition is the spinner.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // show the spinner while the bind page is loading
            if (url.contains(BIND_URL)) {
                if (mSpinner != null) {
                    mSpinner.show();}
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request.
            handler.cancel();
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error closes the dialog and reports onFail.
            if (mSpinner != null) {
                mSpinner.dismiss();
            }
            dismiss();
            mListener.onFail();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at every page start and dismissed in onPageFinished.
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (isBindPage(url)) {
                // Only bind pages get this script, which passes the inner HTML of the root element
                // to JsBridge.showSource under the name registered in setUpWebView.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }
            mSpinner.dismiss();
            mContent.setBackgroundColor(Color.TRANSPARENT);
            // The first finished page reveals the WebView, which setUpWebView left INVISIBLE.
            mWebView.setVisibility(View.VISIBLE);
        }
    }
}
