// Stand-in for the payment maker's payment-event statistics (com.iapppay.SessionStore), whose
// server can't be had: it records each pay request and pay success it is given, in memory and in
// the log.
package com.iapppay;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SessionStore {

    private static final List<String> events = new ArrayList<String>();

    public static void onPayRequest(String uid, long timestamp, String appId, int chargePoint,
            int quantity, int finalPrice, String prodInfo, int feeType, String channel,
            String orderId) {
        record("payrequest", uid, timestamp, appId, chargePoint, quantity, finalPrice, prodInfo,
                feeType, channel, orderId);
    }

    public static void onPaySuccess(String uid, long timestamp, String appId, int chargePoint,
            int quantity, int finalPrice, String prodInfo, int feeType, String channel,
            String orderId) {
        record("paysuccess", uid, timestamp, appId, chargePoint, quantity, finalPrice, prodInfo,
                feeType, channel, orderId);
    }

    /** What was recorded so far, oldest first. */
    public static synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    private static synchronized void record(String type, String uid, long timestamp, String appId,
            int chargePoint, int quantity, int finalPrice, String prodInfo, int feeType,
            String channel, String orderId) {
        String event = type + " uid=" + uid + " time=" + timestamp + " app=" + appId
                + " chargepoint=" + chargePoint + " quantity=" + quantity + " price=" + finalPrice
                + " prod=" + prodInfo + " feetype=" + feeType + " channel=" + channel
                + " order=" + orderId;
        events.add(event);
        Log.i("iapppay", event);
    }
}
