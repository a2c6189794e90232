package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belmeza.pigotd.Host;
import com.pelsanex.openid.baidu.AccessTokenManager;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The game's user centre (SDKApi.userCenter): token check, logout, closing. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private final List<String> mOutcomes = new ArrayList<String>();

    private void userCenter(Activity game) {
        SDKApi.userCenter(game, new UserCenterManager.OnLogoutLinstener() {
            public void noLoginState() {
                mOutcomes.add("noLoginState");
            }

            public void logoutSuc() {
                mOutcomes.add("logoutSuc");
            }

            public void logoutFail() {
                mOutcomes.add("logoutFail");
            }

            public void logoutCancle() {
                mOutcomes.add("logoutCancle");
            }
        });
        Host.settle();
    }

    @Test
    public void loggedInLogoutRevokesTheTokenClosesTheHubAndTellsLogoutSucOnce() {
        Activity game = Host.startGame();
        Host.tap("支付");
        Host.type("帐号名", "player1");
        Host.tap("确定");
        userCenter(game);
        assertTrue(Host.texts().contains("player1"));
        SDKApi.closeUserCenter();
        Host.settle();
        assertEquals("[logoutCancle]", mOutcomes.toString());

        mOutcomes.clear();
        userCenter(game);
        Host.tap("退出登录");
        Host.tap("确定");
        assertEquals("[logoutSuc]", mOutcomes.toString());
        assertEquals(game, Host.topActivity());
        assertNull(new AccessTokenManager().getTokenInfo(game));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("logout_success", broadcasts.get(broadcasts.size() - 1).getAction());

        // The revoked token is signed out now.
        mOutcomes.clear();
        userCenter(game);
        assertEquals("[noLoginState]", mOutcomes.toString());
    }

    @Test
    public void notLoggedInToastsClearsTheStoredAccountAndTellsNoLoginStateOnce() {
        Activity game = Host.startGame();
        ToolUtils.writeAccountToCache("{\"access_token\":\"expired\",\"uname\":\"old\",\"uid\":7}", game);
        userCenter(game);
        assertEquals("[noLoginState]", mOutcomes.toString());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(new AccessTokenManager().getTokenInfo(game));
    }
}
