/*
 * Represents one recorded statistics event and turns it into the JSON object sent to the server.
 * The caller fills the public fields directly and then calls getJSONObject. optime holds epoch
 * milliseconds as text, and formatOpTime turns it into a "yyyy-MM-dd HH:mm:ss" string. optime and
 * eventInfo are left out of the JSON when null.
 */
package com.pelsanex.statistics;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

public class EventSchema {
    // Event ids reported to the statistics server
    public static final int EVENT_1101 = 1101;
    public static final int EVENT_1104 = 1104;
    public static final int EVENT_1201 = 1201;
    public static final int EVENT_1204 = 1204;
    public static final int EVENT_1205 = 1205;
    public static final int EVENT_1207 = 1207;
    public static final int EVENT_1301 = 1301;
    public static final int EVENT_1302 = 1302;
    public static final int EVENT_1401 = 1401;
    public static final int EVENT_1404 = 1404;
    public static final int EVENT_2301 = 2301;
    public static final int EVENT_2302 = 2302;
    public static final int EVENT_1801 = 1801;
    public static final int EVENT_1901 = 1901;
    public static final int EVENT_2101 = 2101;
    /**
     * Has the same value as EVENT_2101, so the two cannot both be case labels in one switch, and a
     * stored 2101 cannot be traced back to one name.
     */
    public static final int EVENT_2101_ALT = 2101;
    public static final int EVENT_2102 = 2102;
    public static final int EVENT_2401 = 2401;
    public static final int EVENT_2402 = 2402;
    public static final int EVENT_2403 = 2403;
    public static final int EVENT_2501 = 2501;
    public static final int EVENT_2502 = 2502;
    public static final int EVENT_2503 = 2503;
    public static final int EVENT_2504 = 2504;
    public static final int EVENT_2505 = 2505;
    public static final int EVENT_2601 = 2601;
    public static final int EVENT_2602 = 2602;
    public static final int EVENT_2603 = 2603;
    public static final int EVENT_2604 = 2604;
    public static final int EVENT_2605 = 2605;
     /**
      * Values 2606 to 2619 come in pairs: each even _EVENT value is followed by the next odd value
      * for its SUUESS partner.
      */
     public static final int USER_ONEKEY_REG_EVENT = 2606;
     public static final int USER_ONEKEY_REG_SUUESS = 2607;
     public static final int USER_NORMAL_REG__EVENT = 2608;
     public static final int USER_NORMAL_REG_SUUESS = 2609;
     public static final int USER_QQ_LOGIN__EVENT = 2610;
     public static final int USER_QQ_LOGIN__SUUESS = 2611;
     public static final int USER_SINA_LOGIN__EVENT = 2612;
     public static final int USER_SINA_LOGIN__SUUESS = 2613;
     public static final int USER_DUOKU_LOGIN__EVENT = 2614;
     public static final int USER_DUOKU_LOGIN__SUUESS = 2615;
     public static final int USER_SMS_LOGIN__EVENT = 2616;
     public static final int USER_SMS_LOGIN__SUUESS = 2617;
     public static final int USER_NOR_LOGIN__EVENT = 2618;
     public static final int USER_NOR_LOGIN__SUUESS = 2619;
    public int eventId;
    public int count;
    public String optime;
    public String eventInfo = null;

    /**
     * Package-private, so only code in this package can create instances, for example
     * EventStatistics when it rebuilds stored events.
     */
    EventSchema() {
    }

    /**
     * Always writes "eventid" and "count". "optime" is written only when set, and holds the
     * formatted date rather than the raw milliseconds.
     */
    JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eventid", this.eventId);
        json.put("count", this.count);
        if (this.optime != null) {
            json.put("optime", this.formatOpTime());
        }
        if (this.eventInfo != null) {
            json.put("eventinfo", this.eventInfo);
        }
        return json;
    }

    /**
     * Parses optime as milliseconds since the epoch and formats it in the device's default time
     * zone. For example, "0" gives "1970-01-01 00:00:00" under UTC. If parsing fails, the error is
     * logged and "" is returned, so the JSON still gets an empty "optime" key.
     */
    private String formatOpTime() {
        String ret = "";
        try {
            Long l = Long.parseLong(this.optime);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ret = format.format(new Date(l.longValue()));
            return ret;
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return ret;
    }

}
