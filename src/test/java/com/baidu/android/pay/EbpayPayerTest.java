package com.baidu.android.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.android.pay.res.Res;
import com.belmeza.pigotd.Host;
import com.pelsanex.stub.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the example game's wallet payment through EbpayPayer, paid from the balance. */
@RunWith(RobolectricTestRunner.class)
public class EbpayPayerTest {

    private static final String PAY_PAGE = "/_u/cashdesk/android_pay";

    /** A finger's tap at this point of the top window. */
    private static void touch(float x, float y) {
        View root = Host.topWindow();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }

    private static View view(String idName) {
        return Host.topActivity().findViewById(Res.id(Host.topActivity(), idName));
    }

    /** Taps the password field, then each key of the secure keyboard with these labels. */
    private static void typePassword(String fieldId, String... labels) {
        int[] at = new int[2];
        View field = view(fieldId);
        field.getLocationInWindow(at);
        touch(at[0] + field.getWidth() / 2f, at[1] + field.getHeight() / 2f);
        KeyboardView board = (KeyboardView) view("keyboardview");
        board.getLocationInWindow(at);
        for (String label : labels) {
            Keyboard.Key found = null;
            for (Keyboard.Key key : board.getKeyboard().getKeys()) {
                if (label.equals(String.valueOf(key.label))) {
                    found = key;
                }
            }
            touch(at[0] + found.x + found.width / 2f, at[1] + found.y + found.height / 2f);
        }
    }

    private static boolean payRequested() {
        for (WalletServer.Request request : WalletServer.requests()) {
            if (request.path.equals(PAY_PAGE)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void balancePaymentTakesTheNewPayPasswordAndTheCallerHearsUnpaid() {
        Host.startGame();
        // The wallet shows the account's balance only while it answers paid.
        WalletServer.setPaid(true);
        WalletServer.setRepaired(false);
        Host.tap("钱包支付");
        Host.tap("用户名注册");
        Host.type("用户名", "walletpayer");
        Host.type("密码", "24681357");
        Host.tap("注册");
        Host.tap("余额支付");
        Host.tap("设置支付密码");
        typePassword("pass", "123", "2", "4", "6", "8", "0", "1", "收起");
        Host.type("真实姓名", "张三");
        Host.type("安全问题的答案", "abc");
        Host.tap("确定");

        typePassword("et_pay_pass", "123", "2", "4", "6", "8", "0", "收起");
        Host.tap("确认支付");
        assertFalse("a 5-character password is refused by the screen", payRequested());

        typePassword("et_pay_pass", "123", "1", "收起");
        WalletServer.setPaid(false);
        Host.tap("确认支付");
        assertTrue(payRequested());
        // "Retry", not "get a new code": the stand-in took the password and refused the balance.
        assertTrue(Host.texts().toString(), Host.texts().contains("重试"));

        // Cancel, then back through the chooser to the payment's first screen, which gives it up.
        Host.tap("取消");
        Host.back();
        Host.back();
        Host.back();
        Host.tap("确定");
        assertTrue(Host.texts().toString(), Host.texts().toString()
                .contains("未成功: statecode={3};order_no={};notify={}"));
    }
}
