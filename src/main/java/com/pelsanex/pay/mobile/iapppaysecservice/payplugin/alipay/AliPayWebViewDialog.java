/*
 * Shows a payment page in a WebView hosted by a dialog and reports the outcome through
 * AliPayCallback. The WebViewClient watches navigation: a URL starting with the callback prefix
 * closes the dialog and reports success, and load errors report an error. The back key first walks
 * the WebView history and only then reports a cancel. A spinner ProgressDialog is shown while
 * pages load and closed on finish, error or dismiss.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DisplayUtil2;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

@SuppressLint("SetJavaScriptEnabled")
public class AliPayWebViewDialog extends Dialog {

  private WebView m_WebView;
  private Activity m_acActivity;
  private ProgressDialog m_pDialog;
  private String m_url;
  private AliPayCallback paycallback;
  /**
   * URL prefix treated as payment completion; SetCallBackUrl replaces it and must be called before
   * the page reaches that URL to take effect.
   */
  private String paycallbackurl = "http://www.paycallback.example/";

  public AliPayWebViewDialog(Activity context, String url) {
    super(context);
    m_acActivity = context;
    m_url = url;
  }

  public void SetCallBackUrl(String url) {
    this.paycallbackurl = url;
  }

  /**
   * The success path calls this callback without a null check, so it has to be set before the
   * dialog is shown.
   */
  public void SetPayCallback(AliPayCallback callback) {
    this.paycallback = callback;
  }

  /**
   * Created lazily once and reused across page loads; it is not cancelable, so only page finish, a
   * load error or dismiss close it.
   */
  private void addLoadingProgress() {
    if (m_pDialog == null) {
      m_pDialog = new ProgressDialog(m_acActivity);
      m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      m_pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      m_pDialog.setMessage(ResourceLoader.getInstance(m_acActivity)
          .getString("pay_tenpay_loading"));
      m_pDialog.setIndeterminate(false);
      m_pDialog.setCancelable(false);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

    RelativeLayout backGround = new RelativeLayout(getContext());
    // 10dp margins converted to pixels for the current display.
    int dis10dp = DisplayUtil2.dip2px(10.0F, m_acActivity);
    flp.setMargins(dis10dp, dis10dp, dis10dp, dis10dp);
    backGround.setLayoutParams(flp);

    m_WebView = new WebView(m_acActivity);
    m_WebView.setVerticalScrollBarEnabled(false);
    m_WebView.setHorizontalScrollBarEnabled(false);
    m_WebView.getSettings().setJavaScriptEnabled(true);
    m_WebView.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));
    backGround.addView(m_WebView);
    this.addContentView(backGround, flp);
    m_WebView.loadUrl(m_url);
    // LOAD_NO_CACHE makes the WebView fetch pages from the network instead of its cache.
    m_WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    addLoadingProgress();
    m_WebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        if (m_pDialog != null) {
          try {
            m_pDialog.dismiss();
          } catch (Throwable e) {
          }
        }
        super.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // A prefix match, so callback URLs carrying query strings still count as success.
        if (url.startsWith(paycallbackurl)) {
          try {
            AliPayWebViewDialog.this.dismiss();
          } catch (Throwable e) {
          }
          paycallback.onPaySuccess();
        } else {
          try {
            m_pDialog.show();
          } catch (Throwable e) {
          }
          super.onPageStarted(view, url, favicon);
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean res = false;
        Logger.e("devuser: loading url " + url);
        // Returning true stops the WebView from loading the callback URL itself after success is
        // reported.
        if (url.startsWith(paycallbackurl)) {
          AliPayWebViewDialog.this.dismiss();
          paycallback.onPaySuccess();
          res = true;
        } else {
          res = super.shouldOverrideUrlLoading(view, url);
        }
        return res;
      }

      @Override
      public void onReceivedError(WebView view, int errorCode,
                                  String description, String failingUrl) {
        if (m_pDialog != null) {
          try {
            m_pDialog.dismiss();
          } catch (Throwable e) {
          }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The WebView's description text is passed as the error; the dialog itself stays open.
        if (paycallback != null) {
          paycallback.onPayError(description);
        }
      }

    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Logger.e("onKeyDown curr url:" + m_WebView.getUrl());
    boolean res = false;
    // Back first navigates the WebView history and consumes the key. Only when there is no history
    // does back report onPayCancel and fall through to Dialog's own key handling, which also
    // receives every other key.
    if (m_WebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
      m_WebView.goBack();
      res = true;
    } else {
      if (paycallback != null && keyCode == KeyEvent.KEYCODE_BACK) {
        paycallback.onPayCancel();
      }
      res = super.onKeyDown(keyCode, event);
    }
    return res;
  }

  @Override
  public void dismiss() {
    if (m_pDialog != null) {
      try {
        m_pDialog.dismiss();
      } catch (Throwable e) {

      }
    }
    try {
      super.dismiss();
    } catch (Throwable e) {
    }
  }

  public interface AliPayCallback {
    public void onPaySuccess();

    public void onPayCancel();

    public void onPayError(String error);
  }
}
