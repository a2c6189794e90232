package com.pelsanex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belmeza.pigotd.Host;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.stub.server.Gateway;

import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the game's start initialises the SDK against the entry and open-game stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppInitTest {

    @Test
    public void initKeepsTheServersAcidNoticeAndServiceTextWithNoUpdateWhenVersionsMatch() throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("acid", 0)) {
            out.write("123".getBytes()); // an earlier run's ACID, which the server's replaces
        }
        Activity game = Host.startGame();

        assertEquals("999", AppInitManager.getInstance().getAcid(game));
        assertTrue(AppInitManager.getInstance().afficheInfo.startsWith("Pigo 塔防新版本上线"));
        assertEquals("客服电话：400-000-0001（9:00-21:00）", MyApplication.getInstance().mServiceInfo);
        assertFalse(Host.texts().contains("版本更新提示"));
    }

    @Test
    public void aNewerForcedVersionShowsTheUpdateDialog() {
        Activity game = Host.startGame();
        Gateway.setAppVersion("10001", "2.0", 1);

        SDKApi.init(game, SDKApi.PORTRAIT, "10001");
        Host.settle();

        String shown = Host.texts().toString();
        assertTrue(shown, shown.contains("当前版本过低，需更新后才能继续使用！"));
        assertTrue(shown, Host.texts().containsAll(Arrays.asList("版本更新提示", "立即更新", "取消")));
    }
}
