/*
 * Collects a new pay password, the user's true name, a security question chosen with two spinners,
 * and its answer, then submits them through FillSecurePWDAgent along with the login name from the
 * DirectPayContent passed in the starting intent. onCreate wires the views and listeners; the
 * confirm button runs checkAndFill, which validates the fields, shows loading dialog 1 and calls
 * the agent. The agent reports back through FillSecurePWDHandler, which either finishes with
 * RESULT_OK and the result attached or shows a retry prompt. The back key and the cancel button
 * both go through dialog 171, whose confirm button finishes with result 0.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.android.pay.agent.FillSecurePWDAgent;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.android.pay.view.SafeKeyboard;
import com.baidu.android.pay.view.SafeKeyboard.OnSafeKeyBoardListenter;
import com.baidu.mobstat.a_2;

import java.io.Serializable;
import java.util.regex.PatternSyntaxException;

@SuppressLint("HandlerLeak")
public class FillSecurePWD extends BaseActivity implements
        OnClickListener, OnSafeKeyBoardListenter {
    /**
     * The check is passStr.length() > MIN_PASS_LENGTH, so a 5-character password fails and a
     * 6-character one passes the length test.
     */
    private static final int MIN_PASS_LENGTH = 5;

    private Button mCancel;
    private Button mConfirm;
    private EditText mAnwser;
    private SafeEditText mPass;
    /**
     * passStr, answerStr and mTrueNameStr are re-read from the fields on every checkAndFill call;
     * strType and strWho are set only by the spinner listeners.
     */
    private String passStr;
    private String answerStr;
    private String mTrueNameStr;
    private String strType;
    private String strWho;
    private DirectPayContent mContent;
    private FillSecurePWDAgent mAgent;
    /**
     * Returned by getUiHandler; it is a plain Handler, separate from the FillSecurePWDHandler
     * given to the agent.
     */
    private Handler mHandler = new Handler();
    private EditText mTrueName;
    private Spinner mType;
    private Spinner mWho;
    private String[] arrType;
    private String[] arrWho;
    private LinearLayout mPassArea;
    private ToggleButton mToggleButton;
    /**
     * Replaced with a new instance in onConfigurationChanged, so other code should read this field
     * rather than keep its own reference.
     */
    protected SafeKeyboard mCustomKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res
                .layout(this, "ebpay_layout_fill_userinfo"));

        // The agent gets its own FillSecurePWDHandler, so request results arrive in handleMessage
        // below.
        mAgent = new FillSecurePWDAgent(this, getCallingPid(), new FillSecurePWDHandler());

        Intent intent = getIntent();
        if (intent != null) {
            // Anything other than a DirectPayContent extra finishes the activity, but finish()
            // does not return from onCreate, so view setup below still runs; mContent is later
            // read by checkAndFill for the login name.
            Object obj = getIntent().getSerializableExtra("extra_direct_pay_content");
            if (obj != null && obj instanceof DirectPayContent) {
                mContent = (DirectPayContent) obj;
            } else {
                finish();
            }
        } else {
            finish();
        }

        // 密码区域
        mPassArea = (LinearLayout) findViewById(Res.id(this, "pass_area"));

        // add show password toggle button
        mToggleButton = (ToggleButton) findViewById(Res.id(this,
                "toggleButton"));
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked selects PasswordTransformationMethod, which masks the characters;
                // unchecked selects HideReturnsTransformationMethod, which shows them as typed.
                if (isChecked) {
                    mPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // After the transformation changes, the selection is set to the text length so the
                // cursor sits after the last character; an empty field is skipped.
                if (!TextUtils.isEmpty(mPass.getText().toString()))
                    mPass.setSelection(mPass.getText().toString().length());
            }
        });

        arrWho = getResources().getStringArray(Res.array(this, "ebpay_who"));
        arrType = getResources().getStringArray(Res.array(this, "ebpay_type"));

        // mPass takes this SafeKeyboard, so password input goes through the keyboard bound to the
        // keyboardview id rather than the system one.
        mCustomKeyboard = new SafeKeyboard(this, Res.id(this, "keyboardview"));
        mPass = (SafeEditText) findViewById(Res.id(this, "pass"));
        mPass.setKeyboard(mCustomKeyboard);
        mPass.setmType(1, 20);
        // Highlights the surrounding pass_area layout, not the field itself, and restores the gray
        // line color when focus leaves.
        mPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FillSecurePWD.this.mPassArea.setBackgroundResource(Res.drawable(FillSecurePWD.this, "ebpay_shape_rect_fill_blue"));
                } else {
                    FillSecurePWD.this.mPassArea.setBackgroundResource(Res.color(FillSecurePWD.this, "ebpay_line_gray"));
                }
            }

        });
        mWho = (Spinner) findViewById(Res.id(this, "ebpay_who_id"));
        mTrueName = (EditText) findViewById(Res.id(this, "ebpay_true_name_id"));
        mTrueName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FillSecurePWD.this.mTrueName.setBackgroundResource(Res.drawable(FillSecurePWD.this, "ebpay_shape_rect_fill_blue"));
                } else {
                    FillSecurePWD.this.mTrueName.setBackgroundResource(Res.color(FillSecurePWD.this, "ebpay_line_gray"));
                }
            }

        });

        // who add binding adapter
        ArrayAdapter<String> who_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arrWho);

        who_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mWho.setAdapter(who_adapter);

        mWho.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // position indexes arrWho, the same array the adapter displays, so the stored
                // string always matches the visible item.
                strWho = arrWho[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        mType = (Spinner) findViewById(Res.id(this, "ebpay_type_id"));

        // binding adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arrType);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mType.setAdapter(adapter);

        mType.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Same pattern as the who spinner: arrType backs both the adapter and this lookup.
                strType = arrType[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mAnwser = (EditText) findViewById(Res.id(this, "anwser"));
        mAnwser.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FillSecurePWD.this.mAnwser.setBackgroundResource(Res.drawable(FillSecurePWD.this, "ebpay_shape_rect_fill_blue"));
                } else {
                    FillSecurePWD.this.mAnwser.setBackgroundResource(Res.color(FillSecurePWD.this, "ebpay_line_gray"));
                }
            }

        });

        mConfirm = (Button) findViewById(Res
                .id(this, "confirm_btn"));
        mCancel = (Button) findViewById(Res.id(this, "cancel_btn"));
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /**
     * Every back key event, down and up, is consumed here without calling super, so the default
     * back handling is not reached through this key; only ACTION_DOWN shows dialog 171, so one
     * press opens it once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                GlobalUtil.safeShowDialog(this, 171);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Runs before each show of a managed dialog, so messages and button handlers are rebound every
     * time; case 3 reads mDialogMsg, which the handler sets just before showing it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        PromptDialog pd;
        LoadingDialog ld;
        switch (id) {
        case 1:
            ld = (LoadingDialog) dialog;
            ld.setMessage(Res.string(this, "ebpay_safe_setting"));
            break;
        case 3:
            pd = (PromptDialog) dialog;
            pd.setMessage(mDialogMsg);
            pd.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GlobalUtil
                                    .safeDismissDialog(
                                            FillSecurePWD.this,
                                            3);
                        }
                    });

            pd.setPositiveBtn(Res.string(this, "ebpay_retry"),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GlobalUtil
                                    .safeDismissDialog(
                                            FillSecurePWD.this,
                                            3);
                            // Retry reruns the full validation with whatever the fields hold now,
                            // not the values captured on the failed attempt.
                            checkAndFill();
                        }
                    });
            break;
        case 171:
            pd = (PromptDialog) dialog;
            pd.setMessage(Res.string(this, "ebpay_confirm_exit_fill"));
            pd.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GlobalUtil
                                    .safeDismissDialog(
                                            FillSecurePWD.this,
                                            171);
                        }
                    });

            pd.setPositiveBtn(Res.string(this, "ebpay_confirm"),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GlobalUtil
                                    .safeDismissDialog(
                                            FillSecurePWD.this,
                                            171);
                            // 0 is the value of Activity.RESULT_CANCELED, so the caller sees a
                            // cancel and no result extra.
                            setResult(0);
                            finish();
                        }
                    });
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    @Override
    public void onClick(View view) {
        // Button ids are resolved by name through Res at runtime and compared with the clicked
        // view's id.
        if (view.getId() == Res.id(this, "confirm_btn")) {
            a_2.c(this, "SetPwd",
                    Res.getString(this, "ebpay_set_paypwd_click"));
            checkAndFill();
        } else if (view.getId() == Res.id(this, "cancel_btn")) {
            // 取消
            a_2.c(this, "SetPwd",
                    Res.getString(this, "ebpay_set_paypwd_cancel"));
            GlobalUtil.safeShowDialog(this, 171);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 清除密码框
        mPass.clear();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new SafeKeyboard is built for the new configuration and rebound to mPass with the same
        // settings; the password is then cleared, so the user must type it again.
        mCustomKeyboard = new SafeKeyboard(this, Res.id(this, "keyboardview"));
        mPass.setKeyboard(mCustomKeyboard);
        mPass.setmType(1, 20);
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.showCustomKeyboard(mPass);
        }
        mPass.clear();
    }

    /**
     * Validation runs in a fixed order: the password first (empty, length, then CheckUtils),
     * returning early with a toast; then the true name; the answer is checked only if a name is
     * present. Each failing field gets focus and a blue outline, each passing one goes back to
     * gray. The request is sent only when all three pass; for example, a 6-character password
     * accepted by CheckUtils, a non-empty name and an empty answer stop at the answer.
     */
    private void checkAndFill() {
        answerStr = mAnwser.getText().toString();
        passStr = mPass.getText().toString();
        mTrueNameStr = mTrueName.getText().toString();
        boolean isValid = !TextUtils.isEmpty(passStr) && passStr.length() > MIN_PASS_LENGTH;
        boolean isOneValid = !TextUtils.isEmpty(answerStr);
        boolean isTwoValid = !TextUtils.isEmpty(mTrueNameStr);

        try {
            // isValid already holds the empty and length result; the &= adds CheckUtils' rule on
            // top.
            isValid &= CheckUtils.isPayPasswordAvailable(passStr);
            if (!isValid) {
                mPass.requestFocus();
                mPassArea
                        .setBackgroundResource(Res.drawable(
                                this, "ebpay_shape_rect_blue"));
                // An empty password shows ebpay_pay_pass_null; any other rejection, too short or
                // refused by CheckUtils, shows ebpay_pay_pass_error.
                Toast toast = Toast
                        .makeText(
                                this,
                                TextUtils.isEmpty(passStr) ? Res
                                        .string(this, "ebpay_pay_pass_null")
                                : Res.string(this,
                                        "ebpay_pay_pass_error"),
                                Toast.LENGTH_SHORT);
                toast.show();
                return;
            } else {
                mPassArea.setBackgroundResource(Res.color(this,
                        "ebpay_line_gray"));
            }
        } catch (PatternSyntaxException e) {
            // If CheckUtils throws, the assignment above does not happen, so isValid keeps its
            // length-based value and the early return is skipped; the final submit condition still
            // requires isValid.
            LogUtil.e("PaySdk", "isFormValid", e);
        }
        // With an empty name the answer field is neither checked nor recolored, and no request is
        // sent.
        if (!isTwoValid) {
            mTrueName.requestFocus();
            mTrueName
                    .setBackgroundResource(Res.drawable(this, "ebpay_shape_rect_blue"));
        } else {
            mTrueName.setBackgroundResource(Res.color(this,
                    "ebpay_line_gray"));

            if (!isOneValid) {
                mAnwser.requestFocus();
                mAnwser.setBackgroundResource(Res.drawable(this, "ebpay_shape_rect_blue"));
            } else {
                mAnwser.setBackgroundResource(Res.color(this,
                        "ebpay_line_gray"));
            }

            if (isValid && isOneValid && isTwoValid) {
                // Dialog 1 is the loading dialog; onPrepareDialog sets its ebpay_safe_setting
                // message. It is shown before the request starts.
                GlobalUtil.safeShowDialog(this, 1);

                // Reads mContent.user.login_name, so this path needs a valid DirectPayContent from
                // onCreate.
                mAgent.request(mContent.user.login_name, mTrueNameStr,
                        passStr, strWho, strType, answerStr);
            }
        }

    }

    /**
     * Dispatches on msg.what: 112 finishes with the result, 0 shows a failure dialog chosen by
     * msg.arg1, 28672 and 28673 only pass a string resource to a_2.c, and any other code goes to
     * BaseHandler.
     */
    protected class FillSecurePWDHandler extends BaseHandler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 112) {
                Object payResult = msg.obj;
                if (payResult != null) {
                    // The result is stored in the activity's own starting intent, which is then
                    // handed back with RESULT_OK so the caller can read extra_pay_result; a
                    // non-Serializable obj would throw ClassCastException on the cast.
                    getIntent().putExtra("extra_pay_result",
                            (Serializable) payResult);
                }
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else if (msg.what == 0) {
                if (msg.arg1 == 7) {
                    // msg.obj becomes the dialog text only when it is a non-empty string and
                    // msg.arg2 is not negative; for example obj "x" with arg2 -1 falls back to
                    // ebpay_pay_fail.
                    mDialogMsg = (!TextUtils.isEmpty((String) msg.obj) && msg.arg2 >= 0)
                            ? (String) msg.obj
                            : getString(Res.string(FillSecurePWD.this, "ebpay_pay_fail"));
                    // Dialog 7 has no case in this class's onPrepareDialog, so its preparation is
                    // left to the superclass.
                    GlobalUtil.safeShowDialog(FillSecurePWD.this, 7);
                } else if (msg.arg1 == 3) {
                    // Same rule as above, with ebpay_repair_fail as the fallback; dialog 3 then
                    // shows this text with cancel and retry buttons.
                    mDialogMsg = (!TextUtils.isEmpty((String) msg.obj) && msg.arg2 >= 0)
                            ? (String) msg.obj
                            : getString(Res.string(FillSecurePWD.this, "ebpay_repair_fail"));
                    GlobalUtil.safeShowDialog(FillSecurePWD.this, 3);
                }
            } else if (msg.what == 28673) {
                a_2.c(
                        FillSecurePWD.this,
                        "SetPwd",
                        Res.getString(FillSecurePWD.this,
                                "ebpay_set_paypwd_fail"));
            } else if (msg.what == 28672) {
                a_2.c(
                        FillSecurePWD.this,
                        "SetPwd",
                        Res.getString(FillSecurePWD.this,
                                "ebpay_set_paypwd_ok"));
            } else {
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A visible custom keyboard is hidden first, so a back press closes the keyboard before it
        // can leave the screen.
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Activity getUiActivity() {
        return this;
    }

    @Override
    public Handler getUiHandler() {
        return mHandler;
    }
}
