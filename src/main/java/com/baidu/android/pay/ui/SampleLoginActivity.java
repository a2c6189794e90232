/*
 * Login screen for the payment SDK. It signs a user in by account and password, adding an image
 * verification code when the server asks for one, or it registers a phone by sending a generated
 * SMS and then polling the registration service. Login and verification-image requests go through
 * SapiHelper with private callbacks that post their results to the main-thread handler, which
 * passes them to handleLoginCallBack or handleVerifyCodeCallBack. A successful login or
 * registration ends in loginSucced, which updates the account history and hands the token to
 * SampleLoginAgent. Progress dialog 221 is shown while a request runs and is dismissed by the
 * outcome paths. The history is loaded in initData, drawn by initHistroyUserView, changed on
 * success or delete, and written back in onStop.
 */
package com.baidu.android.pay.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.android.pay.AccountListener;
import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.agent.SampleLoginAgent;
import com.baidu.android.pay.model.HistroyUser;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.DisplayUtil;
import com.baidu.android.pay.util.FileStore;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.view.ProgressDialog;
import com.baidu.mobstat.StatisticsHelper;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.callback.LoginCallBack;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.social.config.SocialType;
import com.pelsanex.plat.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements OnEditorActionListener so that the Next key on the account field can collapse the
 * history list and move focus to the password field.
 */
public class SampleLoginActivity extends BaseActivity implements OnEditorActionListener {
    RelativeLayout mLoginBt_area, mThird_area;
    RelativeLayout mInnerView;
    private LinearLayout mTitleBack;
    ScrollView mScroView;
    ImageView mPass_del,mAccout_del;
    private LinearLayout mGet_verify_code;
    private RelativeLayout mPhone_verifycode_layout;
    TextView mSelectLogin;
    ImageView mHistroyArrow;
    TextView mHelpPhoneTextView;
    LinearLayout mListView;
    View mCancel;
    EditText mAccount, mPass;
    Button mPhoneregister, mLogin;
    private TextView mUserLogin;
    TextView mGetPW;
    private TextView mSinaLogin, mQQLogin;
    /**
     * True while the history list is expanded and the arrow shows the up image; every collapse
     * path resets it to false when it hides mListView.
     */
    boolean isUp;
    FileStore mFileStore;
    /**
     * Saved accounts; initView fills the account field from entry 0. May be null when loadUser
     * returns null.
     */
    List<HistroyUser> mHistroyUser;
    /**
     * Request codes for the two social login screens, matched in onActivityResult.
     */
    private static final int REQUEST_QQ_SOCIAL_LOGIN = 1;
    private static final int REQUEST_SINA_SOCIAL_LOGIN = 2;
    private static final String SINA_APPKEY = "YOUR_SINA_APPKEY";
    private static final String SINA_REDIRECTURL = "http://www.baidu.com";
    public static final String KEY_SOCIAL_ACCESSTOKEN = "sapi_social_accesstoken";
    public static final String KEY_SOCIAL_OSUID = "sapi_social_osuid";
    public static final String KEY_SOCIAL_TYPE = "sapi_social_type";
    public static final String KEY_SOCIAL_SSO_INFO = "sapi_social_sso_info";
    
    /**
     * Public message codes for the cached access-token result; the handler routes them to
     * onCacheSuccess and onCacheFailed along with the message's data Bundle.
     */
    public static final int MSG_ACCESS_TOKEN_SUCESS = 244;
    public static  final int MSG_ACCESS_TOKEN_FAIL = 245;
    /**
     * Private message codes carried by the handler: login results, verification-image results, and
     * the 30-second fast-registration timeout.
     */
    private static final int MSG_LOGIN_CALL_BACK = 241;
    private static final int MSG_VERIFYCODE_CALL_BACK = 242;
    private static final int TIME_OUT = 243;
    /**
     * Login type passed to SapiHelper.login. It is 3 by default; the dialog shown on result 400401
     * sets it to 2 or 1, and it goes back to 3 after the follow-up retry.
     */
    private int userSelectedUsernameOrPhone = 3;
    private EditText mPhoneVerifyCodeTxt = null;
    private ImageView mPhoneVerifyCodeImg = null;
    /**
     * True when no fast-registration window is open. clickFastReg clears it, and a 30-second timer
     * sets it again through TIME_OUT; while it stays false, the previous SMS text is reused.
     */
    private boolean timeup = true;
    /**
     * Text of the registration SMS; the same string is sent as the SMS body and passed to
     * getFastReg, so both must come from one createSMSString call.
     */
    private String smsString = "";
    private boolean mIsLogining = false;
    private boolean isGettingVerify = false;
    /**
     * Only the latest callback objects are honoured: each callback forwards its result only if it
     * is still the one stored here, so replacing a field silences earlier requests.
     */
    private SampleVerifyCodeCallBack mVerifyCodeCallBack = null;
    private SampleLoginCallBack mLoginCallBack = null;
    /**
     * Verification token from the last 257 or 6 login response. When it is set, phoneLogin sends
     * it with the typed code, and the refresh button asks for a new image for it.
     */
    private String mPhoneVcodeStr = null;
    private Timer timer;
    /**
     * Set when a password login starts; it picks the progress message in onPrepareDialog and the
     * default error text in onCacheFailed.
     */
    private boolean isLogin = false;
    private SampleLoginAgent mAgent;
    /**
     * Main-thread handler that moves every asynchronous result onto the UI thread; initData also
     * hands it to SampleLoginAgent. In login messages, arg1 carries the callback's normal flag,
     * arg2 the result code and obj the response.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_CALL_BACK:
                    handleLoginCallBack(msg.arg1 == 1, msg.arg2, msg.obj);
                    break;
                case MSG_VERIFYCODE_CALL_BACK:
                    handleVerifyCodeCallBack(msg.arg2, msg.obj);
                    break;
                case TIME_OUT:
                    timeup = true;
                    break;
                case MSG_ACCESS_TOKEN_SUCESS:
                    onCacheSuccess(msg.getData());
                    break;
                case MSG_ACCESS_TOKEN_FAIL:
                    onCacheFailed(msg.getData());
                    break;
                // Message code 3 only dismisses the progress dialog.
                case 3:
                    GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                    break;
            }
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        // Without an AccountListener nothing can receive the outcome, so the screen closes on
        // every resume while no listener is set.
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        LogUtil.errord("listener=" + (listener == null));
        if (listener == null) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, ids, strings and drawables are looked up by name through Res rather than
        // through R constants.
        setContentView(Res.layout(this,"ebpay_laout_sample_login"));
        StatisticsHelper.onEvent(this, "login_statistics",
                Res.getString(this, "ebpay_enter_login"));
        // initData must run before initView, because initView reads mHistroyUser for the prefill
        // and the list; initEvent needs the views that initView finds.
        initData();
        initView();
        initEvent();
    }
 
    private void initData(){
        // The agent gets the calling process id and the shared handler.
        mAgent=new SampleLoginAgent(SampleLoginActivity.this,getCallingPid(),handler);
        mFileStore = FileStore.getInstance();
        // Loaded once per creation; later changes are saved only by onStop.
        mHistroyUser = mFileStore.loadUser(this);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mLoginBt_area = (RelativeLayout) findViewById(Res.id(this,"login_bt_area"));
        mTitleBack = (LinearLayout) findViewById(Res.id(this,"title_back"));
        // The back link is shown only when the launch extras say the screen was opened from the
        // fast-login path; a missing intent or missing extras hides it.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if ("fast_login".equals(getIntent().getStringExtra("from"))) {
                mTitleBack.setVisibility(View.VISIBLE);
            } else {
                mTitleBack.setVisibility(View.GONE);
            }
        } else {
            mTitleBack.setVisibility(View.GONE);
        }
        mHelpPhoneTextView = (TextView) findViewById(Res.id(this,"help_phone"));
        // When the application has no service info, the help text keeps whatever the layout
        // supplies.
        if (!TextUtils.isEmpty(MyApplication.getInstance().mServiceInfo)) {
            mHelpPhoneTextView.setText(MyApplication.getInstance().mServiceInfo);
        }
        mCancel = findViewById(Res.id(this,"cancel"));
        mAccount = (EditText) findViewById(Res.id(this,"account"));
        mPass = (EditText) findViewById(Res.id(this,"pass"));
        mPhoneregister = (Button) findViewById(Res.id(this,"phoneRegister"));

        // With a usable SIM, the button label and tip offer one-tap SMS registration; otherwise
        // another label is used and the tip is hidden, matching the two branches of the button's
        // click handler.
        if (!readSIMCard()) {
            mPhoneregister.setText(Res.string(this,"sapi_phone_re1"));
            findViewById(Res.id(this,"phoneRegister_tips")).setVisibility(View.INVISIBLE);
        } else {
            mPhoneregister.setText(Res.string(this,"sapi_phone_re"));
            findViewById(Res.id(this,"phoneRegister_tips")).setVisibility(View.VISIBLE);
        }
        mLogin = (Button) findViewById(Res.id(this,"login"));
        mGetPW = (TextView) findViewById(Res.id(this,"getPW"));
        
		mPhoneVerifyCodeTxt = (EditText) findViewById(Res.id(this,"ph_verifycode"));
		mPhoneVerifyCodeImg = (ImageView) findViewById(Res.id(this,"phone_verifycodeImg"));
		mGet_verify_code = (LinearLayout) findViewById(Res.id(this,"get_verify_code"));
		mPhone_verifycode_layout = (RelativeLayout) findViewById(Res.id(this,"phone_verifycode_layout"));
		// The verification-code row starts hidden; setupVerifyCode shows it once the server asks
		// for a code.
		mPhone_verifycode_layout.setVisibility(View.GONE);
		mPass_del = (ImageView) findViewById(Res.id(this,"pass_del"));
		mAccout_del = (ImageView) findViewById(Res.id(this,"accout_del"));
		mPass_del.setVisibility(View.GONE);
		mAccout_del.setVisibility(View.GONE);
        mSinaLogin = (TextView) findViewById(Res.id(this,"sina"));
        mQQLogin = (TextView) findViewById(Res.id(this,"qq"));
        mUserLogin = (TextView) findViewById(Res.id(this,"user_name"));
        mSelectLogin = (TextView) findViewById(Res.id(this,"select_login"));
        mHistroyArrow = (ImageView) findViewById(Res.id(this,"arrow"));

        // Fill in the first saved account with the caret at its end; the arrow is offered only
        // when there is a history to open.
        if (mHistroyUser != null && mHistroyUser.size() > 0) {
            mAccount.setText(mHistroyUser.get(0).user);
            mAccount.setSelection(mHistroyUser.get(0).user.length());
            mHistroyArrow.setVisibility(View.VISIBLE);
        } else {
            mHistroyArrow.setVisibility(View.GONE);
        }
        mThird_area = (RelativeLayout) findViewById(Res.id(this,"third_area"));
        // Social login is hidden unless BaiduPay reports third-party mode; other_line is
        // null-checked before it is hidden.
        if (!BaiduPay.getInstance().getIsThird()) {
            View view = findViewById(Res.id(this,"other_line"));
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            mThird_area.setVisibility(View.GONE);
            mSelectLogin.setVisibility(View.GONE);
        }
        mListView = (LinearLayout) findViewById(Res.id(this,"histroy_user"));
        // Must come after mListView and mHistroyArrow are bound, since it toggles both.
        initHistroyUserView();
    }

    private void initEvent() {
        // The back link returns to LoginActivity and closes this screen instead of reporting a
        // failure.
        mTitleBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(SampleLoginActivity.this,
                        LoginActivity.class));
                finish();
            }
        });
        mUserLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickUserNameLogin();
            }
        });
        mSinaLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickSinaSDKLogin();
            }
        });
        mQQLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickQQSDKLogin();
            }
        });
        // Tapping the account field collapses the history list.
        mAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this,"ebpay_user_arror_down"));
                isUp = false;
                mListView.setVisibility(View.GONE);
            }
        });
        // Toggles the history list; isUp and the arrow image always change together with the
        // list's visibility.
        mHistroyArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHistroyArrow != null) {
                    if (isUp) {
                        mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this,"ebpay_user_arror_down"));
                        isUp = false;
                        mListView.setVisibility(View.GONE);
                    } else {
                        mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this,"ebpay_user_arror_up"));
                        isUp = true;
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // An empty listener still makes the area clickable, so taps on its background are consumed
        // and do nothing.
        mThird_area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ;
            }
        });
        // Cancel reports failure to the listener before closing, so the caller gets an outcome.
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaiduPay.getInstance() != null
                        && BaiduPay.getInstance().getAccountListener() != null) {
                    BaiduPay.getInstance().getAccountListener().onFail();
                }
                finish();
            }
        });
        mPhoneregister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on each click, since SIM and permission state can change after
                // onCreate. Without a usable SIM the flow moves to DynamicLoginActivity and passes
                // on the launch extras.
                if (!readSIMCard()) {
                    Intent intent = new Intent(SampleLoginActivity.this,
                            DynamicLoginActivity.class);
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        if (getIntent() != null && getIntent().getExtras() != null) {
                            intent.putExtras(getIntent().getExtras());
                        }
                    }
                    StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                            Res.getString(SampleLoginActivity.this, "ebpay_login_event_reg"));
                    startActivity(intent);
                    finish();
                } else {
                    clickFastReg();
                }
            }
        });

        mHelpPhoneTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial intent only opens the dialer with the number filled in.
                String phone = mHelpPhoneTextView.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    Intent intentDial = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + phone));
                    startActivity(intentDial);
                }
            }
        });
        mLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                        Res.getString(SampleLoginActivity.this, "ebpay_login_event"));
                // Uses the current login type: 3 unless a 400401 prompt chose another.
                phoneLogin(userSelectedUsernameOrPhone);
            }
        });
        mGetPW.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                        Res.getString(SampleLoginActivity.this, "ebpay_enter_login_forgetpass"));
                Intent intent = new Intent(SampleLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://wappass.baidu.com/passport/getpass?adapter=apps");
                startActivity(intent);
            }
        });
		mGet_verify_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Refreshes the image for the stored token; before any code has been requested,
		        // mPhoneVcodeStr is null.
		        getVerifyCode(mPhoneVcodeStr);

			}
		});
		mAccout_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the account also collapses an open history list.
				mAccount.setText(""); 
				mAccount.requestFocus();
				    if(mListView.getVisibility() == View.VISIBLE){
				        mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this,"ebpay_user_arror_down"));
				        isUp = false;
				        mListView.setVisibility(View.GONE);
				    }

			}
		});
		mPass_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPass.setText(""); 
				mPass.requestFocus();
			}
		});

		// The delete icon shows only while the field has focus and holds non-blank text; focusing
		// a filled account field also hides the history list.
		mAccount.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
							Res.getString(SampleLoginActivity.this, "ebpay_enter_login_inputaccount"));
					if (mAccount.getText().toString().trim().length() > 0) {
						mAccout_del.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mAccout_del.setVisibility(View.GONE);
					}
				} else {
					mAccout_del.setVisibility(View.GONE);
				}
			}
		});
		
		mPass.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
							Res.getString(SampleLoginActivity.this, "ebpay_enter_login_inputpassword"));
					if (mPass.getText().toString().trim().length() > 0) {
						mPass_del.setVisibility(View.VISIBLE);
					} else {
						mPass_del.setVisibility(View.GONE);
					}
				} else {
					mPass_del.setVisibility(View.GONE);
				}
			}
		});
		
		// The watchers show the delete icon whenever the trimmed text is non-empty, whatever the
		// focus; the focus listeners hide it again on blur.
		mAccount.addTextChangedListener(new TextWatcher() { 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
		        if (mAccount.getText().toString().trim().length() > 0) {
					mAccout_del.setVisibility(View.VISIBLE);
				} else {
					mAccout_del.setVisibility(View.GONE);
				}
			}
		});
		
		mPass.addTextChangedListener(new TextWatcher() { 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
		        if (mPass.getText().toString().trim().length() > 0) {
					mPass_del.setVisibility(View.VISIBLE);
				} else {
					mPass_del.setVisibility(View.GONE);
				}
			}
		});
    }

    private void clickFastReg() {
        // Fast registration needs a network; without one it stops after a toast.
        if (!NetworkUtil.isNetworkAvailable(SampleLoginActivity.this)) {
            Toast.makeText(SampleLoginActivity.this,
                    Res.string(SampleLoginActivity.this, "ebpay_no_network"), Toast.LENGTH_SHORT)
                    .show();
        } else {
            AccountListener listener = BaiduPay.getInstance().getAccountListener();
            if (listener != null) {
                listener.onStatistics(2606);
            }
            StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                    Res.getString(SampleLoginActivity.this, "ebpay_login_key_reg_event"));
            // A new SMS text is made only when the previous 30-second window has ended; a repeat
            // tap inside the window resends the same text.
            if (timeup) {
                smsString = createSMSString();
            }
            // Without a ready SIM, no SMS is sent and no timer or dialog starts; the click then
            // only logs statistics.
            if (readSIMCard()) {
                sendSMS();
                // After 30 000 ms the timer posts TIME_OUT, which sets timeup back to true on the
                // main thread and so ends fastReg's repeat loop.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendMessage(handler.obtainMessage(TIME_OUT));
                    }
                }, 30 * 1000);
                timeup = false;
                GlobalUtil.safeShowDialog(SampleLoginActivity.this, 221);
                // Polling starts right after the SMS is queued; timeup is already false here, so
                // fastReg takes its request branch.
                fastReg();
            }
        }
    }
    
    /**
     * Asks the registration service whether the SMS has produced an account, using smsString as
     * the key. If timeup is already true the window has run out, so it cancels the timer and
     * reports failure instead of asking.
     */
    private void fastReg() {
        if (timeup) {
            timer.cancel();
            timeup = true;
            Toast.makeText(SampleLoginActivity.this, Res.string(SampleLoginActivity.this,"sapi_FastReg_sms_reg_error"),
                    Toast.LENGTH_SHORT).show();
            GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
        } else {
            // Result 0 is a created account and goes through loginSucced; 1, 5, 16 and 190016 end
            // with their own toasts; 2 asks again; anything else shows a network or unknown-error
            // toast depending on connectivity. Every path except 2 calls reset, and every path
            // except 0 and 2 dismisses dialog 221.
            SapiHelper.getInstance().getFastReg(new SapiCallBack() {
                @Override
                public void onEvent(int i, Object obj) {
                    switch (i) {
                        case 0:
                            LoginResponse response0 = (LoginResponse) obj;
                            StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                                    Res.getString(SampleLoginActivity.this,
                                            "ebpay_login_key_reg_success"));
                            AccountListener listener = BaiduPay.getInstance().getAccountListener();
                            if (listener != null) {
                                listener.onStatistics(2607);
                            }
                            reset();
                            loginSucced(response0.mBduss);
                            break;
                        case 1:
                            reset();
                            Toast.makeText(
                                    SampleLoginActivity.this,
                                    Res.string(SampleLoginActivity.this,
                                            "sapi_FastReg_sms_format_error"),
                                    Toast.LENGTH_SHORT).show();
                            GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                            break;
                        case 5:
                            reset();
                            Toast.makeText(
                                    SampleLoginActivity.this,
                                    Res.string(SampleLoginActivity.this,
                                            "sapi_FastReg_sms_mobile_exist_error"),
                                    Toast.LENGTH_SHORT).show();
                            GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                            break;
                        case 16:
                            reset();
                            Toast.makeText(
                                    SampleLoginActivity.this,
                                    Res.string(SampleLoginActivity.this,
                                            "sapi_FastReg_sms_mobile_exist_error"),
                                    Toast.LENGTH_SHORT).show();
                            GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                            break;
                        // Code 2 re-enters fastReg, which repeats the request until another code
                        // arrives or TIME_OUT has set timeup, sending the next call into the
                        // expiry branch.
                        case 2:
                            fastReg();
                            break;
                        case 190016:
                            reset();
                            Toast.makeText(SampleLoginActivity.this, Res.string(SampleLoginActivity.this,"sapi_FastReg_sms_ask_frequently"),
                                    Toast.LENGTH_SHORT).show();
                            GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                            break;
                        default:
                            reset();
                            GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                            if (!NetworkUtil.isNetworkAvailable(SampleLoginActivity.this)) {
                                Toast.makeText(
                                        SampleLoginActivity.this,
                                        Res.string(SampleLoginActivity.this, "ebpay_no_network"),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(
                                        SampleLoginActivity.this,
                                        Res.string(SampleLoginActivity.this, "sapi_unknown_error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            }, smsString);
        }
    }

    /**
     * Cancelling the timer drops its pending TIME_OUT; timeup is then reopened so the next click
     * makes a new SMS text.
     */
    private void reset() {
        if (timer != null) {
            timer.cancel();
        }
        timeup = true;
    }

    @SuppressLint("UnlocalizedSms") private void sendSMS() {
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
        // An empty text is never sent; the destination number comes from the account manager's
        // SAPI context.
        if (!TextUtils.isEmpty(smsString)) {
            smsManager.sendTextMessage(BDAccountManager.getInstance().getSapiContext()
                    .getFastRegSMSNumber(), null, smsString, sentIntent, null);
        }
    }

    private String createSMSString() {
        // Joins a random UUID, the current time in milliseconds and a fixed suffix in the form
        // uuid-millis,suffix, so each registration text differs from the last.
        UUID uuid = UUID.randomUUID();
        StringBuffer smsString = new StringBuffer();
        smsString.append(uuid).append("-").append(System.currentTimeMillis()).append(",")
                .append("点击发送直接注册");
        return smsString.toString();
    }

    /**
     * True only when SEND_SMS is granted, the subscriber id is non-empty and starts with 460, and
     * the SIM reports SIM_STATE_READY; an absent, locked or not-ready SIM returns false.
     */
    private boolean readSIMCard() {
        boolean isReadSim = false;
        if (checkPermission(Manifest.permission.SEND_SMS)) {
            TelephonyManager telManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telManager.getSubscriberId();
            if (!TextUtils.isEmpty(imsi) && imsi.startsWith("460")) {// IMSI[460是国内SIM卡标识]
                switch (telManager.getSimState()) {
                    case TelephonyManager.SIM_STATE_READY:
                        isReadSim = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return isReadSim;
    }
    
    /**
     * checkCallingOrSelfPermission also counts a permission held by this process itself, so
     * outside an IPC call it reflects the app's own grants.
     */
    private boolean checkPermission(String permission) {
        return checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Checks the form and starts a login of the given type, which is passed to SapiHelper.login
     * unchanged. Only the first failed check is reported, in this order: account format, empty
     * account, empty password, and a missing verification code while its row is visible.
     */
    private void phoneLogin(int loninType) {
    	
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onStatistics(2618);
        }
        
        String account = mAccount.getEditableText().toString();
        String password = mPass.getEditableText().toString();
        String verifyCode = mPhoneVerifyCodeTxt.getEditableText().toString();
        String vcodeStr = mPhoneVcodeStr;
        
        // An account containing "@" that is not a valid e-mail address is routed straight into
        // handleLoginCallBack with code 1, so it shows the user-name format error without a
        // network call.
        if (Utils.isValid(account) && account.contains("@") && !Utils.isValidEmail(account)) {
            handler.sendMessage(handler.obtainMessage(MSG_LOGIN_CALL_BACK, 0, 1, null));
            return;
        } else if (TextUtils.isEmpty(account)) {
            setupErrorText(Res.string(this, "sapi_phone_null"));
        } else if (TextUtils.isEmpty(password)) {
            setupErrorText(Res.string(this, "sapi_pass_null"));
        } else if (mPhone_verifycode_layout != null
                && mPhone_verifycode_layout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(verifyCode)) {
            setupErrorText(Res.string(this, "sapi_verify_null"));
        } else {
            // A login already in flight is cancelled first; the new callback replaces
            // mLoginCallBack, so a late result from the old one fails its identity check.
            if (mIsLogining) {
                SapiHelper.getInstance().cancelRequest();
            }
            mLoginCallBack = new SampleLoginCallBack(SampleLoginActivity.this,false);
            isLogin = true;
            GlobalUtil.safeShowDialog(this, 221);
            // The token and the typed code are sent only as a pair: with no valid stored token
            // both are null, even if the user typed a code.
            SapiHelper.getInstance().login(mLoginCallBack, loninType, account, password,
                    !Utils.isValid(vcodeStr) ? null : vcodeStr,
                    !Utils.isValid(vcodeStr) ? null : verifyCode, false, null);
        }
    }

    /**
     * Passes SAPI login results to the handler; normalFlag becomes arg1 and is read back as
     * isUserLogin.
     */
    private class SampleLoginCallBack extends LoginCallBack {
        private int normalFlag = 0;

        public SampleLoginCallBack(Activity activity, boolean isNormal) {
            super(activity);
            normalFlag = isNormal ? 1 : 0;
        }
        @Override
        public void onEvent(int type, Object rs) {
            // Results from superseded callbacks are dropped here, because phoneLogin replaces
            // mLoginCallBack on each attempt.
            if (this == mLoginCallBack) {
                handler.sendMessage(handler.obtainMessage(MSG_LOGIN_CALL_BACK, normalFlag, type, rs));
            }
        }
    }

    /**
     * Runs on the main thread for each login result code in errorno. Every code except 0 dismisses
     * dialog 221 at once; 0 leaves it up while loginSucced passes the token on, unless the
     * response is null.
     */
    private void handleLoginCallBack(boolean isUserLogin, int errorno, Object rs) {
        switch (errorno)
        {
           // -200 and -105 share the network-failure message.
           case -200:
           case -105:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               setupErrorText(Res.string(SampleLoginActivity.this, "sapi_network_fail"));
               break;
           case 1:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               setupErrorText(Res.string(SampleLoginActivity.this, "sapi_username_format_error"));
               mAccount.requestFocus();
               break;
           case 2:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               setupErrorText(Res.string(SampleLoginActivity.this, "sapi_username_not_exists"));
               mAccount.requestFocus();
               break;
           case 4:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               setupErrorText(Res.string(SampleLoginActivity.this, "sapi_password_wrong"));
               mPass.requestFocus();
               break;
           case 0:
               AccountListener listener = BaiduPay.getInstance().getAccountListener();
                if (listener != null) {
                    listener.onStatistics(2619);
                }
              LoginResponse response1 = (LoginResponse) rs;
              StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                           Res.getString(SampleLoginActivity.this,
                                   "ebpay_login_event_success"));
              if (response1 != null) {
                  loginSucced(response1.mBduss);
              } else {
                  GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
              }
              break;
           case 110024:
                GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
                setupErrorText(Res.string(SampleLoginActivity.this,"sapi_account_not_activate"));
               break;
           case 16:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               setupErrorText(Res.string(SampleLoginActivity.this, "sapi_cannot_login"));
               break;
           // 257 means the server wants a verification code: the row is shown, an image is
           // requested for the new token, and the token is kept so the next phoneLogin sends it
           // with the typed code.
           case 257:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               LoginResponse response2 = (LoginResponse) rs;
               setupErrorText(Res.string(SampleLoginActivity.this, "sapi_verifycode_hint"));
               setupVerifyCode(true);
               if (response2 != null) {
                   String vcodeStr = response2.mVcodeStr;
                   getVerifyCode(vcodeStr);
                   mPhoneVcodeStr = vcodeStr;
               }
               mPhoneVerifyCodeTxt.setText("");
               mPhoneVerifyCodeTxt.requestFocus();
               break;
           // 6 does the same refresh as 257 but does not show the row again, and clears the typed
           // code.
           case 6:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               setupErrorText(Res.string(SampleLoginActivity.this,"sapi_verifycode_input_error"));
               LoginResponse response3 = (LoginResponse) rs;
               if (response3 != null) {
                   String vcodeStr = response3.mVcodeStr;
                   getVerifyCode(vcodeStr);
                   mPhoneVcodeStr = vcodeStr;
               }
               mPhoneVerifyCodeTxt.setText("");
               mPhoneVerifyCodeTxt.requestFocus();
               break;
           case 110031:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               setupErrorText(Res.string(SampleLoginActivity.this,"sapi_verifycode_input_error"));
               mPhoneVerifyCodeTxt.requestFocus();
               break;
           case 120013:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               setupErrorText(Res.string(SampleLoginActivity.this, "sapi_password_format_error"));
               mPass.requestFocus();
               break;
           // 400401 asks which login type to use. On the first hit (type 3) a dialog offers 2 or
           // 1; the choice is stored after the retry starts, which is still before the reply,
           // since replies come through this same main-thread handler. If the retry also returns
           // 400401, the else branch retries once more with that type and resets it to 3, so a
           // third 400401 brings the dialog back.
           case 400401:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               if(userSelectedUsernameOrPhone == 3) {
                   mAccount.requestFocus();
                   new AlertDialog.Builder(this)
                       .setTitle("安全提示")
                       .setMessage(Res.string(this, "sapi_username_or_phone"))
                       .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                phoneLogin(2);
                                userSelectedUsernameOrPhone = 2;
                            }
                       }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                phoneLogin(1);
                                userSelectedUsernameOrPhone = 1;
                            }
                       }).show();
               } else {
                   phoneLogin(userSelectedUsernameOrPhone);
                   // 重置标记
                   userSelectedUsernameOrPhone = 3;
               }
               break;
           default:
               GlobalUtil.safeDismissDialog(SampleLoginActivity.this, 221);
               setupErrorText(Res.string(SampleLoginActivity.this, "sapi_unknown_error"));
               break;
        }

    }
    
    /**
     * Same identity-checked forwarding as SampleLoginCallBack, for verification-image requests.
     */
    private class SampleVerifyCodeCallBack implements SapiCallBack {
        private int normalFlag = 0;

        public SampleVerifyCodeCallBack(boolean isNormal) {
            normalFlag = isNormal ? 1 : 0;
        }

        @Override
        public void onEvent(int type, Object rs) {
            if (this == mVerifyCodeCallBack) {
                handler.sendMessage(handler.obtainMessage(MSG_VERIFYCODE_CALL_BACK, normalFlag,
                        type, rs));
            }
        }
    }

    /**
     * Code 0 carries the image as a byte array. A null result changes nothing; bytes that fail to
     * decode keep the old image but still show the row and focus the code field.
     */
    private void handleVerifyCodeCallBack(int errorno, Object rs) {
        switch (errorno) {
            case -200:
                setupErrorText(Res.string(SampleLoginActivity.this, "sapi_network_fail"));
                break;
            case 0:
                if (rs != null) {
                    byte[] data = (byte[]) rs;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        mPhoneVerifyCodeImg.setImageBitmap(bitmap);
                    }
                    setupVerifyCode(true);
                    mPhoneVerifyCodeTxt.requestFocus();
                }
                break;
            default:
                setupErrorText(Res.string(SampleLoginActivity.this, "sapi_cannot_login"));
                break;
        }
    }
    /**
     * Only toggles the row; the stored token and typed code stay as they are.
     */
    private void setupVerifyCode(boolean show) {
        if (show) {
        	mPhone_verifycode_layout.setVisibility(View.VISIBLE);
        } else {
        	mPhone_verifycode_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any running request when a fetch is marked in progress, then starts a new one whose
     * fresh callback replaces mVerifyCodeCallBack, so only the newest image is shown.
     */
    private void getVerifyCode(String vcodeStr) {
        if (isGettingVerify) {
            SapiHelper.getInstance().cancelRequest();
        }
        isGettingVerify = true;
        mVerifyCodeCallBack = new SampleVerifyCodeCallBack(false);
        SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack,vcodeStr);
        isGettingVerify = false;
    }

    /**
     * Takes a string resource id, not text.
     */
    private void setupErrorText(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Last step of a successful login or registration: closes the progress dialog, passes the
     * bundle to the listener, calls the account manager's logout, and closes the screen.
     */
    public void onCacheSuccess(Bundle bundle){
        LogUtil.logd("onCacheSuccess:" +bundle.toString());
        GlobalUtil.safeDismissDialog(this, 221);
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onComplete(bundle);
        }
        BDAccountManager.getInstance().logout(false);
        finish();
    }
    
    /**
     * Shows a default message chosen by isLogin, replaced by code:message when the bundle has a
     * non-empty message and error_code is at least -1. For example, error_code 5 with message abc
     * shows 5:abc, while error_code -2 keeps the default. A null bundle shows an empty toast. The
     * screen stays open.
     */
    public void onCacheFailed(Bundle bundle){
        
        GlobalUtil.safeDismissDialog(this, 221);
        String errorMessage = "";
        if (bundle != null) {
            int errorcode = bundle.getInt("error_code");
            String errorMsg = bundle.getString("error_message");
            if (isLogin) {
                errorMessage = getString(Res.string(this, "sapi_FastLogin_sms_reg_error"));
            } else {
                errorMessage = getString(Res.string(this, "sapi_FastReg_sms_reg_error"));
            }

            if (!TextUtils.isEmpty(errorMsg) && errorcode >= -1) {
                errorMessage = errorcode + ":" + errorMsg;
            }
        }
        Toast.makeText(
                SampleLoginActivity.this, errorMessage, Toast.LENGTH_SHORT)
                .show();
        // The account manager is logged out on failure as well as on success.
        BDAccountManager.getInstance().logout(false);
    }
    
    /**
     * Records the typed account in the history before handing the token to the agent: an entry
     * with the same name only gets a new timestamp, otherwise a new entry is added, so names stay
     * unique. A blank account field skips the history but the token is still passed on.
     */
    public void loginSucced(String bduss){
        if(!TextUtils.isEmpty(mAccount.getEditableText().toString())){
            HistroyUser user = new HistroyUser();
            user.user = mAccount.getEditableText().toString();
            user.timesap = System.currentTimeMillis();
            
            if (mHistroyUser != null) {
                if (!TextUtils.isEmpty(user.user)) {
                    boolean flag = true;
                    for (HistroyUser mUser : mHistroyUser) {
                        if (user.user.equals(mUser.user)) {
                            mUser.timesap = user.timesap;
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        mHistroyUser.add(user);
                    }
                }
            } else {
                // A null history becomes a new list holding this account, so onStop has something
                // to save.
                mHistroyUser = new ArrayList<HistroyUser>();
                if (!TextUtils.isEmpty(user.user)) {
                    mHistroyUser.add(user);
                }
            }
        }
        
        mAgent.loginSucced(bduss);
    }

    /**
     * While a login or image request is marked busy, back only cancels the request and keeps the
     * screen. Otherwise a screen opened from fast login goes back to LoginActivity, and any other
     * origin reports failure to the listener before closing.
     */
    @Override
    public void onBackPressed() {
        if (!mIsLogining && !isGettingVerify) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                if ("fast_login".equals(getIntent().getStringExtra("from"))) {
                    startActivity(new Intent(SampleLoginActivity.this, LoginActivity.class));
                } else {
                    AccountListener listener = BaiduPay.getInstance().getAccountListener();
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            } else {
                AccountListener listener = BaiduPay.getInstance().getAccountListener();
                if (listener != null) {
                    listener.onFail();
                }
            }
            super.onBackPressed();
            if (this != null) {
                finish();
            }
        } else {
            SapiHelper.getInstance().cancelRequest();
        }
    }
    
    /**
     * Runs each time dialog 221 is shown, so its message follows the current isLogin value; the
     * dialog for id 221 must be a ProgressDialog or the cast throws.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 221: {
                final ProgressDialog pd = (ProgressDialog) dialog;
                if (isLogin) {
                    pd.setMessage(Res.string(this, "sapi_logining"));
                }else {
                    pd.setMessage(Res.string(this, "sapi_reing"));
                }
                break;
            }
            default:
                break;
        }
    }
   

    /**
     * The history is written on a separate thread to keep file I/O off the UI thread; this happens
     * on every stop, not only after a successful login.
     */
    @Override
    protected void onStop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mFileStore.saveUser(mHistroyUser, SampleLoginActivity.this);
            }
        }).start();
        super.onStop();
    }

    /**
     * Handles three results: QQ or Sina social login, which on RESULT_OK logs statistics and
     * closes; and request 1000, whose sapi_resultcode extra decides between fetching the auth
     * token and reporting failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QQ_SOCIAL_LOGIN && resultCode == RESULT_OK) {
            AccountListener listener = BaiduPay.getInstance().getAccountListener();
            if (listener != null) {
                listener.onStatistics(2611);
            }
            StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                    Res.getString(SampleLoginActivity.this, "ebpay_login_qq_reg_success"));
            finish();
        }
        if (requestCode == REQUEST_SINA_SOCIAL_LOGIN && resultCode == RESULT_OK) {
            AccountListener listener = BaiduPay.getInstance().getAccountListener();
            if (listener != null) {
                listener.onStatistics(2613);
            }
            StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                    Res.getString(SampleLoginActivity.this, "ebpay_login_sina_reg_success"));
            finish();
        }

        // A missing sapi_resultcode reads as -100 and counts as failure. On 0 the token is fetched
        // asynchronously and passed to loginSucced, with dialog 221 still showing; any other
        // outcome dismisses it.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                int rescode = data.getIntExtra("sapi_resultcode",
                        -100);
                if (rescode == 0) {
                    BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                        @Override
                        public void onResult(String bduss) {
                            loginSucced(bduss);
                        }
                    }, SampleLoginActivity.this);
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
     * Moves to KuaituiRegisterActivity with the launch extras and closes this screen.
     */
    private void onClickUserNameLogin() {
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onStatistics(2608);
        }
        StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                Res.getString(SampleLoginActivity.this, "ebpay_login_fasttui_reg_event"));

        Intent intent = new Intent(this, KuaituiRegisterActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * Social logins start SocialLoginAcitivity with the platform type; the reply arrives in
     * onActivityResult under the matching request code.
     */
    private void onClickSinaSDKLogin() {
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onStatistics(2612);
        }
        StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                Res.getString(SampleLoginActivity.this, "ebpay_login_sina_reg_event"));
        Intent intent = new Intent(SampleLoginActivity.this, SocialLoginAcitivity.class);
        intent.putExtra(KEY_SOCIAL_TYPE, SocialType.SINA_WEIBO.getType());
        startActivityForResult(intent, REQUEST_SINA_SOCIAL_LOGIN);
    }

    private void onClickQQSDKLogin() {
        AccountListener listener = BaiduPay.getInstance().getAccountListener();
        if (listener != null) {
            listener.onStatistics(2610);
        }
        StatisticsHelper.onEvent(SampleLoginActivity.this, "login_statistics",
                Res.getString(SampleLoginActivity.this, "ebpay_login_qq_reg_event"));
        Intent intent = new Intent(SampleLoginActivity.this, SocialLoginAcitivity.class);
        intent.putExtra(KEY_SOCIAL_TYPE, SocialType.QQ.getType());
        startActivityForResult(intent, REQUEST_QQ_SOCIAL_LOGIN);
    }

    /**
     * Scrolls scroll so the bottom of inner is visible, posted so both views have been measured.
     * With inner at 900 px and scroll at 600 px the offset is 300, giving scrollTo(0, 300); when
     * inner fits, nothing moves. The Handler is created on the calling thread, which must have a
     * Looper.
     */
    public static void scrollToBottom(final View scroll, final View inner) {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // 内层高度超过外层
                int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
                if (offset > 0) {
                    // 向上整体偏移
                    scroll.scrollTo(0, offset);
                }
            }
        });
    }

    /**
     * Always returns true, so every editor action is consumed; only Next on the account field has
     * an effect.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                if (mAccount.getId() == v.getId()) {
                    mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this, "ebpay_user_arror_down"));
                    isUp = false;
                    mListView.setVisibility(View.GONE);
                    mPass.requestFocus();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Rebuilds the history rows from mHistroyUser; called from initView and after every delete.
     * Each row and its delete icon carry the row position as a tag, and rebuilding renumbers them
     * so the tags always match list indices.
     */
    private void initHistroyUserView() {
        mListView.removeAllViews();
        if (mHistroyUser != null) {
            if (mHistroyUser.size() == 0) {
                mListView.setVisibility(View.GONE);
                mHistroyArrow.setVisibility(View.GONE);
            } else {
                int index = 0;
                LayoutInflater inflater = LayoutInflater.from(SampleLoginActivity.this);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                DisplayUtil.dip2px(SampleLoginActivity.this, 1.0F));
                for (HistroyUser user : mHistroyUser) {
                    View item = inflater.inflate(Res.layout(SampleLoginActivity.this, "ebpay_item_account"), null);
                    item.setTag(index);
                    TextView mTextView = (TextView) item.findViewById(Res.id(SampleLoginActivity.this,"user"));
                    mTextView.setText(user.user);
                    ImageView del = (ImageView) item.findViewById(Res.id(SampleLoginActivity.this,"del"));
                    del.setTag(index);
                    RelativeLayout del_area = (RelativeLayout) item.findViewById(Res.id(SampleLoginActivity.this,"del_area"));
                    del_area.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The listener sits on del_area, so the tag is read from the del icon
                            // inside it; an index at or past the end is ignored.
                            if (mHistroyUser.size() > 0
                                    && mHistroyUser.size() > Integer.parseInt(
                                            arg0.findViewById(Res.id(SampleLoginActivity.this, "del"))
                                                    .getTag().toString())) {
                                mHistroyUser.remove(Integer.parseInt(arg0
                                        .findViewById(Res.id(SampleLoginActivity.this, "del")).getTag().toString()));
                                initHistroyUserView();
                            }
                        }
                    });
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing a row fills the account field, puts the caret at the end
                            // and collapses the list.
                            int index = (Integer) v.getTag();
                            if (index < mHistroyUser.size()) {
                                HistroyUser user = mHistroyUser.get(index);
                                mAccount.setText(user.user);
                                mAccount.setSelection(user.user.length());
                            }
                            mHistroyArrow.setImageResource(Res.drawable(SampleLoginActivity.this, "ebpay_user_arror_down"));
                            isUp = false;
                            mListView.setVisibility(View.GONE);
                        }
                    });
                    View line = new View(SampleLoginActivity.this);
                    line.setLayoutParams(params);
                    line.setBackgroundResource(Res.drawable(SampleLoginActivity.this,
                            "ebpay_histroy_line"));
                    mListView.addView(item);
                    // A 1 dp divider goes between rows but not after the last: three accounts give
                    // row, line, row, line, row.
                    if (mHistroyUser.size() > 0 && index < mHistroyUser.size() - 1) {
                        mListView.addView(line);
                    }
                    index++;
                }
            }
        } else {
            // With no history, both the list and its arrow are hidden.
            mListView.setVisibility(View.GONE);
            mHistroyArrow.setVisibility(View.GONE);
        }
    }
}
