package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.ui.game.PayResultActivity;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.view.ProgressDialog;

/**
 * Base of the wallet's login screens and of the direct-pay screens that EbpayRemotePayer starts.
 * It keeps the shared dialogs, toasts, screen starts and the exit broadcast of the game screens,
 * and adds what this flow needs: the calling pid the result goes back to, the pay screens by
 * index, and a handler for the messages of the agents.
 */
@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends com.baidu.android.pay.ui.game.BaseActivity {

    /**
     * The pay screens by the index the agents send (message 2 and 5, arg1); 5 is not used.
     */
    private static final Class<?>[] PAY_CLASSES = {
            BlankPayActivity.class, SurplusPayActivity.class, BondCardPayActivity.class,
            BindFastFirstAcitvity.class, BindFastSecondAcitvity.class, null,
            NoCardPayActivity.class, FillSecurePWD.class, PayResultActivity.class };

    /**
     * The pid of the process whose EbpayRemotePayer.pay call waits for this payment, or 0.
     */
    public int getCallingPid() {
        return getIntent().getIntExtra("key_calling_pid", 0);
    }

    public Class<?> getPayClass(int screen) {
        return PAY_CLASSES[screen];
    }

    /**
     * Binds the title's back button; subclasses find their views after calling this.
     */
    protected void setupViews() {
        baseInitViewAndEvent();
    }

    /**
     * Dialog 221 is the login screens' progress dialog; the others are the shared ones.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 221) {
            return new ProgressDialog(this);
        }
        return super.onCreateDialog(id);
    }

    /**
     * Carries out the messages of the agents: 0 shows dialog arg1 (obj, when given, is its
     * message), 2 starts pay screen arg1 with the Bundle obj, 3 dismisses dialog arg1, 5 starts pay
     * screen arg1 with the Bundle obj for request code arg2, 128 shows the data error obj and lets
     * the user leave, 130 tells that the pay type is not supported (the agent has already ended the
     * payment). Other messages go to the game screens' handler.
     */
    public class BaseHandler extends com.baidu.android.pay.ui.game.BaseActivity.BaseHandler {

        protected BaseHandler() {
            BaseActivity.this.super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                    mDialogMsg = (String) msg.obj;
                }
                GlobalUtil.safeShowDialog(BaseActivity.this, msg.arg1);
                break;
            case 2:
                startActivityWithExtras((Bundle) msg.obj, getPayClass(msg.arg1));
                break;
            case 3:
                GlobalUtil.safeDismissDialog(BaseActivity.this, msg.arg1);
                break;
            case 5:
                startActivityForResultWithExtras((Bundle) msg.obj, getPayClass(msg.arg1), msg.arg2);
                break;
            case 128:
                mDialogMsg = msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)
                        ? (String) msg.obj : getString(Res.string(BaseActivity.this, "ebpay_resolve_error"));
                GlobalUtil.safeShowDialog(BaseActivity.this, 7);
                break;
            case 130:
                Toast.makeText(BaseActivity.this, Res.string(BaseActivity.this, "ebpay_not_support"),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }
}
