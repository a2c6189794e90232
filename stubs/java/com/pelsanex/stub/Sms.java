/*
 * Stand-in for the phone network's SMS, for the stand-ins that send a code by SMS (the wallet
 * server's, the passport SDK's). No SMS can be sent here: each is printed in the run's output,
 * "SMS to <phone>: <text>", and the last one is kept for the example's runner to type.
 */
package com.pelsanex.stub;

public final class Sms {

    private static String sLast;

    private Sms() {
    }

    public static synchronized void send(String phone, String text) {
        System.out.println("SMS to " + phone + ": " + text);
        sLast = text;
    }

    /** The text of the last SMS sent, or null. */
    public static synchronized String last() {
        return sLast;
    }
}
