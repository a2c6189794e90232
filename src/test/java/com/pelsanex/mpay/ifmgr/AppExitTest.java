package com.pelsanex.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belmeza.pigotd.Host;
import com.pelsanex.stub.server.StatsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's exit sends the end report and closes an open hub. */
@RunWith(RobolectricTestRunner.class)
public class AppExitTest {

    @Test
    public void appExitWithAPaymentOpenSendsTheEndReportAndClosesTheHubWith1003() throws Exception {
        Activity game = Host.startGame();
        Host.tap("支付");
        Host.type("帐号名", "player1");
        Host.tap("确定");
        assertTrue(Host.topActivity() instanceof PayManagerActivity);

        SDKApi.appExit(game, "10001");
        Host.settle();

        assertEquals(game, Host.topActivity());
        assertTrue(Host.texts().toString(), Host.texts().toString().contains("支付结果: 1003"));
        boolean ended = false;
        for (StatsServer.Record record : StatsServer.records("stats.example")) {
            ended |= record.msgtype() == 2 && "3".equals(new JSONObject(record.json).getString("type"));
        }
        assertTrue(StatsServer.records().toString(), ended);
    }
}
