package com.pelsanex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.belmeza.pigotd.Host;
import com.pelsanex.mpay.ifmgr.SDKApi;
import com.pelsanex.stub.server.StatsServer;

import java.io.OutputStream;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device, software, app-use, transaction and event reports reach the statistics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** The first record of this msgtype (and app-use type, if given) that the stand-in holds. */
    private static JSONObject record(int msgtype, String type) throws Exception {
        for (StatsServer.Record record : StatsServer.records()) {
            JSONObject json = new JSONObject(record.json);
            if (record.msgtype() == msgtype && (type == null || type.equals(json.optString("type")))) {
                return json;
            }
        }
        throw new AssertionError("no record " + msgtype + "/" + type + " in " + StatsServer.records());
    }

    @Test
    public void startAndExitSendAppUseRecordsWithTheAppIdAndOneUseSequence() throws Exception {
        Activity game = Host.startGame();
        SDKApi.appExit(game, "10001");
        Host.settle();

        JSONObject start = record(2, StatisticsReporter.TYPE_START);
        JSONObject end = record(2, StatisticsReporter.TYPE_END);
        assertEquals("10001", start.getString("waresid"));
        assertEquals("10001", end.getString("waresid"));
        assertEquals(start.getString("appuseseq"), end.getString("appuseseq"));
    }

    @Test
    public void anEventOfAPaymentArrivesWithItsInfoTextAndTheTransactionWithTheUseSequence() throws Exception {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        Host.startGame();
        Host.tap("支付");
        Host.type("帐号名", "player1");
        Host.tap("确定");
        SDKApi.closeHub();
        Host.settle();

        JSONArray events = record(4, null).getJSONArray("eventlist");
        String info = null;
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getInt("eventid") == 1101) {
                info = events.getJSONObject(i).getString("eventinfo");
            }
        }
        assertEquals("2g_mobile", info);
        assertEquals(record(2, StatisticsReporter.TYPE_START).getString("appuseseq"),
                record(3, null).getString("appuseseq"));
    }

    @Test
    public void theWeeklySoftwareReportLeavesOutTheSystemAppsOnceSent() throws Exception {
        Activity game = Host.startGame();
        assertEquals(0, record(1, null).getInt("datatype"));
        try (OutputStream out = game.openFileOutput("terminal_soft_flag", 0)) {
            out.write(Base64.getEncoder().encodeToString("2000-01-01 00:00:00".getBytes()).getBytes());
        }
        StatsServer.reset();

        SDKApi.init(game, SDKApi.PORTRAIT, "10001");
        Host.settle();

        assertEquals(1, record(1, null).getInt("datatype"));
    }
}
