package com.pelsanex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.belmeza.pigotd.Host;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.plat.MyApplication;
import com.pelsanex.stub.server.Gateway;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/** The game's start initialises the SDK against the entry and open-game stand-ins. */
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
        assertEquals("400-000-0001", MyApplication.getInstance().mServiceInfo);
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

    @Test
    public void updateNowOnAnOptionalUpdateDownloadsThePackageAndOpensTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's SD card is in
        Activity game = Host.startGame();
        Gateway.setAppVersion("10001", "2.0", 0);
        SDKApi.init(game, SDKApi.PORTRAIT, "10001");
        Host.settle();
        Host.tap("立即更新");
        Host.pass(1000);

        File apk = new File(Environment.getExternalStorageDirectory(), "download/" + game.getPackageName() + ".apk");
        assertEquals("placeholder update package 10001.apk\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        Intent install = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(Host.texts().contains("版本更新提示"));
    }
}
