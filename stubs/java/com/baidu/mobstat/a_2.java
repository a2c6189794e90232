// Stand-in for the mobile statistics SDK (com.baidu.mobstat) whose server can't be had: it records
// the events and page starts and ends it is given, in memory and in the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private static final String TAG = "mobstat";
    private static final List<String> events = new ArrayList<String>();

    /** An event with its label. */
    public static void c(Context context, String eventId, String label) {
        record("event " + eventId + " " + label);
    }

    /** A page (the activity) comes to the front. */
    public static void l(Context context) {
        record("page start " + context.getClass().getName());
    }

    /** The page goes to the back. */
    public static void m(Context context) {
        record("page end " + context.getClass().getName());
    }

    /** What was recorded so far, oldest first. */
    public static synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    private static synchronized void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
