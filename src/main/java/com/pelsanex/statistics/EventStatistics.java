/*
 * Queues statistics events in a private SharedPreferences file and uploads them together as one
 * gzip-compressed JSON report. addEvent stores each event under the current time in milliseconds,
 * with the value "<eventId>_<info>". reportEvents reads every stored entry on a new thread, except
 * the send counter, and rebuilds it as an EventSchema. It wraps them in an EventInfo, which also
 * carries the device key, transseq and waresid, and posts the result. Only an HTTP 200 response
 * leads to clearEvents, which wipes the file and writes the incremented send counter. One shared
 * instance from getInstance owns the preferences and a single Editor.
 */
package com.pelsanex.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

public class EventStatistics {
    private Context context;
    private String waresid;
    private String transseq;
    private SharedPreferences prefs;
    /**
     * Name of the preferences file. Every key in it other than SEND_TIMES_KEY is read back as a
     * queued event.
     */
    private static final String PREF_NAME_FLAG = "event_flag_35";
    /**
     * One Editor is shared by addEvent and clearEvents. Each change is committed right away.
     */
    private Editor editor;

    private EventStatistics(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREF_NAME_FLAG, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Sets the flag to true, which is already its starting value. The context argument is not
     * used.
     */
    public static void enable(Context context) {
        enabled = true;
    }

    /**
     * Leaves prefs and editor null. getInstance uses the other constructor.
     */
    private EventStatistics() {
    }

    private static EventStatistics INSTANCE = null;
    private static boolean enabled = true;

    public String getWaresid() {
        return waresid;
    }

    public void setWaresid(String waresid) {
        this.waresid = waresid;
    }

    public String getTransseq() {
        return transseq;
    }

    public void setTransseq(String transseq) {
        this.transseq = transseq;
    }

    /**
     * Serializes the JSON, gzip-compresses it, and POSTs it with gzip headers. It returns true
     * only for status 200. Any exception, such as a network failure, is logged and gives false.
     * The call blocks on network I/O, which is why reportEvents runs it on its own thread.
     */
    public boolean upload(JSONObject json) {
        boolean success = false;
        try {
            HttpPost httpPost = new HttpPost(URL);
            String data = json.toString();
            Logger.e("EVENTINFO FOR EXAMPLEPAY: " + data);
            byte[] byteData = ToolUtils.gzipCompress(data);
            ByteArrayEntity requestEntity = new ByteArrayEntity(byteData);
            requestEntity.setContentEncoding("UTF-8");
            httpPost.setEntity(requestEntity);
            httpPost.addHeader("Content-Encoding", "gzip");
            httpPost.addHeader("Content-Type", "application/x-gzip");
            HttpResponse response = new DefaultHttpClient().execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                Logger.e("EVENTINFO:  success");
                success = true;
            } else {
                Logger.e("EVENTINFO: fail status: " + status);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return success;
    }

    /**
     * Synchronized lazy creation. The context from the first call is kept, and contexts passed in
     * later calls are ignored.
     */
    public synchronized static EventStatistics getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EventStatistics(context);
        }
        return INSTANCE;
    }

    /**
     * Replaces the context that reportEvents uses to read the device key.
     */
    public void setContext(Activity context) {
        this.context = context;
    }

    public void reportEvents() {
        if (enabled) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    EventInfo eventInfo = new EventInfo();
                    eventInfo.msgtype = BaseInfo.MSGTYPE_EVENT;
                    eventInfo.terminalid = ToolUtils.getDeviceKey(context);
                    eventInfo.transseq = getTransseq();
                    eventInfo.waresid = getWaresid();
                    ArrayList<EventSchema> group = new ArrayList<EventSchema>();
                    Map<String, ?> curMap = prefs.getAll();
                    Set<String> keys = curMap.keySet();
                    // Each stored key is the event time in milliseconds, its value "<eventId>_<info>"
                    for (String key : keys) {
                        // Skips the counter entry written by clearEvents, so it is not parsed as
                        // an event.
                        if (!key.startsWith(SEND_TIMES_KEY)) {
                            EventSchema eventSchema = new EventSchema();
                            eventSchema.optime = key;
                            // The split limit of 2 keeps any underscores in the info text. For
                            // example, "2101_a_b" gives id 2101 and info "a_b". A value from
                            // logEvent such as "1801_" gives info "", so "eventinfo" is still
                            // sent.
                            String[] str = ((String) curMap.get(key)).split("_", 2);
                            String eventid = str[0];
                            // A stored id that is not numeric throws NumberFormatException, which
                            // is not caught here, so the thread ends without uploading.
                            eventSchema.eventId = Integer.parseInt(eventid);
                            if (str.length == 2) {
                                String eventInfoContent = str[1];
                                eventSchema.eventInfo = eventInfoContent;
                            }
                            // Each stored entry stands for exactly one occurrence.
                            eventSchema.count = 1;
                            group.add(eventSchema);
                        }
                    }
                    eventInfo.eventnum = group.size();
                    eventInfo.eventlist = group;
                    // No request is made when nothing is stored.
                    if (eventInfo.eventnum > 0 && !eventInfo.eventlist.isEmpty()) {
                        try {
                            boolean uploaded = upload(eventInfo.getJSONObject());
                            if (uploaded) {
                                // Clearing removes every entry in the file, so it happens only
                                // after a 200 response. On failure the entries stay for the next
                                // call.
                                clearEvents();
                            }
                        } catch (JSONException e) {
                            Logger.e(e.toString());
                        }
                    }
                }

            };
            t.start();
        }
    }

    /**
     * editor.clear() also removes the counter key, so the counter is written again afterwards. The
     * static counter starts at 0 in each process, so after the second successful upload in a
     * process the stored value is "2".
     */
    private void clearEvents() {
        if (enabled) {
            editor.clear();
            editor.commit();
            eventSendTimes++;
            editor.putString(SEND_TIMES_KEY, "" + eventSendTimes);
            editor.commit();
        }
    }

    public void addEvent(int EventID, String EventInfo) {
        if (enabled) {
            // The key is the current time in milliseconds, so two events added in the same
            // millisecond share a key and the later one replaces the earlier. A null EventInfo is
            // stored as the text "null".
            editor.putString("" + new Date().getTime(), EventID + "_" + EventInfo);
            editor.commit();
        }
    }

    public void logEvent(int EventID) {
        // Stores the event with empty info, as "<id>_".
        addEvent(EventID, "");
    }

    private static int eventSendTimes = 0;

    private static String MAX_SEND_TIMES_KEY = "max_event_send_times";
    private static String SEND_TIMES_KEY = "event_send_times";
    private static String INFO_SWITCH_KEY = "event_info_switch";
    /**
     * Address that upload posts to.
     */
    private static final String URL = "http://data.paysdk.example:5182/useractive";
}
