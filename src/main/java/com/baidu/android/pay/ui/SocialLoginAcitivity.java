/*
 * Runs a social-account login inside a WebView, then hands the resulting token to a login agent.
 * initData loads a bind URL from SapiHelper, using the SSO URL when the intent carried an access
 * token and uid. When a page whose URL matches one of the helper's completion URLs finishes,
 * injected script passes the page's HTML to JsBridge. The bridge parses it into a SocialResponse
 * and posts it to AuthResponseHandler, which on error code 0 fetches an auth token and calls
 * loginSucced. The agent answers on the handler field with message 244 or 245, ending in
 * onCacheSuccess or onCacheFailed; both log out through BDAccountManager and finish the activity.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.agent.SampleLoginAgent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.mobstat.a_2;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.loginshare.Utils;
import com.baidu.sapi2.social.config.SocialType;
import com.baidu.sapi2.social.model.SocialResponse;

import java.lang.ref.WeakReference;

@SuppressLint("SetJavaScriptEnabled")
public class SocialLoginAcitivity extends BaseActivity {

    /**
     * Read from the intent in getIntentInfo; it selects the bind URL, the parser used in
     * showSource and the name shown in the title.
     */
    private SocialType mSocialType;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private ViewSwitcher mViewSwitcher;
    private TextView mRefresh;
    
    /**
     * Non-null only when the intent carries the SSO bundle; isSSO mirrors that and decides which
     * completion URL onPageFinished waits for.
     */
    private Bundle ssoInfo;
    private String accesToken;
    private String osuid;
    private boolean isSSO = false;
    /**
     * 用于SSO
     */
    public static final String SOCIAL_LOGIN_IS_SSO = "sapi_sociallogin_is_sso";
    /**
     * Cache server login Agent
     */
    private SampleLoginAgent mAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(SocialLoginAcitivity.this, "ebpay_sapi_social"));
        // Without an active network a short toast is shown and the activity is finished.
        if (!Utils.hasActiveNetwork(this)) {
            Toast.makeText(this, "网络异常，请您的检查网络", Toast.LENGTH_SHORT).show();
            finish();
        }

        // getIntentInfo must come first, because initData reads mSocialType, isSSO, accesToken and
        // osuid, and the page callbacks set up in setupViews read isSSO.
        getIntentInfo();
        setupViews();
        initData();
    }

    @Override
    protected void onDestroy() {

        // Session cookies live in the process-wide CookieManager, so clearing them here means a
        // later WebView starts without this login's session cookies.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();

        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Login results are delivered to this listener in onCacheSuccess; if none is registered
        // when the activity resumes, it closes.
        AccountListener lsn = BaiduPay.getInstance().getAccountListener();
        LogUtil.errord("listener=" + (lsn == null));
        if (lsn == null) {
            finish();
        }

    }

    @Override
    protected void setupViews() {
        super.setupViews();
        mViewSwitcher = (ViewSwitcher) this.findViewById(Res.id(SocialLoginAcitivity.this,
                "sapi_social_start_viewswitcher"));
        mRefresh = (TextView) this.findViewById(Res.id(SocialLoginAcitivity.this, "sapi_social_start_refresh"));
        mProgressBar = (ProgressBar) this.findViewById(Res.id(SocialLoginAcitivity.this,
                "sapi_social_start_progressbar"));

        mWebView = (WebView) this.findViewById(Res.id(SocialLoginAcitivity.this, "sapi_social_start_wv_show"));
        // JavaScript must be on for the javascript: URL injected in onPageFinished to reach the
        // bridge.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);
        // The handler is created on the UI thread here, so results posted from the bridge are
        // handled on that thread; the showSource(null) call returns at once through its null
        // guard.
        JsBridge mJsBridge = new JsBridge(new AuthResponseHandler(this));
        mJsBridge.showSource(null);
        // The name "local_obj" must match the window.local_obj object the injected script calls.
        mWebView.addJavascriptInterface(mJsBridge, "local_obj");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                // Without SSO the page is read only at the after-auth or finish-bind URL; with SSO
                // only at the SSO-finish or finish-bind URL. Every other page just hides the
                // progress bar.
                if (!isSSO) {
                    if (!url.contains(SapiHelper.getInstance().getSocialAfterAuthUrl())
                            && !url.contains(SapiHelper.getInstance().getSocialFinishBindUrl())) {
                        return;
                    } else {
                        // Passes the inner HTML of the html element to JsBridge.showSource, where
                        // it is parsed as the auth result.
                        view.loadUrl("javascript:window.local_obj.showSource("
                                + "document.getElementsByTagName('html')[0].innerHTML);");
                    }
                } else {
                    if (!url.contains(SapiHelper.getInstance().getSocialSSOFinishUrl())
                            && !url.contains(SapiHelper.getInstance().getSocialFinishBindUrl())) {
                        return;
                    } else {
                        view.loadUrl("javascript:window.local_obj.showSource("
                                + "document.getElementsByTagName('html')[0].innerHTML);");
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page restarts the bar from zero.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error switches back to child 0 and shows the error-refresh text, so
                // tapping mRefresh runs initData again.
                mViewSwitcher.setDisplayedChild(0);
                mRefresh.setText(getString(Res.string(SocialLoginAcitivity.this, "sapi_social_loading_error_refresh")));
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A value of 100 is never applied; onPageFinished hides the bar instead.
                if (newProgress < 100) {
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A window.close from the page ends the activity.
                finish();
            }
        });
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Gives the WebView focus on press or release when it lacks it; returning false
                // leaves the touch to the WebView's own handling.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });
        mRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloading through initData also replaces mAgent with a new agent.
                initData();
            }

        });
    }

    private void getIntentInfo() {
        Intent intent = getIntent();

        // A missing extra falls back to the type code of SocialType.UNKNOWN.
        mSocialType = SocialType.getSocialType(intent.getIntExtra("sapi_social_type", SocialType.UNKNOWN.getType()));

        ssoInfo = getIntent().getBundleExtra("sapi_social_sso_info");
        // SSO mode depends only on the bundle being present; initData also requires a non-empty
        // token and uid before it uses the SSO bind URL.
        isSSO = (ssoInfo != null);
        if (ssoInfo != null) {
            accesToken = ssoInfo.getString("sapi_social_accesstoken");
            osuid = ssoInfo.getString("sapi_social_osuid");
        }
    }

    private void initData() {
    	// The agent is given this activity's handler, so its replies arrive as messages 244, 245
    	// or 3 there.
    	mAgent = new SampleLoginAgent(this, getCallingPid(), handler);
        ((TextView) findViewById(Res.id(this, "title_bar_right_img"))).setText(getString(
                Res.string(SocialLoginAcitivity.this, "sapi_social_start_title"), mSocialType.getName()));
        // Child 0 holds mRefresh, which shows the loading text until a page result or error
        // replaces it.
        mViewSwitcher.setDisplayedChild(0);
        mRefresh.setText(getString(Res.string(SocialLoginAcitivity.this, "sapi_social_loading_refresh")));
        // Both values must be non-empty: for example, a bundle with a token but an empty osuid
        // loads the plain bind URL.
        if (isSSO && (!TextUtils.isEmpty(accesToken)) && (!TextUtils.isEmpty(osuid))) {
            mWebView.loadUrl(SapiHelper.getInstance().getSocialBindUrl(mSocialType, accesToken, osuid));
        } else {
            mWebView.loadUrl(SapiHelper.getInstance().getSocialBindUrl(mSocialType));
        }
    }

    /**
     * Called from page script, so it touches no views and only forwards the parsed result through
     * the handler.
     */
    final class JsBridge {
        AuthResponseHandler responseHandler;

        JsBridge(AuthResponseHandler handler) {
            responseHandler = handler;
        }

        @JavascriptInterface
        public void showSource(String json) {
            // Returns on a null argument, as in the call made during setupViews, or when no social
            // type is set.
            if (json == null || mSocialType == null) {
                return;
            }
            SocialResponse authResponse = SapiHelper.getInstance().authResult(json, mSocialType);
            if (authResponse != null) {
                authResponse.getBduss();
            }
            // A null parse result is still sent; the handler treats it as an unknown error.
            Message msg = new Message();
            msg.obj = authResponse;
            responseHandler.sendMessage(msg);

        }

    }

    /**
     * Holds the activity through a weak reference and turns a parsed SocialResponse into either a
     * token request or an error toast followed by finish.
     */
    class AuthResponseHandler extends Handler {
        private WeakReference<SocialLoginAcitivity> activityRef = null;

        public AuthResponseHandler(SocialLoginAcitivity activity) {
            activityRef = new WeakReference<SocialLoginAcitivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SocialResponse authResponse = (SocialResponse) msg.obj;
            // Only error code 0 counts as success; the token is requested asynchronously with the
            // activity as context.
            if (activityRef != null && authResponse != null && authResponse.getErrorCode() == 0) {
                BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {

                    @Override
                    public void onResult(String accessToken) {
                        // On the token result the listener gets statistics code 2613, an event is
                        // recorded, and the token is passed to loginSucced.
                        AccountListener lsn = BaiduPay.getInstance().getAccountListener();
                        if (null != lsn) {
                            lsn.onStatistics(2613);
                        }
                        a_2.c((Context) activityRef.get(), "login_statistics",
                                Res.getString((Context) activityRef.get(), "ebpay_login_sina_reg_success"));
                        loginSucced(accessToken);
                    }
                }, activityRef.get());

            } else {
                if (activityRef != null) {
                    // A response whose error code is not -100 shows its own message; a null
                    // response or code -100 shows the generic unknown-error text. Both cases then
                    // switch to child 1 and finish.
                    if (authResponse != null && authResponse.getErrorCode() != -100) {
                        Toast.makeText(activityRef.get(), authResponse.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activityRef.get(), "未知错误", Toast.LENGTH_SHORT).show();
                    }
                }
                activityRef.get().mViewSwitcher.setDisplayedChild(1);
                activityRef.get().finish();
            }

        }

    }
    
    /**
     * log in server sucessful, fetch accesstoken success step, use BDUSS to
     * login the cache server.<br/>
     * 
     * @param bduss
     *            auth BDUSS.
     */
    public void loginSucced(String bduss) {
        // Dialog 221 stays up until onCacheSuccess, onCacheFailed or message 3 dismisses it.
        GlobalUtil.safeShowDialog(this, 221);
        // The agent reports back asynchronously through the handler field.
        mAgent.loginSucced(bduss);
    }
    
    /**
     * callback
     */
    public void onCacheSuccess(Bundle bonds) {
        // The bundle must be non-null here, since toString is called on it.
        LogUtil.logd("onCacheSuccess:" + bonds.toString());
        GlobalUtil.safeDismissDialog(this, 221);
        AccountListener lsn = BaiduPay.getInstance().getAccountListener();
        if (lsn != null) {
            // The listener receives the agent's result bundle unchanged.
            lsn.onComplete(bonds);
        }
        // Logout BDUSS
        BDAccountManager.getInstance().logout(false);
        // RESULT_OK is set only on this path; onCacheFailed finishes without setting a result.
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * callback
     */
    public void onCacheFailed(Bundle bonds) {
        GlobalUtil.safeDismissDialog(this, 221);
        // Stays empty when no bundle arrives, so the toast shows nothing.
        String msg = "";
        if (null != bonds) {
            int code = bonds.getInt("error_code");
            String str = bonds.getString("error_message");
            String str2 = getString(Res.string(this, "sapi_FastLogin_sms_reg_error"));
            // For example, code -1 with message "timeout" gives "-1:timeout"; code -2, or an empty
            // message, gives the string resource instead.
            if (!TextUtils.isEmpty(str) && code >= -1) {
                msg = code + ":" + str;
            } else {
                msg = str2;
            }
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Logout BDUSS
        BDAccountManager.getInstance().logout(false);
        finish();
    }

    /**
     * Routes the agent's replies: 244 goes to onCacheSuccess, 245 to onCacheFailed, and 3 only
     * dismisses the progress dialog. Other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 244:
                onCacheSuccess(msg.getData());
                break;
            case 245:
                onCacheFailed(msg.getData());
                break;
            case 3:
                GlobalUtil.safeDismissDialog(SocialLoginAcitivity.this, 221);
                break;
            default:
                break;
            }
        }
    };

}
