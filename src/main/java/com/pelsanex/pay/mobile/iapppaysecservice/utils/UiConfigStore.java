/*
 * Manages per-channel UI configuration: a version string for each channel, a preference file of
 * key/value settings named after the channel, and files in app storage prefixed with the channel
 * name. The channel is read from MyApplication on every call, so a channel change redirects all
 * later reads and writes. String lookups through getString go to the ConfigParam table, not to the
 * preferences written by saveConfig.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.plat.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * manage ui config files
 */
public class UiConfigStore {

	private static UiConfigStore instance = null;
	private static final String VERSION_PREF_NAME = "uiconfigver";
	public final static String TITLE_KEY = "pay_title";
	public final static String TYPE7_KEY = "pay_type_7";
	public final static String TITLE_ICON_KEY = "pay_title_icon";
	
	private static Context mContext;

	/**
	 * The first call creates the instance and stores the application context in the static
	 * mContext, which every preference and file method below depends on.
	 */
	public static UiConfigStore getInstance() {
		if (null == instance) {
			instance = new UiConfigStore();
			mContext = MyApplication.getInstance().getContext();
		}
		return instance;
	}

	public String getCachedString(String key) {
		String txt = "";
		txt = getInstance().getString(key);
		// ConfigParam.getValue can return null when an entry had no "v", so null and empty both
		// become "".
		if (TextUtils.isEmpty(txt)) {
			txt = "";
		}
		return txt;
	}
	
	public String getResourceString(String name) {
		Context context = MyApplication.getInstance().getContext();
		return ResourceLoader.getInstance(context).getString(name);
	}

	public void saveChannelVersion(String chnVersion) {
		String channel = MyApplication.getInstance().getChannel();
		// Mode 0 is Context.MODE_PRIVATE; this file holds one version string per channel, keyed by
		// channel name.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(VERSION_PREF_NAME, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(channel, chnVersion);
		editor.commit();
	}
	
	public void clearChannelCache() {
		String channel = MyApplication.getInstance().getChannel();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(VERSION_PREF_NAME, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The channel key is set to an empty version rather than removed, and then the channel's
		// own preference file is wiped.
		editor.putString(channel, "");
		editor.commit();
		sharedPreferences = mContext.getSharedPreferences(channel, 0);
		editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	public String getString(String key) {
		return ConfigParam.getValue(key);
	}

	public void saveConfig(Map<String, String> cfg) {
		String channel = MyApplication.getInstance().getChannel();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				channel, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Iterator<?> iter = cfg.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			String key =  (String) entry.getKey();
			String val = (String) entry.getValue();
			editor.putString(key, val);
		}
		// commit writes synchronously; each map entry overwrites any stored value with the same
		// key, and stored keys absent from the map are kept.
		editor.commit();
	}
	
	public FileOutputStream openOutputFile(String key) {
		String channel = MyApplication.getInstance().getChannel();
		FileOutputStream stream = null;
		try {
			// The file is named channel + "_" + key with no extension; null comes back if it
			// cannot be opened, and the caller must close any stream returned.
			stream = mContext.openFileOutput(channel + "_" + key, Context.MODE_PRIVATE);			
		} catch (FileNotFoundException e) {			
		}
		return stream;
	}
	
	private void deleteImageFile(String key) {
		String channel = MyApplication.getInstance().getChannel();
		// Deletes "<channel>_<key>.png" in the files directory; the result of delete is ignored,
		// so a missing file raises no error.
		String path = MyApplication.getInstance().getContext().getFilesDir().getAbsolutePath() + "/" + channel +"_"+ key + ".png";
		File file = new File(path);
		file.delete();
	}
	
	public void deleteAllImages() {
		deleteImageFile(TITLE_KEY);
		deleteImageFile(TYPE7_KEY);
		deleteImageFile(TITLE_ICON_KEY);
	}
}
