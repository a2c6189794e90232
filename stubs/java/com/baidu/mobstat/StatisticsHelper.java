// Stand-in for the statistics SDK's event helper (com.baidu.mobstat): both calls record the event
// through a_2, the same in-memory and logged record.
package com.baidu.mobstat;

import android.content.Context;

public class StatisticsHelper {

    public static void onEvent(Context context, String eventId, String label) {
        a_2.c(context, eventId, label);
    }

    public static void recordEvent(Context context, String eventId, String label) {
        a_2.c(context, eventId, label);
    }
}
