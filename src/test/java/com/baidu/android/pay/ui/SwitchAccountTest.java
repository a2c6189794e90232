package com.baidu.android.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.android.pay.res.Res;
import com.belmeza.pigotd.Host;
import com.pelsanex.mpay.ifmgr.ILoginCallbackEx;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.stub.Sms;
import com.pelsanex.stub.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The welcome dialog's "switch user" opens the wallet's login screens, and the account
 * signed in there reaches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

    private final List<String> mResults = new ArrayList<String>();

    /** Signs in as alice from the game and taps the welcome dialog's switch. */
    private void switchUser() {
        SDKApi.loginUIEx(Host.startGame(), "10001", "7c1e94a05b3d28f6e0a9c4d1", "1700000000",
                new ILoginCallbackEx() {
                    public void onCallBack(int rtnCode, String uid, String userName,
                            String sessionId, String payToken) {
                        mResults.add(rtnCode + "|" + uid + "|" + userName + "|" + payToken);
                    }
                }, false, false);
        Host.settle();
        Host.type("帐号名", "alice");
        Host.tap("确定");
        Host.tap("切换用户");
        assertTrue(Host.topActivity() instanceof SampleLoginActivity);
    }

    private static String string(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getString(Res.string(context, name));
    }

    @Test
    public void aRegisteredAccountSignsInWithItsPasswordAndTheGameGetsIt() {
        switchUser();
        Host.tap("用户名注册");
        Host.type("用户名", "pigo_fan@pigo.cn");
        Host.type("密码", "secret7");
        Host.tap("注册");
        assertTrue(Host.texts().contains("您好，pigo_fan@pigo.cn欢迎回来！"));
        // The wallet login carries the game's timestamp and the sign loginUIEx made of it.
        WalletServer.Request login = WalletServer.requests().get(0);
        assertEquals("/android/0/login_ab/0", login.path);
        assertEquals("1700000000", login.params.get("timestamp"));
        assertEquals("23f10028da8157cc230ca6f849bbcd67", login.params.get("sign"));

        Host.tap("切换用户");
        assertTrue(Host.texts().contains("pigo_fan@pigo.cn"));
        Host.type("密码", "wrong12");
        Host.tap("登录");
        assertTrue(Host.topActivity() instanceof SampleLoginActivity);
        assertEquals(string("sapi_password_wrong"), ShadowToast.getTextOfLatestToast());

        Host.type("密码", "secret7");
        Host.tap("登录");
        Host.tap("进入应用");
        MyApplication app = MyApplication.getInstance();
        assertEquals("[" + ILoginCallbackEx.RETCODE_SUCCESS + "|" + app.mUID + "|pigo_fan@pigo.cn|"
                + app.mAccessToken + "]", mResults.toString());
    }

    @Test
    public void smsLoginRefusesABadCodeAndSignsInWithTheSentOne() {
        switchUser();
        Host.tap("短信登录");
        Host.type("手机号", "13800138000");
        Host.tap(string("ebpay_get_sms_code"));
        String code = Sms.last();

        Host.type("短信验证码", "12345");
        Host.tap("登录");
        assertTrue(Host.topActivity() instanceof DynamicLoginActivity);
        assertEquals(string("sapi_verify_null"), ShadowToast.getTextOfLatestToast());

        Host.type("短信验证码", code);
        Host.tap("登录");
        assertTrue(Host.texts().contains("您好，13800138000欢迎回来！"));
    }
}
