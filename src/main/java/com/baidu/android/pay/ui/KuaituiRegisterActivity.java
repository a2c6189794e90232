/*
 * Registers an account from a phone number plus a code of at least six characters typed into
 * etSMSCode, and asks for an image verification code when the server requires one. The register
 * button runs phoneLogin, which checks the input locally, shows dialog 221 and sends
 * SapiHelper.kuaiTuiReg with a fresh RegDataCheckCallBack. That callback forwards events to the
 * handler, so handleRegCallBack runs on the UI thread. On success it fetches an auth token, and
 * loginSucced records the number in the history list and passes the token to SampleLoginAgent
 * along with this handler, whose MSG_ACCESS_TOKEN cases lead to onCacheSuccess or onCacheFailed.
 * mPhoneVcodeStr is shared across these steps: it holds the server's verification token and is
 * non-null only while an image code must be sent with the request.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.agent.SampleLoginAgent;
import com.baidu.android.pay.model.HistroyUser;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.FileStore;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.ProgressDialog;
import com.baidu.mobstat.StatisticsHelper;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.LoginResponse;

import java.util.ArrayList;
import java.util.List;

public class KuaituiRegisterActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Replaced by a new instance on every image request; VerifyCodeCallBack forwards events only
	 * while it is still the instance stored here, so results from an earlier, superseded request
	 * are dropped.
	 */
	private VerifyCodeCallBack mVerifyCodeCallBack = null;
	/**
	 * Same filtering as mVerifyCodeCallBack: phoneLogin stores a new instance before each
	 * registration request, and only that instance's events reach the handler.
	 */
	private RegDataCheckCallBack mRegDataCheckCallBack = null;

	private EditText etPhone;
	private EditText etSMSCode;
	private CheckBox mSendSMS;
	private Button rlLogin;

	private ImageView mPhoneClear;
	private ImageView mSMSCodeClear;

	private LinearLayout mTitleBack;
	private ImageView mClose;

	private LinearLayout mGet_verify_code;

	private CountDownTimer mTimer;

	FileStore mFileStore;
	/**
	 * Loaded in initdata and possibly null; loginSucced creates or updates it, and onStop writes
	 * it back through mFileStore.
	 */
	List<HistroyUser> mHistroyUser;

	/**
	 * Checked by getVerifyCode so that a still-pending request is cancelled before a new image is
	 * requested.
	 */
	private boolean mIsGettingVerify = false; // 是否处于获取验证码状态

	private RelativeLayout mPhone_verifycode_layout;

	private EditText mPhoneVerifyCodeTxt = null;
	private ImageView mPhoneVerifyCodeImg = null;

	/**
	 * Token taken from LoginResponse.mVcodeStr when the server demands an image code. While it is
	 * valid, phoneLogin sends it with the typed code and the refresh button can load a new image;
	 * setupVerifyCode(false) and setupViews reset it to null.
	 */
	private String mPhoneVcodeStr = null;

	private SampleLoginAgent mAgent;

	/**
	 * Private what-values for events posted by this class's own callbacks; arg2 carries the result
	 * code and obj the payload.
	 */
	private static final int MSG_REG_DATA_CHECK_CALL_BACK = 246;
	private static final int MSG_VERIFYCODE_CALL_BACK = 247;

	/**
	 * Public so that code outside this class holding the handler, such as the SampleLoginAgent
	 * built in loginSucced, can post token results that reach onCacheSuccess and onCacheFailed.
	 */
	public static final int MSG_ACCESS_TOKEN_SUCESS = 244;
	public static final int MSG_ACCESS_TOKEN_FAIL = 245;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout(this, "ebpay_layout_kuaitui_register"));
		StatisticsHelper.recordEvent(this, "login_statistics",
				Res.getString(this, "ebpay_login_username_reg_enter"));
        // setupViews must run first because initdata clears the edit texts it looks up.
        setupViews();
        initdata();
	}

	@Override
	public void onBackPressed() {
		// Returns to SampleLoginActivity with the extras this screen was started with, so the
		// login screen receives the same arguments again.
		Intent intent = new Intent(this, SampleLoginActivity.class);
		if (null != this.getIntent() && null != this.getIntent().getExtras()) {
			intent.putExtras(this.getIntent().getExtras());
		}
		startActivity(intent);
		super.onBackPressed();

	}

	@Override
	public void onDestroy() {
		if (null != mTimer)
			mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Dialog 221 is the progress dialog shown while a request runs; its message is set again each
	 * time it is prepared.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 221:
			ProgressDialog pd = (ProgressDialog) dialog;
			pd.setMessage(Res.string(this, "sapi_reing"));
			break;
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();

		etPhone = (EditText) findViewById(Res.id(this,
				"sapi_dynamic_login_et_phone"));
		mPhoneClear = (ImageView) findViewById(Res.id(this, "phone_del"));
		mSendSMS = (CheckBox) findViewById(Res.id(this, "get_vercode"));
		mSMSCodeClear = (ImageView) findViewById(Res.id(this, "pass_del"));
		mTitleBack = (LinearLayout) findViewById(Res.id(this, "title_back"));
		// Same result as the cancel button: reopen the login screen with the incoming extras and
		// finish this one.
		mTitleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KuaituiRegisterActivity.this,
						SampleLoginActivity.class);
				if (null != KuaituiRegisterActivity.this.getIntent()
						&& null != KuaituiRegisterActivity.this.getIntent()
								.getExtras()) {
					intent.putExtras(KuaituiRegisterActivity.this.getIntent()
							.getExtras());
				}
				KuaituiRegisterActivity.this.startActivity(intent);
				KuaituiRegisterActivity.this.finish();
			}
		});
		etSMSCode = (EditText) findViewById(Res.id(this,
				"sapi_dynamic_login_et_smscode"));
		rlLogin = (Button) findViewById(Res.id(this, "phoneRegister"));
		mClose = (ImageView) findViewById(Res.id(this, "cancel"));

		// On each edit to the phone field, the input type of the code field is set again from the
		// checkbox: checked means visible text, unchecked means masked.
		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (null != mSendSMS && mSendSMS.isChecked())
					etSMSCode
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				else if (null != mSendSMS && !mSendSMS.isChecked()) {
					etSMSCode
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE keeps the clear icon's space in the layout, while the focus listener
				// below uses GONE.
				if (s.length() > 0) {
					mPhoneClear.setVisibility(View.VISIBLE);
				} else {
					mPhoneClear.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Each time the field gains focus a statistics event is recorded. The clear icon is shown
		// only for non-blank trimmed text, so a field holding only spaces hides it here, although
		// the text watcher would show it.
		etPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					StatisticsHelper.recordEvent(KuaituiRegisterActivity.this,
							"login_statistics",
							Res.getString(KuaituiRegisterActivity.this,
									"ebpay_login_user_reg_account"));
					if (etPhone.getText().toString().trim().length() > 0) {
						mPhoneClear.setVisibility(View.VISIBLE);
					} else {
						mPhoneClear.setVisibility(View.GONE);
					}
				} else {
					mPhoneClear.setVisibility(View.GONE);
				}
			}
		});

		etSMSCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// After the input type is applied again, setSelection puts the caret back at the
				// end of the text so typing continues where it left off.
				if (s.length() > 0) {
					if (mSendSMS.isChecked()) {
						etSMSCode
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						etSMSCode
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					etSMSCode.setSelection(etSMSCode.getText().toString()
							.length());
					mSMSCodeClear.setVisibility(View.VISIBLE);
				} else {
					mSMSCodeClear.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Mirrors the phone field's focus handling, with its own statistics event for the code
		// field.
		etSMSCode.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					StatisticsHelper.recordEvent(KuaituiRegisterActivity.this,
							"login_statistics",
							Res.getString(KuaituiRegisterActivity.this,
									"ebpay_login_user_reg_password"));
					if (etSMSCode.getText().toString().trim().length() > 0) {
						mSMSCodeClear.setVisibility(View.VISIBLE);
					} else {
						mSMSCodeClear.setVisibility(View.GONE);
					}
				} else {
					mSMSCodeClear.setVisibility(View.GONE);
				}
			}
		});

		mPhoneClear.setOnClickListener(this);
		mSMSCodeClear.setOnClickListener(this);

		// Toggles between showing and masking the code, but only when the field already has text;
		// an empty field gets its type from afterTextChanged once the first character is typed.
		mSendSMS.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (!TextUtils.isEmpty(etSMSCode.getText().toString()))
						etSMSCode
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					if (!TextUtils.isEmpty(etSMSCode.getText().toString()))
						etSMSCode
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				if (!TextUtils.isEmpty(etSMSCode.getText().toString()))
					etSMSCode.setSelection(etSMSCode.getText().toString()
							.length());
			}
		});

		rlLogin.setOnClickListener(this);
		mClose.setOnClickListener(this);

		mPhoneVerifyCodeTxt = (EditText) findViewById(Res.id(this,
				"ph_verifycode"));
		mPhoneVerifyCodeImg = (ImageView) findViewById(Res.id(this,
				"phone_verifycodeImg"));
		mGet_verify_code = (LinearLayout) findViewById(Res.id(this,
				"get_verify_code"));
		// The refresh area reloads the image only when mPhoneVcodeStr is valid, which is after the
		// server has asked for verification.
		mGet_verify_code.setOnClickListener(this);

		mPhone_verifycode_layout = (RelativeLayout) findViewById(Res.id(this,
				"phone_verifycode_layout"));
		// The verification row and its divider stay hidden until handleVerifyCodeCallBack or
		// handleRegCallBack call setupVerifyCode(true).
		mPhone_verifycode_layout.setVisibility(View.GONE);
		mPhoneVcodeStr = null;

		findViewById(Res.id(this, "verifycode_line")).setVisibility(View.GONE);

	}

	private void initdata() {
		etPhone.setText("");
		etSMSCode.setText("");

		// 读取历史登录用户信息
		mFileStore = FileStore.getInstance();
		// loadUser may give null; loginSucced handles that by creating a new list.
		mHistroyUser = mFileStore.loadUser(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		AccountListener listener = BaiduPay.getInstance().getAccountListener();
		LogUtil.errord("listener=" + (listener == null));
		// Without an account listener nothing receives the final result in onCacheSuccess, so the
		// screen closes itself.
		if (listener == null) {
			this.finish();
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		// Ids come from Res.id lookups at run time rather than constants, so an if-chain is used
		// instead of a switch.
		if (v.getId() == Res.id(this, "phone_del")) {
			etPhone.setText("");
			etPhone.requestFocus();
		} else if (v.getId() == Res.id(this, "pass_del")) {
			etSMSCode.setText("");
			etSMSCode.requestFocus();
		} else if (v.getId() == Res.id(this, "get_verify_code")) {
			if (Utils.isValid(mPhoneVcodeStr)) {
				getVerifyCode(mPhoneVcodeStr);
			}
		} else if (v.getId() == Res.id(this, "phoneRegister")) {
			// The statistics event and onStatistics(2608) fire before any validation, so a tap is
			// counted even when the input is then rejected.
			StatisticsHelper.recordEvent(
					this,
					"login_statistics",
					Res.getString(KuaituiRegisterActivity.this,
							"ebpay_login_fasttui_reg_event1"));
			AccountListener listener = BaiduPay.getInstance()
					.getAccountListener();
			if (null != listener) {
				listener.onStatistics(2608);
			}
			phoneLogin();
		} else if (v.getId() == Res.id(this, "cancel")) {
			Intent intent = new Intent(KuaituiRegisterActivity.this,
					SampleLoginActivity.class);
			if (null != this.getIntent() && null != this.getIntent().getExtras()) {
				intent.putExtras(this.getIntent().getExtras());
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Runs the checks in order and stops at the first failure with a toast and focus on the field
	 * at fault; only input that passes every check starts a request.
	 */
	private void phoneLogin() {
		String username = etPhone.getEditableText().toString();
		String smsCode = etSMSCode.getEditableText().toString();
		String verifyCode = mPhoneVerifyCodeTxt.getEditableText().toString();
		String vcode = mPhoneVcodeStr;

		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, Res.string(this, "sapi_user_null"),
					Toast.LENGTH_SHORT).show();
			etPhone.requestFocus();
			return;
		}

		// For example "a@b" contains '@' but fails isValidEmail. It is sent through the handler
		// with arg2 110002, so it gets the same toast and focus as the server's 110002 result.
		if (Utils.isValid(username) && username.contains("@")
				&& !Utils.isValidEmail(username)) {
			handler.sendMessage(handler.obtainMessage(
					MSG_REG_DATA_CHECK_CALL_BACK, 1, 110002, null));

			return;
		}

		// A code must be at least six characters, so "12345" stops here; a code of six or more
		// characters still has to pass CheckUtils.isPayPasswordAvailable below.
		if (TextUtils.isEmpty(smsCode) || smsCode.length() < 6) {
			etSMSCode.requestFocus();
			Toast.makeText(this,
					Res.string(this, "ebpay_password_error"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (Utils.isValid(smsCode) && !CheckUtils.isPayPasswordAvailable(smsCode)) {
			etSMSCode.requestFocus();
			Toast.makeText(this,
					Res.string(this, "ebpay_password_error"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The typed image code is required only while the verification row is visible.
		if (null != mPhone_verifycode_layout
				&& mPhone_verifycode_layout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(this, Res.string(this, "sapi_verify_null"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is dismissed here only if the request is not sent; otherwise each branch of
		// handleRegCallBack, or the later token steps, closes it.
		GlobalUtil.safeShowDialog(this, 221);
		if (BDAccountManager.getInstance().isLogin()) {
			SapiHelper.getInstance().cancelRequest();
		}
		// The callback is stored before the request starts, so any event from a previous instance
		// is ignored from now on.
		mRegDataCheckCallBack = new RegDataCheckCallBack();

		// The token and the typed image code are sent together or not at all: with vcode null both
		// arguments are null; with a valid vcode the token and the current text of
		// mPhoneVerifyCodeTxt are passed.
		boolean reqSent = SapiHelper
				.getInstance()
				.kuaiTuiReg(
						mRegDataCheckCallBack,
						username,
						smsCode,
						!Utils.isValid(vcode) ? null : vcode,
						Utils.isValid(vcode) ? verifyCode : null);

		if (!reqSent) {
			GlobalUtil.safeDismissDialog(this, 221);
		}
	}

	/**
	 * Adds or updates the history entry by exact user string: a match gets the new timestamp,
	 * otherwise a new entry is appended. It then starts SampleLoginAgent with the token.
	 */
	public void loginSucced(String authToken) {

		// 保存用户名到历史用户列表
		if (!TextUtils.isEmpty(etPhone.getEditableText().toString())) {
			HistroyUser user = new HistroyUser();
			user.user = etPhone.getEditableText().toString();
			user.timesap = System.currentTimeMillis();

			if (null != mHistroyUser) {
				if (!TextUtils.isEmpty(user.user)) {
					boolean add = true;
					for (HistroyUser mUser : mHistroyUser) {
						if (user.user.equals(mUser.user)) {
							mUser.timesap = user.timesap;
							add = false;
							break;
						}
					}
					if (add) {
						mHistroyUser.add(user);
					}
				}
			} else {
				mHistroyUser = new ArrayList<HistroyUser>();
				if (!TextUtils.isEmpty(user.user))
					mHistroyUser.add(user);
			}
		}

		mAgent = new SampleLoginAgent(this, getCallingPid(), handler);
		mAgent.loginSucced(authToken);

	}

	/**
	 * Saves the history on a new background thread at every stop so that file writing does not
	 * block the UI thread.
	 */
	@Override
	protected void onStop() {
		// 在后台线程中保存历史登录用户
		new Thread(new Runnable() {
			@Override
			public void run() {
				mFileStore.saveUser(mHistroyUser, KuaituiRegisterActivity.this);
			}
		}).start();
		super.onStop();
	}

	private class RegDataCheckCallBack implements
			com.baidu.sapi2.SapiCallBack {

		@Override
		public void onEvent(int what, Object obj) {

			// Only the instance stored in mRegDataCheckCallBack may post; events from older
			// requests are discarded.
			if (this == mRegDataCheckCallBack) {
				// arg1 0 marks a server event and the local email check uses 1, but the handler
				// passes only arg2 and obj on.
				handler.sendMessage(handler.obtainMessage(
						MSG_REG_DATA_CHECK_CALL_BACK, 0, what, obj));
			}
		}

	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and the
	 * callbacks' results can safely update views.
	 */
	@SuppressLint("HandlerLeak")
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

			case MSG_REG_DATA_CHECK_CALL_BACK:
				handleRegCallBack(msg.arg2, msg.obj);
				break;
			case MSG_VERIFYCODE_CALL_BACK:
				handleVerifyCodeCallBack(msg.arg2, msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * After handing the bundle to the account listener it logs out the local account session with
	 * logout(false) and closes the screen.
	 */
	public void onCacheSuccess(Bundle bundle) {
		LogUtil.logd("onCacheSuccess");
		GlobalUtil.safeDismissDialog(this, 221);
		AccountListener listener = BaiduPay.getInstance().getAccountListener();
		if (null != listener) {
			listener.onComplete(bundle);
		}
		StatisticsHelper.recordEvent(
				this,
				"login_statistics",
				Res.getString(KuaituiRegisterActivity.this,
						"ebpay_login_fasttui_reg_success"));
		BDAccountManager.getInstance().logout(false);
		this.finish();
	}

	/**
	 * Shows "code:message" when the message is non-empty and the code is at least -1, for example
	 * 5 and "x" give "5:x"; a code of -2 or an empty message falls back to the default string, and
	 * a null bundle gives an empty toast.
	 */
	public void onCacheFailed(Bundle errorMsg) {
		GlobalUtil.safeDismissDialog(this, 221);
		String displayMessage = "";
		int errorCode = 0;
		if (errorMsg != null) {
			errorCode = errorMsg.getInt("error_code");
			String message = errorMsg.getString("error_message");
			String defaultError = getString(Res.string(this,
					"sapi_FastReg_sms_reg_error"));
			if (!TextUtils.isEmpty(message) && errorCode >= -1) {
				displayMessage = errorCode + ":" + message;
			} else {
				displayMessage = defaultError;
			}
		}
		Toast.makeText(this, displayMessage, Toast.LENGTH_SHORT).show();
		BDAccountManager.getInstance().logout(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A sapi_resultcode of 0 continues to the token fetch and loginSucced; any other value,
		// including the -100 default when the extra is missing, shows a failure toast, and a
		// non-OK result only dismisses the dialog.
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				int resultCode1 = data.getIntExtra("sapi_resultcode", -100);
				if (resultCode1 == 0) {
					BDAccountManager.getInstance().getAuthTokenAsync(
							new ITokenCallback() {

								@Override
								public void onResult(String authToken) {
									loginSucced(authToken);
								}

							}, this);
				} else {
					GlobalUtil.safeDismissDialog(this, 221);
					Toast.makeText(this, "登录保护失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				GlobalUtil.safeDismissDialog(this, 221);
			}
		}
	}

	/**
	 * Passing false also clears mPhoneVcodeStr, so later requests no longer send an image code and
	 * the refresh area does nothing.
	 */
	private void setupVerifyCode(boolean flag) {
		if (flag) {
			mPhone_verifycode_layout.setVisibility(View.VISIBLE);
			findViewById(Res.id(this, "verifycode_line")).setVisibility(
					View.VISIBLE);
		} else {
			mPhoneVcodeStr = null;
			mPhone_verifycode_layout.setVisibility(View.GONE);
			findViewById(Res.id(this, "verifycode_line")).setVisibility(
					View.GONE);
		}

	}

	/**
	 * Cancels a pending request if one is marked, then installs a new callback so that only this
	 * image result reaches the handler.
	 */
	private void getVerifyCode(String vcode) {
		// 如果上次没有完成，则停止。然后继续请求
		if (mIsGettingVerify) {
			SapiHelper.getInstance().cancelRequest();
		}
		mIsGettingVerify = true;
		mVerifyCodeCallBack = new VerifyCodeCallBack(false);
		SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack, vcode);
		mIsGettingVerify = false;
	}

	private class VerifyCodeCallBack implements SapiCallBack {

		private int normalMode = 0;

		/**
		 * The flag becomes arg1 of the posted message as 1 or 0.
		 */
		public VerifyCodeCallBack(boolean isNormalMode) {
			normalMode = isNormalMode ? 1 : 0;
		}

		@Override
		public void onEvent(int what, Object obj) {

			if (this == mVerifyCodeCallBack) {
				KuaituiRegisterActivity.this.handler
						.sendMessage(KuaituiRegisterActivity.this.handler
								.obtainMessage(MSG_VERIFYCODE_CALL_BACK,
										normalMode, what, obj));
			}
		}

	}

	/**
	 * The parameter is msg.arg2, which is the event code from the callback, not the mode from
	 * arg1. With code 0 and bytes, it decodes and shows the image and then the row; if decoding
	 * gives null the row is still shown with its previous image. -200 shows a network toast and
	 * any other code a generic error.
	 */
	private void handleVerifyCodeCallBack(int normalMode, Object obj) {

		switch (normalMode) {

		case 0:
			if (null != obj) {

				byte[] Img = (byte[]) obj;

				Bitmap bm = BitmapFactory.decodeByteArray(Img, 0,
						Img.length);

				if (bm != null) {
					mPhoneVerifyCodeImg.setImageBitmap(bm);
				}
				setupVerifyCode(true);
				mPhoneVerifyCodeTxt.requestFocus();
			}
			break;

		case -200:
			Toast.makeText(this, Res.string(this, "sapi_network_fail"),
					Toast.LENGTH_SHORT).show();
			break;

		default:
			Toast.makeText(this, Res.string(this, "sapi_cannot_login"),
					Toast.LENGTH_SHORT).show();
			break;
		}

	}

	/**
	 * Dispatches on the result code. Codes 0 and 110000 keep the dialog open while the token is
	 * fetched, and an empty token only closes it. The verification-code cases keep the user on the
	 * image code, and every other case shows a toast, focuses the related field and dismisses the
	 * dialog.
	 */
	private void handleRegCallBack(int mode, Object obj) {

		LoginResponse response = null;
		String vcode = null;
		switch (mode) {

		case 0:
		case 110000:
			Toast.makeText(this, Res.string(this, "sapi_regist_success"),
					Toast.LENGTH_SHORT).show();
			AccountListener listener = BaiduPay.getInstance()
					.getAccountListener();
			if (null != listener) {
				listener.onStatistics(2609);
			}
			BDAccountManager.getInstance().getAuthTokenAsync(
					new ITokenCallback() {

						@Override
						public void onResult(String authToken) {
							if(!TextUtils.isEmpty(authToken))
								loginSucced(authToken);
							else
								GlobalUtil.safeDismissDialog(KuaituiRegisterActivity.this, 221);

							
						}

					}, KuaituiRegisterActivity.this);

			break;

		// 需要验证码的情况
		case 257:
		case 500001:
			GlobalUtil.safeDismissDialog(this, 221);
			response = (LoginResponse) obj;
			Toast.makeText(this, Res.string(this, "sapi_verifycode_hint"),
					Toast.LENGTH_SHORT).show();
			setupVerifyCode(true);
			if (response != null) {
				vcode = response.mVcodeStr;
				getVerifyCode(vcode);
				mPhoneVcodeStr = vcode;
			}
			mPhoneVerifyCodeTxt.setText("");
			mPhoneVerifyCodeTxt.requestFocus();
			break;

		case 110002:

			Toast.makeText(this,
					Res.string(this, "sapi_username_format_error"),
					Toast.LENGTH_SHORT).show();
			etPhone.requestFocus();
			GlobalUtil.safeDismissDialog(this, 221);
			break;
		case 110003:
		case 400001: /* 用户名已存在 */
			Toast.makeText(this, Res.string(this, "sapi_username_exist"),
					Toast.LENGTH_SHORT).show();
			etPhone.requestFocus();
			GlobalUtil.safeDismissDialog(this, 221);
			break;

		case 130001:
		case 500010:
			Toast.makeText(this, Res.string(this, "sapi_cheat"),
					Toast.LENGTH_SHORT).show();
			etPhone.requestFocus();
			GlobalUtil.safeDismissDialog(this, 221);
			break;
		case 110012:
		case 500012: /* 密码不符合安全要求 */
			Toast.makeText(this, Res.string(this, "sapi_weak_password"),
					Toast.LENGTH_SHORT).show();
			etSMSCode.requestFocus();
			GlobalUtil.safeDismissDialog(this, 221);
			break;
		case 110013:
		case 230052: /* 用户名密码不匹配 */

			Toast.makeText(this, Res.string(this, "sapi_password_wrong"),
					Toast.LENGTH_SHORT).show();
			etSMSCode.requestFocus();
			GlobalUtil.safeDismissDialog(this, 221);
			break;

		case 110031:
		case 500002: /* 验证码错误 */

			GlobalUtil.safeDismissDialog(this, 221);
			Toast.makeText(this,
					Res.string(this, "sapi_verifycode_input_error"),
					Toast.LENGTH_SHORT).show();

			// A wrong image code loads a new image with the token from this response and clears
			// the typed code so the user has to enter it again.
			response = (LoginResponse) obj;
			if (response != null) {
				vcode = response.mVcodeStr;
				getVerifyCode(vcode);
				mPhoneVcodeStr = vcode;
			}

			mPhoneVerifyCodeTxt.setText("");
			mPhoneVerifyCodeTxt.requestFocus();
			break;
		case 130007:
			Toast.makeText(this,
					Res.string(this, "sapi_username_not_use"),
					Toast.LENGTH_SHORT).show();
			etPhone.requestFocus();
			GlobalUtil.safeDismissDialog(this, 221);
			break;

		case 230048:

			Toast.makeText(this,
					Res.string(this, "sapi_username_format_error"),
					Toast.LENGTH_SHORT).show();
			etPhone.requestFocus();
			GlobalUtil.safeDismissDialog(this, 221);
			break;

		// Both codes are treated as network failures with the same toast.
		case -200:
		case -105:
			Toast.makeText(this, Res.string(this, "sapi_network_fail"),
					Toast.LENGTH_SHORT).show();
			GlobalUtil.safeDismissDialog(this, 221);
			break;
		// Any code not listed above, including the local check's paths other than 110002, ends
		// with the generic unknown-error toast.
		default:
			Toast.makeText(this, Res.string(this, "sapi_unknown_error"),
					Toast.LENGTH_SHORT).show();
			GlobalUtil.safeDismissDialog(this, 221);
			break;

		}
	}

}
