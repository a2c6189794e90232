/*
 * Runs a full-screen user-center dialog that shows the stored user name, checks the stored access
 * token against a remote token-info endpoint before it appears, opens a password-change page in an
 * embedded WebView, and revokes authorization on confirmed logout. An outside show() call starts
 * CheckTask, and its success path calls show() again with mShow set so the dialog really appears.
 * The logout button leads to a ConfirmDialog, then LogoutTask, then token clearing, a broadcast
 * and a listener callback. Both tasks share one loading dialog through showDialog and closeDialog,
 * and they report results through the optional OnLogoutLinstener.
 */
package com.pelsanex.mpay.ifmgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.NetworkUtil;
import com.pelsanex.openid.baidu.Baidu;
import com.pelsanex.openid.baidu.Util;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ConfirmDialog;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.IPayLoadingDialog;
import com.pelsanex.plat.MyApplication;

import org.json.JSONObject;

public class UserCenterManager extends Dialog implements View.OnClickListener {

    private Button mLogoutBtn;

    private TextView mUserNameTv;

    private TextView mChangePwdTv;

    private WebView mWebView;

    /**
     * Loading dialog shared by CheckTask and LogoutTask; it is non-null only between showDialog
     * and closeDialog.
     */
    private IPayLoadingDialog mDialog;

    /**
     * Both endpoints get the token appended as an unencoded access_token query parameter.
     */
    public static final String Logout_URL = "https://openapi.baidu.com/rest/2.0/passport/auth/revokeAuthorization";

    public static final String LoggedCheckToken_URL = "https://openapi.baidu.com/oauth/2.0/tokeninfo";

    private static final String CHANGE_PWD_URL = "http://wappass.baidu.com/passport/getpass?adapter=apps";

    private ConfirmDialog dialog;

    private OnLogoutLinstener mLogoutListener;

    private Context mContext;

    /**
     * One-shot gate for show(): false means the next call runs the token check, and true means the
     * check just passed and the next call really displays the dialog.
     */
    private boolean mShow = false;

    private LinearLayout mBackView;

    /**
     * noLoginState fires when the token check fails, logoutSuc and logoutFail come from
     * LogoutTask, and logoutCancle comes from the dismiss listener.
     */
    public interface OnLogoutLinstener {
        public void noLoginState();

        public void logoutSuc();

        public void logoutFail();

        public void logoutCancle();
    }

    public UserCenterManager(Context context) {
        // The style and layout are looked up by resource name at runtime through Res.
        super(context, Res.style(context, "aipay_full_dialog"));
        setContentView(Res.layout(context, "aipay_user_center"));
        this.mContext = context;

        // init views
        mChangePwdTv = (TextView) findViewById(Res
                .id(context, "tv_change_pwd"));
        mLogoutBtn = (Button) findViewById(Res.id(context, "btn_logout"));
        mUserNameTv = (TextView) findViewById(Res
                .id(context, "tv_user_name"));
        mWebView = (WebView) findViewById(Res
                .id(context, "wv_web_view"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Turns an sms: link into an SMS compose intent, so "sms:12345" becomes
                // "smsto:12345"; replace removes every "sms:" in the string, not just the prefix.
                if (!TextUtils.isEmpty(url) && url.startsWith("sms:")) {
                    Uri smsToUri = Uri
                            .parse("smsto:"
                                    + url.replace("sms:", ""));
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                            smsToUri);
                    getContext().startActivity(sendIntent);
                    result = true;
                }
                // Returning false for every other URL lets the WebView load it itself.
                return result;
            }
        });
        // Downloads are not handled in the WebView but handed to whatever app views the URL,
        // started from the constructor's context.
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        // The name is read once at construction, so later shows of this instance keep that value.
        mUserNameTv.setText(MyApplication.getInstance().mUserName);
        mBackView = (LinearLayout) findViewById(Res.id(getContext(),
                "title_back"));
        // set listeners
        mChangePwdTv.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        mBackView.setOnClickListener(this);

        // cancel() also dismisses, so closing is reported here once
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mLogoutListener != null) {
                    mLogoutListener.logoutCancle();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Res.id(getContext(), "tv_change_pwd")) {
            mWebView.loadUrl(CHANGE_PWD_URL);
            mWebView.setVisibility(View.VISIBLE);
        } else if (v.getId() == Res.id(getContext(), "btn_logout")) {
            // A new confirm dialog is built only when none is currently showing, which stops two
            // confirms stacking from quick repeated taps.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ConfirmDialog(getContext());
                dialog.setText(Res.getString(getContext(),
                        "aipay_confirm_logout"));
                dialog.setBt2Bg(Res.drawable(getContext(),
                        "aipay_bt_wt_selector"));
                dialog.setBt2TextColor(Res.getColor(getContext(),
                        "aipay_text_555555"));
                // Any failure to show is swallowed, and the button listeners below are still
                // attached.
                try {
                    dialog.show();
                } catch (Throwable e) {
                }

                dialog.setBtn2OnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Without a network only a toast appears and no logout runs; the confirm
                        // dialog is dismissed in both cases.
                        if (!NetworkUtil.isNetworkAvailable(getContext())) {
                            Toast.makeText(
                                    getContext(),
                                    Res.string(getContext(),
                                            "ebpay_no_network"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            new LogoutTask().execute(MyApplication
                                    .getInstance().mAccessToken);

                        }
                        try {
                            dialog.dismiss();
                        } catch (Throwable e) {
                        }
                    }
                });

                dialog.setBtn1OnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            dialog.dismiss();
                        } catch (Throwable e) {
                        }
                    }
                });
            }

        } else if (v.getId() == Res.id(getContext(), "title_back")) {
            // The title back view and onBackPressed share one rule: first hide the password page,
            // and only then close the dialog.
            if (mWebView.getVisibility() == View.VISIBLE) {
                mWebView.setVisibility(View.GONE);
            } else {
                try {
                    dismiss();
                } catch (Throwable e) {
                }
            }
        }

    }

    @Override
    public void show() {
        // Example: an outside call with mShow false only starts CheckTask; on success CheckTask
        // sets mShow true and calls show(), which takes the else branch, resets mShow and displays
        // the dialog, so every outside show re-validates the token.
        if (!mShow) {
            new CheckTask().execute(MyApplication.getInstance().mAccessToken);
            // 待check结果后再show
        } else {
            mShow = false;
            // 已经是登录状态
            try {
                super.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Account data is cleared from SD card storage when Util reports an SD card, otherwise from
     * the context's cache.
     */
    protected void clearToken(Context context) {
        boolean hasSDCard = Util.hasSDcard();
        if (hasSDCard) {
            Util.cleanAccountFromSDCard();
        } else {
            Util.cleanAccountFromCache(context);
        }
    }

    private void showDialog() {
        // Each call builds a new loading dialog with a fixed message and keeps only the latest
        // reference.
        mDialog = new IPayLoadingDialog(getContext());
        mDialog.setMessage("正在努力加载中");
        try {
            mDialog.show();
        } catch (Throwable e) {

        }
    }

    private void closeDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Throwable e) {

            }
            // Nulling the reference makes a repeated closeDialog a no-op.
            mDialog = null;
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        if (mWebView.getVisibility() == View.VISIBLE) {
            mWebView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 检查token是否有效
     */
    private class CheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // With no token passed the request still goes out with an empty access_token value.
            String access_token = "";
            if (params != null && params.length > 0) {
                access_token = params[0];
            }
            String url = LoggedCheckToken_URL + "?access_token=" + access_token;
            String result = null;
            try {
                // A request exception leaves result null, which onPostExecute treats as an invalid
                // token.
                result = new Baidu(getContext()).request(getContext(), url,
                        "GET");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Validity is a plain substring test on the raw response: an empty body, or any reply
            // without the text "userid", counts as an expired token.
            if (TextUtils.isEmpty(result) || result.indexOf("userid") < 0) {
                // token已失效
                Toast.makeText(getContext(),
                        Res.getString(getContext(), "aipay_login_tip"),
                        Toast.LENGTH_SHORT).show();
                closeDialog();
                clearToken(getContext());
                SDKApi.closeHub();
                try {
                    dismiss();
                } catch (Throwable e) {
                }
                if (mLogoutListener != null) {
                    mLogoutListener.noLoginState();
                }
            } else {
                // mShow must be set before show() so that the re-entrant call takes the display
                // branch instead of starting another check.
                mShow = true;
                closeDialog();
                show();
            }

        }

    }

    private class LogoutTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String access_token = "";
            if (params != null && params.length > 0) {
                access_token = params[0];
            }
            String url = Logout_URL + "?access_token=" + access_token;
            String result = null;
            try {
                // 撤销成功时返回 {"result":1}
                result = new JSONObject(new Baidu(getContext()).request(
                        getContext(), url, "GET")).optString("result");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Removing the dismiss listener first means the dismiss below reports only logoutFail
            // or logoutSuc, not logoutCancle as well; the listener stays removed for this instance
            // afterwards.
            setOnDismissListener(null);
            // Only the exact string "1" counts as success; optString turns a numeric 1 into "1".
            if (!"1".equals(result)) {
                closeDialog();
                try {
                    dismiss();
                } catch (Throwable e) {
                }
                SDKApi.closeHub();
                if (mLogoutListener != null) {
                    mLogoutListener.logoutFail();
                }
            } else {
                // The token is cleared only on confirmed revocation; on failure the stored account
                // is left in place.
                clearToken(getContext());
                Toast.makeText(getContext(),
                        Res.getString(getContext(), "aipay_logout_suc"),
                        Toast.LENGTH_SHORT).show();
                closeDialog();
                try {
                    dismiss();
                } catch (Throwable e) {
                }
                // 发送登出成功广播
                if (mContext != null) {
                    // Sent as a plain action-string broadcast, so any receiver registered for
                    // "logout_success" gets it.
                    mContext.sendBroadcast(new Intent(
                            "logout_success"));
                }
                SDKApi.closeHub();
                if (mLogoutListener != null) {
                    mLogoutListener.logoutSuc();
                }
            }

        }

    }

    /**
     * Replaces any earlier listener and returns this for chaining; a null listener is allowed
     * because every callback site checks for null.
     */
    public UserCenterManager setOnLogoutListener(OnLogoutLinstener ls) {
        mLogoutListener = ls;
        return this;
    }

}
