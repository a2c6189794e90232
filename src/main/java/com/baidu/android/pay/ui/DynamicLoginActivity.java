/*
 * Drives an SMS-code login screen from phone entry to a finished login handed back to the
 * registered AccountListener. askDynamicPassword checks the phone number and asks SapiHelper to
 * send a code. On success it starts a 60-second CountDownTimer, and mCanSend and mTimer block
 * resends until the timer ends or the number is edited. phoneLogin checks both fields, shows
 * progress dialog 221 and calls SapiHelper.login, whose result goes to handleLoginCallBack. On
 * success an auth token is fetched and passed through loginSucced to a SampleLoginAgent; the
 * agent's handler messages reach onCacheSuccess or onCacheFailed, which close the dialog. The back
 * key, title bar and close button each reopen SampleLoginActivity with this activity's extras.
 */
package com.baidu.android.pay.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.agent.SampleLoginAgent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.view.ProgressDialog;
import com.baidu.mobstat.a_2;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.callback.LoginCallBack;

/**
 * 动态密码登录(短信登录)
 *
 */
public class DynamicLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone;
	private ImageView mPhoneClear;
	private TextView mSendSMS;
	private LinearLayout mTitleBack;

	private EditText etSMSCode;
	private Button rlLogin;

	private ImageView mClose;

	/**
	 * Created only after a send request returns 0; onDestroy and resetSmsCode cancel it so ticks
	 * stop updating the send button.
	 */
	private CountDownTimer mTimer;

	/**
	 * False while the countdown runs (set in each onTick) and true again when it ends or the phone
	 * text changes; askDynamicPassword returns early while it is false.
	 */
	private boolean mCanSend = true;

	/**
	 * The handler below routes messages with these what values to onCacheSuccess and
	 * onCacheFailed.
	 */
	public static final int MSG_ACCESS_TOKEN_SUCESS = 244;
	public static final int MSG_ACCESS_TOKEN_FAIL = 245;

	/**
	 * Replaced by a new agent on every loginSucced call.
	 */
	private SampleLoginAgent mAgent;

	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
	 * activity, and the cache callbacks run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACCESS_TOKEN_SUCESS:
					onCacheSuccess(msg.getData());
				break;
			case MSG_ACCESS_TOKEN_FAIL:
				onCacheFailed(msg.getData());
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is looked up by name through Res, not through a generated R constant.
		setContentView(Res.layout(DynamicLoginActivity.this, "ebpay_dynamic_login"));

		// setupViews must come before initdata, which writes to etPhone; that write fires the
		// phone watcher, so a number passed in the intent also shows the clear icon.
		setupViews();
		initdata();
		a_2.c(this, "login_statistics", Res.getString(this, "ebpay_login_sms_reg_enter"));
	}

	@Override
	public void onBackPressed() {

		// Reopens the password login screen with the same extras before super.onBackPressed closes
		// this one.
		Intent intent = new Intent(this, SampleLoginActivity.class);
		if (getIntent() != null && getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);

		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Stops pending ticks so they don't update views of a destroyed activity.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 221:
			// The cast requires dialog 221 to be a ProgressDialog; its message is reset every time
			// the dialog is shown.
			ProgressDialog pd = (ProgressDialog) dialog;
			pd.setMessage(Res.string(this, "sapi_reing"));
			break;
		default:
			break;
		}
	}

	@Override
    protected void setupViews() {
		super.setupViews();
		// Every view is found by a resource name resolved through Res at runtime.
		etPhone = (EditText) findViewById(Res.id(DynamicLoginActivity.this, "sapi_dynamic_login_et_phone"));
		mPhoneClear = (ImageView) findViewById(Res.id(DynamicLoginActivity.this, "phone_del"));
		mSendSMS = (TextView) findViewById(Res.id(DynamicLoginActivity.this, "get_vercode"));
		mTitleBack = (LinearLayout) findViewById(Res.id(DynamicLoginActivity.this, "title_back"));
		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DynamicLoginActivity.this, SampleLoginActivity.class);
				if (getIntent() != null && getIntent().getExtras() != null) {
					intent.putExtras(getIntent().getExtras());
				}
				startActivity(intent);
				// Unlike onBackPressed, this path finishes the activity directly after starting
				// the other screen.
				finish();
			}
		});
		etSMSCode = (EditText) findViewById(Res.id(DynamicLoginActivity.this, "sapi_dynamic_login_et_smscode"));

		rlLogin = (Button) findViewById(Res.id(DynamicLoginActivity.this, "phoneRegister"));

		mClose = (ImageView) findViewById(Res.id(DynamicLoginActivity.this, "cancel"));

		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the number ends a running countdown, so a new number can request a
                // code at once.
                resetSmsCode();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field has text, e.g. hidden again after
				// phone_del empties it.
				if (s.length() > 0) {
					mPhoneClear.setVisibility(View.VISIBLE);
				} else {
					mPhoneClear.setVisibility(View.INVISIBLE);
				}
			}
		});

		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    a_2.c(DynamicLoginActivity.this, "login_statistics", Res.getString(DynamicLoginActivity.this, "ebpay_login_sms_reg_inputphone"));
                }
			}
		});

		etSMSCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etSMSCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					a_2.c(DynamicLoginActivity.this, "login_statistics", Res.getString(DynamicLoginActivity.this, "ebpay_login_sms_reg_inputvode"));
				}
				// In landscape, focusing the code field requests an SMS at once; the mCanSend
				// check keeps this from sending again during a countdown.
				if (hasFocus && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					askDynamicPassword();
				}
			}
		});

		// All four views share this activity's onClick, which tells them apart by resolved view
		// id.
		mPhoneClear.setOnClickListener(this);
		mSendSMS.setOnClickListener(this);
		rlLogin.setOnClickListener(this);
		mClose.setOnClickListener(this);
	}

	private void initdata() {
		// Prefills the number from the "phone" extra of the starting intent.
		etPhone.setText(getIntent().getStringExtra("phone"));
	}

	@Override
	protected void onResume() {
		super.onResume();

		AccountListener listener = BaiduPay.getInstance().getAccountListener();
		LogUtil.errord("listener=" + (listener == null));
		// Results are delivered only through this listener, so the screen closes when none is
		// registered.
		if (listener == null) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Res.id(this, "phone_del")) {
			etPhone.setText("");
			etPhone.requestFocus();
		} else if (v.getId() == Res.id(this, "smscode_del")) {
			etSMSCode.setText("");
			etSMSCode.requestFocus();
		} else if (v.getId() == Res.id(this, "get_vercode")) {
			askDynamicPassword();
		} else if (v.getId() == Res.id(this, "phoneRegister")) {
			// The statistics code 2616 is reported before the login attempt starts; 2617 marks a
			// successful login later.
			a_2.c(this, "login_statistics", Res.getString(this, "ebpay_login_sms_reg_event"));
			AccountListener listener = BaiduPay.getInstance().getAccountListener();
			if (listener != null) {
				listener.onStatistics(2616);
			}
			phoneLogin();
		} else if (v.getId() == Res.id(this, "cancel")) {
			Intent intent = new Intent(this, SampleLoginActivity.class);
			if (getIntent() != null && getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
			startActivity(intent);
			finish();
		}
	}

	private void resetSmsCode() {
		// Acts only while a countdown is running; otherwise the send button is already enabled.
		if (!mCanSend) {
			mCanSend = true;
			mSendSMS.setText(getString(Res.string(DynamicLoginActivity.this, "ebpay_get_sms_code")));
			mSendSMS.setClickable(true);
			if (null != mTimer) {
				mTimer.cancel();
			}
		}   
    }

	/**
	 * 获取短信验证码
	 */
	private void askDynamicPassword() {
		// Statistics are recorded even when the request is then blocked or rejected.
		a_2.c(this, "login_statistics", Res.getString(this, "ebpay_login_sms_reg_getvode"));

		// The button is disabled before any check to stop double taps; each failure path below
		// re-enables it, and on success the timer keeps it disabled.
		mSendSMS.setClickable(false);

		if (!mCanSend) {
			return;
		}

		final String phone = etPhone.getEditableText().toString();
		// An invalid value gets the empty-number message; a value that passes this but fails the
		// phone format check gets the format message.
		if (!Utils.isValid(phone)) {
			Toast.makeText(DynamicLoginActivity.this,
					Res.string(DynamicLoginActivity.this, "sapi_dynamic_phone_empty_error"), Toast.LENGTH_SHORT).show();
			etPhone.requestFocus();
			mSendSMS.setClickable(true);
			return;
		} else if (!Utils.isValidPhone(phone)) {
			etPhone.requestFocus();
			Toast.makeText(DynamicLoginActivity.this,
					Res.string(DynamicLoginActivity.this, "sapi_phone_format_error"), Toast.LENGTH_SHORT).show();
			mSendSMS.setClickable(true);
			return;
		}

		// Cancels the helper's pending request only when an account is already logged in.
		if (BDAccountManager.getInstance().isLogin()) {
			SapiHelper.getInstance().cancelRequest();
		}
		SapiHelper.getInstance().getAskDynamicPass(new SapiCallBack() {

			@Override
			public void onEvent(final int resultCode, final Object msg) {
				// Result 0 starts the countdown; every other result shows a message and re-enables
				// the button.
				switch (resultCode) {
					case 1:
						etPhone.requestFocus();
						Toast.makeText(DynamicLoginActivity.this,
								Res.string(DynamicLoginActivity.this, "sapi_phone_format_error"), Toast.LENGTH_SHORT).show();
						mSendSMS.setClickable(true);
						break;
					case 0:
						Toast.makeText(DynamicLoginActivity.this,
								Res.string(DynamicLoginActivity.this, "sapi_dynamic_pwd_sms_send_success"), Toast.LENGTH_SHORT).show();

						// Runs for 60 seconds with a tick each second; each tick shows whole
						// seconds left, e.g. 45300 ms left gives 45 in the ebpay_resend text.
						mTimer = new CountDownTimer(60 * 1000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								mCanSend = false;
								mSendSMS.setClickable(false);
								mSendSMS.setText(DynamicLoginActivity.this.getString(Res.string(DynamicLoginActivity.this, "ebpay_resend"), millisUntilFinished / 1000));

							}

							@Override
							public void onFinish() {
								// Restores the original label and lets a new code be requested.
								mCanSend = true;
								mSendSMS.setText(DynamicLoginActivity.this.getString(Res.string(DynamicLoginActivity.this, "ebpay_get_sms_code")));
								mSendSMS.setClickable(true);
							}

						};
						mTimer.start();
						break;
					case 16:
						Toast.makeText(DynamicLoginActivity.this,
								Res.string(DynamicLoginActivity.this, "sapi_dynamic_pwd_sms_ask_frequently"), Toast.LENGTH_SHORT).show();
						mSendSMS.setClickable(true);
						break;
					case 3:
						etSMSCode.requestFocus();
						Toast.makeText(DynamicLoginActivity.this,
								Res.string(DynamicLoginActivity.this, "sapi_dynamic_pwd_expired_error"), Toast.LENGTH_SHORT).show();
						mSendSMS.setClickable(true);
						break;
					case 257:
						etSMSCode.requestFocus();
						Toast.makeText(DynamicLoginActivity.this,
								Res.string(DynamicLoginActivity.this, "sapi_dynamic_pwd_phone_empty_error"), Toast.LENGTH_SHORT).show();
						mSendSMS.setClickable(true);
						break;
					default:
						// For codes not handled above, a missing network gets its own message;
						// otherwise a generic error is shown.
						if(!NetworkUtil.isNetworkAvailable(DynamicLoginActivity.this)) {
							Toast.makeText(DynamicLoginActivity.this, Res.string(DynamicLoginActivity.this, "ebpay_no_network"),
								Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DynamicLoginActivity.this, Res.string(DynamicLoginActivity.this, "sapi_unknown_error"),
								Toast.LENGTH_SHORT).show();
						}
						mSendSMS.setClickable(true);
						break;
				}
			}
		}, phone);
	}

	private void phoneLogin() {

		final String phone = etPhone.getEditableText().toString();
		String password = etSMSCode.getEditableText().toString();

		// Checks run in order: empty phone, empty code, a phone that contains "@" and fails the
		// phone check (e.g. "a@b"), then a code rejected by CheckUtils.isVodeAvailable; only the
		// first failure is reported.
		if (TextUtils.isEmpty(phone)) {
			etPhone.requestFocus();
			Toast.makeText(DynamicLoginActivity.this,
					Res.string(DynamicLoginActivity.this, "sapi_dynamic_phone_empty_error"), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			etSMSCode.requestFocus();
			Toast.makeText(DynamicLoginActivity.this, Res.string(DynamicLoginActivity.this, "sapi_verify_null"),
					Toast.LENGTH_SHORT).show();
		} else if (Utils.isValid(phone) && phone.contains("@") && !Utils.isValidPhone(phone)) {
			etPhone.requestFocus();
			Toast.makeText(DynamicLoginActivity.this,
					Res.string(DynamicLoginActivity.this, "sapi_phone_format_error"), Toast.LENGTH_SHORT).show();
		} else if (Utils.isValid(password) && !CheckUtils.isVodeAvailable(password)) {
			etSMSCode.requestFocus();
			Toast.makeText(DynamicLoginActivity.this, Res.string(DynamicLoginActivity.this, "sapi_verify_null"),
					Toast.LENGTH_SHORT).show();
		} else {
			// The dialog stays up until handleLoginCallBack, or the cache callbacks after a token
			// is obtained, dismisses it.
			GlobalUtil.safeShowDialog(this, 221);
			if (BDAccountManager.getInstance().isLogin()) {
				SapiHelper.getInstance().cancelRequest();
			}
			// Arguments 2 and true are passed as they stand; the result code reaches
			// handleLoginCallBack through the callback.
			boolean success = SapiHelper.getInstance().login(new LoginCallBack(this) {
				@Override
				public void onEvent(int resultCode, Object msg) {
					handleLoginCallBack(resultCode, msg);
				}
			}, 2, phone, password, null, null, true);

			// If login reports that it did not start, the dialog is closed here.
			if (!success) {
				GlobalUtil.safeDismissDialog(this, 221);
			}
		}
	}

	public void loginSucced(final String bduss) {
		// The handler is passed in so the agent's results can come back as MSG_ACCESS_TOKEN_SUCESS
		// or MSG_ACCESS_TOKEN_FAIL.
		mAgent = new SampleLoginAgent(this, getCallingPid(), handler);
		mAgent.loginSucced(bduss);

	}

	private void handleLoginCallBack(int resultCode, Object msg) {
		// Every non-zero branch closes the progress dialog; case 0 keeps it open while the auth
		// token is fetched.
		switch (resultCode) {
			case 1:
				Toast.makeText(DynamicLoginActivity.this,
						Res.string(DynamicLoginActivity.this, "sapi_phone_format_error"), Toast.LENGTH_SHORT).show();
				etPhone.requestFocus();
				GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);
				break;
			case 3:
			case 4:
				Toast.makeText(DynamicLoginActivity.this,
						Res.string(DynamicLoginActivity.this, "sapi_verifycode_input_error2"), Toast.LENGTH_SHORT).show();
				etSMSCode.requestFocus();
				GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);
				break;
			case 16:
				Toast.makeText(DynamicLoginActivity.this, Res.string(DynamicLoginActivity.this, "sapi_cannot_login"),
						Toast.LENGTH_SHORT).show();
				GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);
				break;
			case -200:
			case -105:
				Toast.makeText(DynamicLoginActivity.this, Res.string(DynamicLoginActivity.this, "sapi_network_fail"),
						Toast.LENGTH_SHORT).show();
				GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);
				break;
			case 0:
				Toast.makeText(DynamicLoginActivity.this, Res.string(DynamicLoginActivity.this, "sapi_regist_success"),
						Toast.LENGTH_SHORT).show();

				AccountListener listener = BaiduPay.getInstance().getAccountListener();
				if (listener != null) {
					listener.onStatistics(2617);
				}

				BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {

					@Override
					public void onResult(final String bduss) {
						// An empty token ends the attempt by closing the dialog, with no message
						// shown.
						if (!TextUtils.isEmpty(bduss)) {

							loginSucced(bduss);
						} else {
							GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);
						}
					}

				}, DynamicLoginActivity.this);
				break;
			default:
				Toast.makeText(DynamicLoginActivity.this, Res.string(DynamicLoginActivity.this, "sapi_unknown_error"),
						Toast.LENGTH_SHORT).show();
				GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);
				break;
		}

	}

	// 登陆成功时调用
	public void onCacheSuccess(Bundle bundle) {
		// The bundle must not be null here, because toString is called on it.
		LogUtil.logd("onCacheSuccess:" + bundle.toString());
		GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);

		AccountListener listener = BaiduPay.getInstance().getAccountListener();
		if (listener != null) {
			// The result bundle goes to the listener before the local sapi session is logged out
			// with logout(false) and the screen closes.
			listener.onComplete(bundle);
		}
		a_2.c(this, "login_statistics", Res.getString(this, "ebpay_login_sms_reg_success"));
		BDAccountManager.getInstance().logout(false);
		finish();
	}

	public void onCacheFailed(Bundle bundle) {
		GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);

		// Stays empty when the bundle is null, so the toast then has no text.
		String errorMsg = "";
		if (bundle != null) {
			int retCode = bundle.getInt("error_code");
			String retMsg = bundle.getString("error_message");
			String defaultRetMsg = this.getString(Res.string(this, "sapi_FastReg_sms_reg_error"));
			// A server message is shown only with a code of -1 or higher, e.g. 5 and "bad" become
			// "5:bad", while code -2 falls back to the default text.
			if (!TextUtils.isEmpty(retMsg) && retCode >= -1) {
				errorMsg = retCode + ":" + retMsg;
			} else {
				errorMsg = defaultRetMsg;
			}
		}
		Toast.makeText(DynamicLoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

		// Logs out here as well, but the screen stays open so the user can try again.
		BDAccountManager.getInstance().logout(false);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request 1000 is handled; a result other than RESULT_OK just closes the dialog.
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				// A missing sapi_resultcode reads as -100, so it takes the failure branch.
				int retCode = data.getIntExtra("sapi_resultcode", -100);
				if (retCode == 0) {
					// Unlike the path in handleLoginCallBack, the token is passed to loginSucced
					// without an emptiness check.
					BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
						@Override
						public void onResult(String bduss) {
							loginSucced(bduss);
						}
					}, this);
				} else {
					GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);
					Toast.makeText(DynamicLoginActivity.this, "登录保护失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				GlobalUtil.safeDismissDialog(DynamicLoginActivity.this, 221);
			}
		}
	}
}
