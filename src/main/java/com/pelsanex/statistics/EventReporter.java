/*
 * Records events in a private SharedPreferences file and uploads them as one gzip-compressed JSON
 * batch over HTTP. addEvent stores each event under the current millisecond time with the value
 * id_info; uploadEvents reads every stored entry back on a new thread, builds an EventInfo and
 * posts it. Every post attempt raises the send counter, and a 200 response also clears the queued
 * events. refreshSendPermission loads that counter and compares it with a configured limit and
 * switch; the static enabled flag it sets gates recording, uploading and counting, and until it
 * runs the counter in memory starts from 0.
 */
package com.pelsanex.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

	// 事件信息上传URL
	private static final String URL = "http://event-data.example:5182/useractive";
	/**
	 * Name of the preferences file holding both queued events and the send counter; uploadEvents
	 * treats every key except the counter as an event.
	 */
	private static final String EVENT_FLAG_PREF_NAME = "event_flag_35";

	// 事件次数上传总开关，true，上传，false，不上传
	private static boolean enabled = true;
	// 事件次数上传次数计数器
	private static int sendTimes = 0;
	// 事件上传次数上限，达到后不再上传
	private static String MAX_SEND_TIMES_KEY = "max_event_send_times";
	/**
	 * Event keys are digit strings from addEvent, so skipping keys that start with this name keeps
	 * the counter out of the batch.
	 */
	private static String SEND_TIMES_KEY = "event_send_times";
	private static String SWITCH_KEY = "event_info_switch";

	private static EventReporter instance = null;

	private String waresid;
	private String transseq;

	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Opens the preferences file once and keeps one editor, which addEvent, onUploadSuccess and
	 * the upload thread all commit through.
	 */
	private EventReporter(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(EVENT_FLAG_PREF_NAME,
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * 根据配置信息，更新事件统计发送与否标识
	 * 	若发送次数到上限，或者事件统计被关闭，则不再发送数据
	 * @param context
	 */
	public static void refreshSendPermission(Context context){
		// Reset to true first, so each call reevaluates from current settings instead of keeping
		// an earlier false.
		enabled = true;
		PrefsHelper helper = new PrefsHelper(context);
		// 开关
		String switchFlag = helper.getString(SWITCH_KEY, "true");
		if("true".equalsIgnoreCase(switchFlag)){
			// 最多发送 次数
			String maxSendTimesString = helper.getString(MAX_SEND_TIMES_KEY, "5");
			// The limit defaults to 5; a non-numeric stored value makes parseInt throw
			// NumberFormatException out of this method.
			int maxSendtimes = Integer.parseInt(maxSendTimesString);
			// 当前已发送
			SharedPreferences pref = context
					.getSharedPreferences(EVENT_FLAG_PREF_NAME, Context.MODE_PRIVATE);	
			String currentTiemsString = pref.getString(SEND_TIMES_KEY, "0");
			// Loads the persisted count into the static field that later increments continue from.
			// Example: a limit of 5 and a stored count of 5 give 5 <= 5, so enabled becomes false.
			sendTimes = Integer.parseInt(currentTiemsString);
			if(maxSendtimes<=sendTimes){
				enabled = false;
			}
		}else{
			enabled = false;
		}
	}

	private EventReporter() {

	}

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
	 * Runs the network call on the caller's thread and returns true only for HTTP status 200; any
	 * other status, and any exception from compression or the request, yields false after logging.
	 */
	public boolean postEventInfo(JSONObject param) {
		boolean flag = false;
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(URL);
			
			String jsonString = param.toString();
			Logger.e("EVENTINFO: "+jsonString);
			// The body is compressed here, matching the gzip Content-Encoding header added below.
			byte[] bytes = ToolUtils.gzipCompress(jsonString);
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bytes);
			
			byteArrayEntity.setContentEncoding("UTF-8");
			httpPost.setEntity(byteArrayEntity);
			httpPost.addHeader("Content-Encoding", "gzip");
			httpPost.addHeader("Content-Type", "application/x-gzip");
			
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status == 200) {
				Logger.e("EVENTINFO:  success");
				flag = true;
			}else{
				Logger.e("EVENTINFO: fail status: "+status);
			}
		} catch (Exception e) {
			Logger.e(e.toString());
		}

		return flag;
	}

	/**
	 * 获取事件统计实例
	 * @param context
	 * @return
	 */
	public static synchronized EventReporter getInstance(Context context) {
		if (instance == null) {
			instance = new EventReporter(context);
		}
		return instance;
	}
	
	/**
	 * Replaces only the context used for getDeviceKey in uploadEvents; prefs and editor stay bound
	 * to the constructor's context.
	 */
	public void setActivity(Activity context){
		this.context = context;
	}
	
	/**
	 * 上传事件信息
	 */
	public void uploadEvents() {
		// 开关关闭，不上传数据
		if(!enabled){
			return;
		}
		
		new Thread(){
			public void run() {
				EventInfo eventInfo = new EventInfo();
				eventInfo.msgtype = BaseInfo.MSGTYPE_EVENT;
				eventInfo.terminalid = ToolUtils.getDeviceKey(context);
				eventInfo.transseq = getTransseq();
				eventInfo.waresid = getWaresid();
				// EventSchema (eventtime:eventid_eventinfo)
				ArrayList<EventSchema> groupSchemas = new ArrayList<EventSchema>();
				//保存所有的EventLog
				
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>)prefs.getAll();
				Set<String> keys = map.keySet();
				for (String dateLongkey : keys) {
					// 跳过发送次数记录
					if(dateLongkey.startsWith(SEND_TIMES_KEY)){
						continue;
					}
					EventSchema eventSchema = new EventSchema();
					// The key is the millisecond timestamp written by addEvent, sent as the
					// event's optime.
					eventSchema.optime = dateLongkey;
					// A non-numeric id throws and ends the thread.
					String[] array = map.get(dateLongkey).split("_", 2);
					String eventIDStr = array[0];
					eventSchema.eventId = Integer.parseInt(eventIDStr);
					// Values written by addEvent always contain an underscore, so this branch
					// holds for them; 3_ gives an empty info.
					if(array.length==2){
						String eventInfoStr = array[1];
						eventSchema.eventInfo = eventInfoStr;
					}
					// Each stored entry is one occurrence, so entries are not merged and count is
					// always 1.
					eventSchema.count =  1;
					groupSchemas.add(eventSchema);
				}
				
				eventInfo.eventnum = groupSchemas.size();
				eventInfo.eventlist = groupSchemas;
				// Nothing is posted when the preferences held only the counter.
				if (eventInfo.eventnum > 0 && !eventInfo.eventlist.isEmpty()) {
					try {
						if (postEventInfo(eventInfo.getJSONObject())) {
							onUploadSuccess();
						} else {
							// 若总开关为开，则增加发送次数
							if(enabled){
								sendTimes++;
								// Stored as a string because refreshSendPermission reads it back
								// with getString and parseInt.
								editor.putString(SEND_TIMES_KEY,sendTimes+"");
								editor.commit();
							}
						}
					} catch (JSONException e) {
						Logger.e(e.toString());
					}
				}
			}
		}.start();
	}

	
	/**
	 * clear also removes the counter key, so the counter is incremented and written back after the
	 * clear commit; reversing the two steps would erase the new count.
	 */
	private void onUploadSuccess() {
		if(enabled){
			editor.clear();
			editor.commit();
			// 重新记录发送次数
			sendTimes++;
			editor.putString(SEND_TIMES_KEY,sendTimes+"");
			editor.commit();
		}
	}

	/**
	 * 添加事件点
	 * 
	 * @param EventID
	 *            事件ID
	 * @param EventInfo
	 *            与eventID对应的某些参数
	 */
	public void addEvent(int EventID, String EventInfo) {
		if(enabled){
			// Two events in the same millisecond share a key, so the later one replaces the
			// earlier. Example: id 3 with info x is stored as 3_x; addEventId stores 3_ with an
			// empty info.
			editor.putString(new Date().getTime()+"", EventID+"_"+EventInfo);
			editor.commit(); 
		}
	}

	public void addEventId(int EventID) {
		addEvent(EventID, "");
	}
}
