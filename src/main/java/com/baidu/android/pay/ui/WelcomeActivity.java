package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.User;
import com.baidu.android.pay.agent.WelcomeAgent;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.GlobalUtil;

/**
 * First screen of a payment that EbpayRemotePayer starts, with the extras extra_sign_param,
 * key_calling_pid and custom_pay_type. WelcomeAgent signs the user in when needed, loads the
 * order and picks the pay screen, which this screen opens. It stays below the pay screens until
 * the payment ends (the exit broadcast); Back here gives the payment up.
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {

    private WelcomeAgent mAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgent = new WelcomeAgent(this, getCallingPid(), new WelcomeHandler());
        mAgent.setData(getIntent().getExtras());
        // A recreated screen has already been through this.
        if (savedInstanceState == null) {
            GlobalUtil.safeShowDialog(this, 1);
            mAgent.setupData();
        }
    }

    @Override
    public void onBackPressed() {
        exitClient();
    }

    /**
     * Opens the wallet's login; once the user is signed in the order is loaded, a login given up
     * ends the payment.
     */
    private void login() {
        BaiduPay.getInstance().login(this, new AccountListener() {
            @Override
            public void onComplete(Bundle values) {
                Account.getInstance(WelcomeActivity.this).sync(
                        new User(User.TYPE_ACCESS_TOKEN, values.getString("access_token")));
                GlobalUtil.safeShowDialog(WelcomeActivity.this, 1);
                mAgent.setupData();
            }

            @Override
            public void onFail() {
                callBackClient(false, generatePayResult(3, null));
            }

            @Override
            public void onStatistics(int eventId) {
            }
        }, null, null, false, false);
    }

    /**
     * Message 1, and dialog 15 (the server found no signed-in user), open the login.
     */
    private class WelcomeHandler extends BaseHandler {
        @Override
        public void handleMessage(Message msg) {
            GlobalUtil.safeDismissDialog(WelcomeActivity.this, 1);
            if (msg.what == 1 || (msg.what == 0 && msg.arg1 == 15)) {
                login();
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
