package com.baidu.android.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.res.Res;

/**
 * Fast login: its button opens the account login (SampleLoginActivity, "from" = "fast_login"),
 * whose back arrow returns here. Back here gives the login up.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button login = new Button(this);
        login.setText(Res.string(this, "ebpay_enter_login"));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SampleLoginActivity.class);
                intent.putExtra("from", "fast_login");
                startActivity(intent);
                finish();
            }
        });
        setContentView(login);
    }

    @Override
    public void onBackPressed() {
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onFail();
        }
        super.onBackPressed();
    }
}
