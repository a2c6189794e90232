/*
 * Base for payment screens. It finishes itself on the com.baidu.android.pay.EXIT broadcast, fixes
 * the screen orientation from Constants2.isLandscape, and creates and fills numbered dialogs.
 * Handler messages and subclasses set the shared mDialogMsg and then show a dialog id.
 * onCreateDialog picks the dialog class for that id and onPrepareDialog fills in its text and
 * buttons from mDialogMsg, so the message must be set before the dialog is shown. Exiting goes
 * from exitClient to confirm dialog 2 and then to callBackClient, which reports the result and
 * finishes.
 */
package com.baidu.android.pay.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.PayStateManager;
import com.baidu.android.pay.agent.BaseAgent;
import com.baidu.android.pay.model.PayStateContent;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayUtil;
import com.baidu.android.pay.view.ListDialog;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.mobstat.a_2;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Constants2;

@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity implements Constants {

    protected static final double DELTA_BIG_FEN2YUAN = .01;

    /**
     * Lets any sender of this action close every open screen built on this class at once.
     */
    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.baidu.android.pay.EXIT".equals(action)) {
                finish();
            }
        }
    };

    protected View mTitleBack;

    /**
     * Result code and description used by dialog 2's confirm button; exitClient overwrites both
     * before showing it.
     */
    private int mExitCode = 3;
    private PayStateContent mExitDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.baidu.android.pay.EXIT");
        // Registered here and unregistered in onDestroy, so each instance holds exactly one
        // registration for its lifetime.
        registerReceiver(mExitReceiver, filter);

        // Orientation comes from a static flag read on each create, so all screens of one run
        // share it.
        if (Constants2.isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void onDestroy() {
        if (mExitReceiver != null) {
            unregisterReceiver(mExitReceiver);
        }
        super.onDestroy();
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Ids 1, 5 and 6 get special dialog classes and every other id gets a PromptDialog.
        // onPrepareDialog casts ids 2, 7, 173 and 174 to PromptDialog, so these must never be
        // moved into the first two groups.
        switch (id) {
        case 1:
            dialog = new LoadingDialog(this);
            break;
        case 5:
        case 6:
            dialog = new ListDialog(this);
            break;
        default:
            dialog = new PromptDialog(this);
            break;
        }
        return dialog;
    }

    public static String generatePayResult(int resultCode, PayStateContent PayStateContent) {
        return PayStateManager.getPayResult(resultCode, PayStateContent);
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 2:
            PromptDialog prompt = (PromptDialog) dialog;
            // Confirming exit reports the code given to exitClient to the client and finishes the
            // activity.
            prompt.setPositiveBtn(new View.OnClickListener() {
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, 2);
                    callBackClient(false, generatePayResult(mExitCode, mExitDesc));
                }
            });
            break;
        // No-network prompt, shown by BaseHandler for -57345.
        case 173:
            PromptDialog noNet = (PromptDialog) dialog;
            noNet.setMessage(getString(Res.string(this, "ebpay_no_network")));
            noNet.setNegativeBtn(Res.string(this, "ebpay_cancel"), new View.OnClickListener() {
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, 173);
                }
            });
            noNet.setPositiveBtn(Res.string(this, "ebpay_setting"), new View.OnClickListener() {
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, 173);
                    try {
                        // 跳转到系统设置界面
                        Intent setting = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        // Any failure to open system settings, such as no activity able to handle
                        // the intent, is logged and the dialog stays dismissed.
                        startActivityForResult(setting, 0);
                    } catch (Exception e) {
                        LogUtil.e("PaySdk", "onPrepareDialog. DIALOG_NO_NETWORK. onClick", e);
                    }
                }
            });
            break;

        // Error prompt: the negative button only dismisses, while the positive button reports code
        // 3 with no description and finishes.
        case 7:
            PromptDialog errorDialog = (PromptDialog) dialog;
            errorDialog.setMessage(mDialogMsg);
            errorDialog.setNegativeBtn(Res.string(this, "ebpay_not_exit"), new View.OnClickListener() {
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, 7);
                }
            });
            errorDialog.setPositiveBtn(Res.string(this, "ebpay_exit"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, 7);
                    callBackClient(false, generatePayResult(3, null));
                }
            });
            break;

        case 174:
            PromptDialog tipCloseDialog = (PromptDialog) dialog;
            tipCloseDialog.setMessage(mDialogMsg);

            // A single-button notice: the only visible button, labelled cancel, just dismisses,
            // and the negative button is hidden.
            tipCloseDialog.setPositiveBtn(Res.string(this, "ebpay_cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.safeDismissDialog(BaseActivity.this, 174);
                }
            });

            tipCloseDialog.hideNegativeButton();
            break;

        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    /**
     * Same as exitClient(3, null). Confirming then calls callBackClient(false,
     * generatePayResult(3, null)).
     */
    protected void exitClient() {
        exitClient(3, null);
    }

    protected void exitClient(int resultCode, PayStateContent resultDesc) {
        mExitCode = resultCode;
        mExitDesc = resultDesc;
        // Only records the values and asks for confirmation; nothing is reported until the user
        // confirms dialog 2.
        GlobalUtil.safeShowDialog(BaseActivity.this, 2);
    }

    /**
     * Hands the result to PayUtil, or, for a payment that EbpayRemotePayer started (the extra
     * key_calling_pid), to the caller waiting there; always finishes regardless of the outcome.
     */
    public void callBackClient(boolean isSuccess, String result) {
        if (getIntent().hasExtra("key_calling_pid")) {
            // The default pid of 0 is never used because hasExtra was checked first. finishPay
            // gets 0 on success and 3 otherwise.
            new BaseAgent(this, getIntent().getIntExtra("key_calling_pid", 0)).finishPay(isSuccess ? 0 : 3, result);
        } else {
            PayUtil.getInstance().onPayResult(result);
        }
        LogUtil.traces();
        finish();
    }

    protected void onSaveInstanceState(Bundle outState) {
        // Empty or null messages are not saved, so after restore mDialogMsg is null in that case.
        if (!TextUtils.isEmpty(mDialogMsg)) {
            outState.putString("dialogMsg", mDialogMsg);
        }

        super.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Bundle.getString returns null for a missing key, which overwrites any message set before
        // restore.
        mDialogMsg = savedInstanceState.getString("dialogMsg");
        super.onRestoreInstanceState(savedInstanceState);
    };

    protected void onResume() {
        super.onResume();
        // Forwards each resume and pause to a_2, paired so that every onResume call has a matching
        // onPause call.
        a_2.l(this);
    }

    protected void onPause() {
        super.onPause();
        a_2.m(this);
    }

    protected void showToast(int rid) {
        showToast(getString(rid));
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void startActivityWithExtras(Bundle bundle, Class<?> clasz) {
        Intent i = new Intent(this, clasz);
        // All extras of the given bundle are copied into the new intent for the target screen.
        i.putExtras(bundle);
        startActivity(i);
    }

    public void startActivityForResultWithExtras(Bundle bundle, Class<?> clasz, int requestCode) {
        Intent i = new Intent(this, clasz);
        i.putExtras(bundle);
        startActivityForResult(i, requestCode);
    }

    /**
     * 初始化界面和事件
     */
    public void baseInitViewAndEvent() {
        mTitleBack = findViewById(Res.id(this, "title_back"));
        if (mTitleBack != null) {
            mTitleBack.setOnClickListener(mTitleBackClickListener);
        }
    }

    /**
     * 隐藏后退的按钮
     */
    public void hideBackView() {
        if (mTitleBack != null) {
            mTitleBack.setVisibility(View.GONE);
        }
    }

    protected View.OnClickListener mTitleBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (BaseActivity.this != null
                    && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            onBackPressed();
        }
    };

    /**
     * Text shared between the handler, the dialogs and saved state. It must be set before a dialog
     * that reads it is shown.
     */
    public String mDialogMsg;

    /**
     * Created with the activity, so it is tied to the thread that constructs it, normally the main
     * thread.
     */
    public BaseHandler mHandler = new BaseHandler();

    public class BaseHandler extends Handler {

        protected BaseHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Each negative code sets mDialogMsg where needed and shows a fixed dialog. Codes not
            // listed are ignored here.
            switch (msg.what) {
            // base general begin
            case -57345:
                GlobalUtil.safeShowDialog(BaseActivity.this, 173);
                break;

            case -57346:
                mDialogMsg = getString(Res.string(BaseActivity.this, "ebpay_not_login"));
                GlobalUtil.safeShowDialog(BaseActivity.this, 174);
                break;

            case -57349:
                String message = "";
                // Only a String in msg.obj is used. An empty or non-String value falls back to
                // ebpay_starting_failed, which leads to the exit-or-stay dialog 7.
                if (msg.obj != null && msg.obj instanceof String) {
                    message = (String) msg.obj;
                }
                mDialogMsg = TextUtils.isEmpty(message) ? getString(Res.string(BaseActivity.this,
                        "ebpay_starting_failed")) : message;
                GlobalUtil.safeShowDialog(BaseActivity.this, 7);
                break;

            case -57348:
                mDialogMsg = getString(Res.string(BaseActivity.this, "ebpay_resolve_error"));
                GlobalUtil.safeShowDialog(BaseActivity.this, 174);
                break;

            case -57353:
                mDialogMsg = getString(Res.string(BaseActivity.this, "ebpay_starting_failed"));
                GlobalUtil.safeShowDialog(BaseActivity.this, 174);
                break;

            // base general end
            default:
                break;
            }
        }
    }
}
