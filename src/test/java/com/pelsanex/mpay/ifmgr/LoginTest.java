package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belmeza.pigotd.Host;
import com.pelsanex.init.AppInitManager;
import com.pelsanex.openid.baidu.AccessTokenManager;
import com.pelsanex.openid.baidu.TokenInfo;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.stub.server.StatsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The game's login (SDKApi.loginUIEx) through the OAuth sign-in and the welcome dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final List<String> mResults = new ArrayList<String>();

    private void login(Activity game, boolean loginOnly) {
        SDKApi.loginUIEx(game, "10001", "7c1e94a05b3d28f6e0a9c4d1", "1700000000",
                new ILoginCallbackEx() {
                    public void onCallBack(int rtnCode, String uid, String userName,
                            String sessionId, String payToken) {
                        mResults.add(rtnCode + "|" + uid + "|" + userName + "|" + payToken + "|"
                                + !sessionId.isEmpty());
                    }
                }, loginOnly, false);
        Host.settle();
    }

    @Test
    public void aNameSignsInAndEnterGivesTheGameThatUserOnce() {
        Activity game = Host.startGame();
        login(game, false);
        Host.type("帐号名", "alice");
        Host.tap("确定");
        assertTrue(Host.texts().contains("您好，alice欢迎回来！"));
        assertTrue(Host.texts().contains("最新公告：\n" + AppInitManager.getInstance().afficheInfo));
        assertTrue(mResults.isEmpty());

        Host.tap("进入应用");
        TokenInfo stored = new AccessTokenManager().getTokenInfo(game);
        MyApplication app = MyApplication.getInstance();
        assertEquals("alice", stored.uname);
        assertEquals(String.valueOf(stored.uid), app.mUID);
        assertEquals("alice", app.mUserName);
        assertEquals(stored.accessToken, app.mAccessToken);
        assertEquals("[" + ILoginCallbackEx.RETCODE_SUCCESS + "|" + stored.uid + "|alice|"
                + stored.accessToken + "|true]", mResults.toString());
        boolean reported = false;
        for (StatsServer.Record record : StatsServer.records("stats.example")) {
            reported |= record.json.contains("\"type\":\"2\"")
                    && record.json.contains("\"appuserid\":\"" + stored.uid + "\"");
        }
        assertTrue(reported);
    }

    @Test
    public void cancelGivesTheCancelCodeOnceAndASecondCallWhileOneRunsIsIgnored() {
        Activity game = Host.startGame();
        login(game, false);
        login(game, false);
        Host.tap("取消");
        assertFalse(Host.texts().contains("帐号名"));
        assertEquals("[" + ILoginCallbackEx.RETCODE_CANCEL + "|||" + "|false]", mResults.toString());

        // A later call works again; login-only hands the user over without the welcome dialog.
        mResults.clear();
        login(game, true);
        Host.type("帐号名", "bob");
        Host.tap("确定");
        assertEquals(1, mResults.size());
        assertTrue(mResults.get(0).startsWith(ILoginCallbackEx.RETCODE_SUCCESS + "|"));
        assertTrue(mResults.get(0).contains("|bob|"));
    }

    @Test
    public void aStoredAccountIsGreetedBackCancelsAndOtherwiseItSignsIn() {
        Activity game = Host.startGame();
        login(game, true);
        Host.type("帐号名", "alice");
        Host.tap("确定");
        mResults.clear();

        login(game, false);
        assertTrue(Host.texts().contains("欢迎alice"));
        Host.back();
        assertEquals("[" + ILoginCallbackEx.RETCODE_CANCEL + "|||" + "|false]", mResults.toString());

        mResults.clear();
        login(game, false);
        Host.pass(2000);
        Host.tap("进入应用");
        TokenInfo stored = new AccessTokenManager().getTokenInfo(game);
        assertEquals("[" + ILoginCallbackEx.RETCODE_SUCCESS + "|" + stored.uid + "|alice|"
                + stored.accessToken + "|false]", mResults.toString());
    }
}
