package com.baidu.android.pay.ui;

/**
 * 登录Activity
 */
public abstract class LoginBaseActivity extends BaseActivity {
	
	
}
