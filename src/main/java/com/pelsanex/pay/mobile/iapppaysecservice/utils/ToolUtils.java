/*
 * Gathers device, SIM, network and hardware facts, formats and hashes strings, and saves small
 * text blobs, all as stateless static helpers. The telephony, Wi-Fi and settings readers feed
 * getDeviceKey, which joins identifiers and hashes them into one key. File helpers use two
 * separate stores: a hidden folder at the external storage root, and the app's private file area.
 * The Storage variants pick between the two by whether external storage is mounted, so a value
 * must be read back under the same mount state it was written in. The remaining helpers read
 * kernel files, probe for classes or packages, unzip archives and gzip text.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelsanex.mpay.ifmgr.PublishMode;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ResourceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class ToolUtils {

	// 需要权限android.permission.READ_PHONE_STATE
	public static String getImsi(Context context) {
		// Returns whatever TelephonyManager reports, which may be null; getCarrierName treats null
		// or empty as no IMSI and returns "".
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		return imsi;
	}

	public static String getSimSerialNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String iccid = tm.getSimSerialNumber(); // 取出ICCID

		return iccid;
	}

	public static String getSimOperator(Context context) {

		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSimOperator();

		return operator;
	}

	public static String md5Short(String strInput) {
		String result = null;
		try {
			// The 16-byte digest becomes 32 lowercase hex characters, two per byte, and only the
			// middle 16 (indices 8 to 23) are kept. The method returns null if hashing throws.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(strInput.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuilder sb = new StringBuilder();
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so adding 256 maps -1 to 255 ("ff"). Values under 16 get
				// a leading zero, so 10 renders as "0a" and every byte takes exactly two digits.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					sb.append(0);
				sb.append(Integer.toHexString(i));
			}
			result = sb.toString().substring(8, 24);
		} catch (Exception e) {
			Logger.e("md5 error " + e.toString());
		}
		return result;
	}

	public static void showNotification(Context context, String msg) {

		// Posts a self-cancelling status notification whose title is the application label and
		// whose ticker and body are msg.
		NotificationManager notiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = context.getApplicationInfo().icon;
		Intent intent = new Intent();
		Notification noti = new Notification(icon, msg,
				System.currentTimeMillis());
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// getString on labelRes requires the application label to be a string resource.
		noti.setLatestEventInfo(context,
				context.getString(context.getApplicationInfo().labelRes), msg,
				pIntent);

		// A random ID makes each call post its own notification instead of replacing the previous
		// one, unless two draws happen to collide.
		notiManager.notify(getRandomSignedInt(), noti);
	}
	
	/**
	 * 获取设备的唯一标识
	 */
	public static String getDeviceKey(Context context){
		String key;
		// getImei turns null into "", so imei1 is never null. The first branch therefore runs
		// whenever two consecutive reads agree, including both empty; the CPU serial replaces the
		// IMEI only when the reads differ.
		String imei1 = getImei(context);
		String imei2 = getImei(context);
		
		if ((imei1 != null && imei1.equals(imei2)) 
				|| (imei1 == null && imei2 == null)) {

			// Hashes the concatenation with DesProxy.md5Hex. Empty parts simply drop out, so with
			// no IMEI and no Wi-Fi address the key is built from the Android ID alone.
			key=DesProxy.md5Hex(getImei(context)+
					getAndroidId(context)+
					getMacAddress(context));
		}else{
			key =DesProxy.md5Hex(getCpuSerial() 
					+ getAndroidId(context)
					+ getMacAddress(context));
		}

		return key;
	}

	public static void hideSoftKeyboard(Activity act) {
		// Does nothing when no view in the activity has focus, because the window token comes from
		// the focused view.
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = act.getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}


	public static int getRandomSignedInt() {
		int max = Integer.MAX_VALUE;
		int[] s = {-1, 1};
		int r = 0;
		try{
			// Math.random() lies in [0,1), so i ranges from 0 to Integer.MAX_VALUE - 1 and j is 0
			// or 1, which picks a sign. The result can be zero and stays within plus or minus
			// (MAX_VALUE - 1), so the negation cannot overflow.
			int i = (int) (Math.random() * max);
			int j = (int) (Math.random() * s.length);
			r = i * s[j];
		} catch(Exception e) {
		}
		

		return r;
		
	}

	public static String getCpuSerial() {
		String str = "", strCPU = "", cpuAddress = "0000000000000000";

		// Scans at most 99 lines of cpuinfo for the first line containing "Serial" and keeps the
		// trimmed text after its colon, so "Serial : 00ab" yields "00ab". If no such line exists
		// or reading fails, the fixed default is returned.
		try {
			// 读取CPU信息
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");   
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// 查找CPU序列号
			for (int i = 1; i < 100; i++) {
				str = input.readLine();
				if (str == null) {
					break;
				}

				if (str.indexOf("Serial") > -1) {
					// 查找到序列号所在行
					// 提取序列号
					strCPU = str.substring(str.indexOf(":") + 1, str.length());
					// 去空格
					cpuAddress = strCPU.trim();

					break;
				}
			}

		} catch (IOException ex) {

			Logger.e(ex.toString());
		}

		return cpuAddress; 
	}

	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE); 
		// Null is mapped to "" so that getDeviceKey can concatenate the result directly.
		String imei = telephonyManager.getDeviceId();
		if(imei == null)
			imei = "";
		return imei;
	}

	public static String getAndroidId(Context context) {
		// Reads the "android_id" entry through Settings.System; a null result becomes "".
		String androidId = Settings.System.getString(context.getContentResolver(), 
				"android_id"); 
		if(androidId == null)
			androidId = "";
		return androidId;
	}

	public static String getMacAddress(Context context) {
		// 获取mac地址：
		String macAddress = "";
		// A missing Wi-Fi service, missing connection info or a null address each yield "".
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE); 
		WifiInfo info = (null == wifiMgr ? null : wifiMgr
				.getConnectionInfo()); 
		if (null != info) {
			macAddress = info.getMacAddress();  
		}
		if(macAddress == null)
			macAddress ="";
		return macAddress;
	}

	/**
	 * 将时间日期格式yyyymmddhhmmss中的日期转换成yyyy-mm-dd
	 */
	public static String formatDate(String dateTime) {
		// Only a 14-character input is reformatted. For example, "12345678901234" takes characters
		// 0-3, 4-5 and 6-7 to give "1234-56-78". Null, empty or other lengths are returned
		// unchanged.
		if (dateTime != null && !"".equals(dateTime) && dateTime.length() == 14) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(dateTime.substring(0, 4)).append("-").append(dateTime.substring(4, 6)).append("-").append(dateTime.substring(6, 8));
			dateTime = buffer.toString();
		}
		return dateTime;
	}

	/**
	 * 将时间日期格式yyyymmddhhmmss中的时间转换成hh:mm:ss
	 */
	public static String formatTime(String dateTime) {
		// Takes characters 8-9, 10-11 and 12-13 of a 14-character input, so "12345678901234" gives
		// "90:12:34". Any other input passes through unchanged.
		if (dateTime != null && !"".equals(dateTime) && dateTime.length() == 14) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(dateTime.substring(8, 10)).append(":").append(dateTime.substring(10, 12)).append(":").append(dateTime.substring(12, 14));
			dateTime = buffer.toString();
		}
		return dateTime;
	}

	/**
	 * 判断是否是中国移动的IMSI
	 */
	public static boolean isMobileImsi(String imsi) {
		// Prefix match against a fixed list. Null or empty input returns false before startsWith
		// is called.
		return !TextUtils.isEmpty(imsi) && (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"));
	}

	/**
	 * 判断是否是中国联通的IMSI
	 */
	public static boolean isUnicomImsi(String imsi) {
		return !TextUtils.isEmpty(imsi) && imsi.startsWith("46001");
	}

	/**
	 * 判断是否是中国电信的IMSI
	 */
	public static boolean isTelecomImsi(String imsi) {
		return !TextUtils.isEmpty(imsi) && imsi.startsWith("46003");
	}

	public static String getCarrierName(Context context) {
		String imsi = getImsi(context);
		// Returns "" when no IMSI is available. Otherwise it returns the label of the first prefix
		// test that matches, in the order shown, or "unknown".
		if (!TextUtils.isEmpty(imsi))
			return isMobileImsi(imsi) ? "mobile" : isUnicomImsi(imsi) ? "unicom"
					: isTelecomImsi(imsi) ? "telecom" : "unknown";
		else
			return "";

	}

	/**
	 * 获取手机号
	 */

	public static String getPhoneNumber(Context context) { 
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever the SIM records report, which can be null or empty.
		return telephonyManager.getLine1Number(); 
	}

	/**
	 * 判断手机是否联网
	 */
	public static boolean isNetworkAvailable(Context context) { 
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// Requires an active network that reports connected, so a network that is still connecting
		// counts as offline.
		if (networkinfo == null || !networkinfo.isConnected()) {
			return false;
		}
		return true;
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean flag = false;
		// READY gives true and ABSENT gives false. For the unknown, locked and PIN/PUK states, the
		// card counts as present if a subscriber ID can be read. Any other state leaves false.
		switch (manager.getSimState()) {
		case TelephonyManager.SIM_STATE_READY:
			flag = true;
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			flag = false;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			String imsi = manager.getSubscriberId();
			flag = imsi != null;
		}
		return flag;
	}

	public static String mapToString(HashMap<String, ? extends Object> map) {
		// Keys follow HashMap iteration order and pairs have no separator, so {a=1, b=2} may yield
		// "[a:1b:2]". A null value throws NullPointerException, and a null or empty map gives "".
		if (map != null && map.size() != 0) {
			StringBuffer buffer = new StringBuffer("[");
			Set<String> set = map.keySet();
			for (String str : set) {
				buffer.append(str);
				buffer.append(":");
				buffer.append(map.get(str).toString());
			}
			return buffer.append("]").toString();
		} else {
			return "";
		}
	}

	public static String listToString(ArrayList<? extends Object> list) {
		if (list != null && list.size() != 0) {
			StringBuffer buffer = new StringBuffer("[");
			for (Object obj : list) {
				// Every element, the last one included, is followed by "~", so [x, y] gives
				// "[x~y~]". A null element throws.
				buffer.append(obj.toString() + "~");
			}
			return buffer.append("]").toString();
		} else {
			return "";
		}
	}

	public static void doNothing(Activity act) {

	}

	public static int dpToPx(int dp, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Scales by the display density and truncates: at density 1.5, 10 dp gives 15 px and 3 dp
		// gives 4 px (from 4.5).
		int px = (int) ((dm.density) * (dp));
		return px;
	}

	public static void writeUserFlagToSdCard(String flag) {
		writeFileFromSDCard(flag, ".userflag");
	}

	public static void writeAccountToSdCard(String flag) {
		writeFileFromSDCard(flag, ".account_game");
	}

	/**
	 * Overwrites the named file in a fixed hidden folder at the external storage root. Nothing is
	 * written when storage is not mounted, and any error is swallowed.
	 */
	public static void writeFileFromSDCard(String content, String fileFlag) {
		String sDStateString = Environment.getExternalStorageState();
		boolean equals = sDStateString.equals("mounted");
		try {
			if (equals) {
				File SDFile = Environment.getExternalStorageDirectory();
				File myDir = new File(SDFile.getAbsolutePath() + File.separator
						+ ".baidu_ebpay");
				File myFile = new File(SDFile.getAbsolutePath() + File.separator
						+ ".baidu_ebpay" + File.separator + fileFlag);
				if (!myDir.exists()) {
					// mkdir creates a single level, which is enough because the folder's parent is
					// the storage root itself.
					myDir.mkdir();
					myFile.createNewFile();
				} else {
					if (!myFile.exists()) {
						myFile.createNewFile();
					}
				}
				// FileOutputStream truncates the file, so it holds only the latest content,
				// encoded in the platform default charset.
				FileOutputStream outputStream = new FileOutputStream(myFile);
				outputStream.write(content.getBytes());
				outputStream.close();
			}
		} catch (Exception e) {

		}
	}

	public static void writeEbpayToCache(String flag, Context context) {
		writeFileFromCache(flag, ".baidu_ebpay", context);
	}

	public static void writeAccountToCache(String flag, Context context) {
		writeFileFromCache(flag, ".account_game", context);
	}

	public static void writeWaresInfoToCache(String flag, Context context) {
		writeFileFromCache(flag, "waresinfo", context);
	}

	public static void writeActivityListToCache(String flag, Context context) {
		writeFileFromCache(flag, "activitylist", context);
	}

	public static void writeFileFromCache(String content, String fileFlag, 
			Context context) {
		try {
			// Mode 0 is Context.MODE_PRIVATE: the file lives in the app's private files directory
			// and is replaced on each write. Failures are only logged.
			FileOutputStream fos = context.openFileOutput(fileFlag, 0);
			fos.write(content.getBytes());
			fos.close();
		} catch (Exception e) {
			Logger.log("ToolUtils", "writeFlagFromCache()", e.toString());
		}
	}

	public static void cleanFileFromCache(String fileName, Context context) {
		File file = context.getDir(fileName, 0);

		if (file.exists()) {
			file.delete();
		}
	}

	public static boolean hasSDcard() {
		String sDStateString = Environment.getExternalStorageState();
		// The comparison with "mounted" matches Environment.MEDIA_MOUNTED, so read-only or absent
		// media both count as no card.
		boolean equals = sDStateString.equals("mounted");
		return equals;
	}

	public static void cleanFlagFromSDCard() {
		String sDStateString = Environment.getExternalStorageState();
		if (sDStateString.equals("mounted")) {
			File SDFile = Environment.getExternalStorageDirectory();
			// Same hidden folder and file name that writeUserFlagToSdCard writes; the folder
			// itself is left in place.
			File myFile = new File(SDFile.getAbsolutePath() + File.separator
					+ ".baidu_ebpay" + File.separator + ".userflag");
			if (myFile.exists()) {
				myFile.delete();
			}
		}
	}


	public static void cleanAccountFromSDCard() {
		String sDStateString = Environment.getExternalStorageState();
		if (sDStateString.equals("mounted")) {
			File SDFile = Environment.getExternalStorageDirectory();
			File myFile = new File(SDFile.getAbsolutePath() + File.separator
					+ ".baidu_ebpay" + File.separator + ".account_game");
			if (myFile.exists()) {
				myFile.delete();
			}
		}
	}

	public static void cleanEbpayFromCache(Context context) {
		// getFileStreamPath resolves to the same private file that openFileOutput writes, so each
		// cleaner pairs with the write helper of the same file name.
		File file = context.getFileStreamPath(".baidu_ebpay");
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static void cleanAccountFromCache(Context context) {
		File file = context.getFileStreamPath(".account_game");
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static void cleanWaresInfoFromCache(Context context) {
		File file = context.getFileStreamPath("waresinfo");
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static void cleanActivityListFromCache(Context context) {
		File file = context.getFileStreamPath("activitylist");
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static String readEbpayFromCache(Context context) {
		return readFileFromCache(context, ".baidu_ebpay");
	}

	public static String readAccountFromCache(Context context) {
		return readFileFromCache(context, ".account_game");
	}

	public static String readWaresInfoFromCache(Context context) {
		return readFileFromCache(context, "waresinfo");
	}

	public static String readActivityListFromCache(Context context) {
		return readFileFromCache(context, "activitylist");
	}

	/**
	 * 获取手机内部存储数据
	 * 
	 * @param fileFlag 文件名
	 * @return 文件内容，读取失败时返回null
	 */
	public static String readFileFromCache(Context context, String fileFlag) {
		try {
			// Reads the whole private file into memory in 1024-byte chunks and decodes it with the
			// platform default charset. A missing file or any read error yields null.
			FileInputStream fis = context.openFileInput(fileFlag);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];

			int len = 0;
			while ((len = fis.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			fis.close();
			baos.close();
			String result = baos.toString();
			return result;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 从sdcard获取userflag
	 */
	public static String readUserFlagFromSdCard() {
		return readFileFromSDCard(".userflag");
	}

	/**
	 * 从sdcard获取account
	 */
	public static String readAccountFromSDCard() {
		return readFileFromSDCard(".account_game");
	}

	public static String readFileFromStorage(Context context, String fileName) {
		// Uses external storage when it is mounted and private storage otherwise. The two stores
		// are independent, so data written under one mount state is not found under the other.
		if (hasSDcard())
			return readFileFromSDCard(fileName);
		else
			return readFileFromCache(context, fileName);
	}

	/**
	 * Returns null for a missing file or any error. Otherwise it returns the non-blank lines
	 * joined without line breaks, so "a\n\nb" becomes "ab", and a file of only blank lines gives
	 * "".
	 */
	public static String readFileText(File myFile) {
		String Result = "";
		try {
			if (myFile.exists()) {
				FileInputStream inputStream = new FileInputStream(myFile);
				InputStreamReader inputReader = new InputStreamReader(
						inputStream);
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";

				while ((line = bufReader.readLine()) != null) {
					if (line.trim().length() > 0)
						Result += line;
				}
				// 关闭资源
				inputStream.close();
				return Result;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 将content内容写入到手机内存或者sd卡中
	 * 
	 * @param context
	 * @param content
	 * @param fileName
	 */
	public static void writeFileToStorage(Context context, String content,
			String fileName) {
		if (hasSDcard())
			writeFileFromSDCard(content, fileName);
		else
			writeFileFromCache(content, fileName, context);
	}

	/**
	 * 清除文件信息
	 * 
	 * @param context
	 * @param fileName
	 */
	public static void cleanFileFromStorage(Context context, String fileName) {
		if (hasSDcard())
			cleanFileFromSdCard(fileName);
		else
			cleanFileFromCache(fileName, context);
	}

	/**
	 * 清除sd卡内对应内容
	 * 
	 * @param fileFlag
	 */
	public static void cleanFileFromSdCard(String fileFlag) {
		String sDStateString = Environment.getExternalStorageState();
		if (sDStateString.equals("mounted")) {
			File SDFile = Environment.getExternalStorageDirectory();
			File myFile = new File(SDFile.getAbsolutePath() + File.separator
					+ ".baidu_ebpay" + File.separator + fileFlag);
			if (myFile.exists()) {
				myFile.delete();
			}
		}
	}

	public static String readFileFromSDCard(String fileFlag) {
		// result starts empty, but the method returns null when storage is unmounted, the file is
		// absent or reading fails. Only a successful read returns the concatenated non-blank
		// lines.
		String result = "";
		String sDStateString = Environment.getExternalStorageState();
		if (sDStateString.equals("mounted")) {
			try {
				File SDFile = Environment.getExternalStorageDirectory();
				File myFile = new File(SDFile.getAbsolutePath() + File.separator
						+ ".baidu_ebpay" + File.separator + fileFlag);
				if (myFile.exists()) {
					FileInputStream inputStream = new FileInputStream(myFile);
					InputStreamReader inputReader = new InputStreamReader(
							inputStream);
					BufferedReader bufReader = new BufferedReader(inputReader);
					String line = "";

					while ((line = bufReader.readLine()) != null) {
						if (line.trim().length() > 0)
							result += line;
					}
					// 关闭资源
					inputStream.close();
					return result;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static String getScreenSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Formats the default display size as width*height, for example "720*1280".
		return display.getWidth() + "*" + display.getHeight();
	}

	public static String getAndroidVersion() {

		String apiVersion = Build.VERSION.RELEASE;

		return "Android " + apiVersion;
	}

	public static String getPhoneModel() {
		// Prefixes the model with the manufacturer and one space when Build reports a
		// manufacturer; otherwise returns the model alone.
		if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
			return Build.MANUFACTURER + " " + Build.MODEL;
		} else {
			return Build.MODEL;
		}
	}

	/*
	 * Reads the current frequency of cpu0. Returns "N/A" if it can't be read.
	 */
	public static String getCpuFrequency() {

		// Only the first line of scaling_cur_freq is used; if it cannot be read or parsed, "N/A"
		// is returned.
		String result = "N/A";
		try {
			FileReader fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		long freq = -1;
		try {
			freq = Long.parseLong(result);
		} catch (Exception e) {

		}

		// The value is divided by one million, so a reading of 1500000 becomes "1.5 GHz". A parsed
		// value of exactly -1 is treated the same as a failed read.
		if (freq != -1) {
			return String.format("%2.1f GHz",
					(Long.parseLong(result) / 1000000f));
		} else {
			return "N/A";
		}

	}

	public static int getCpuCount() {
		// 获取CPU核数
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			/**
			 * Accepts only "cpu" followed by exactly one digit, which excludes sibling entries
			 * such as cpufreq and cpuidle.
			 */
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// listFiles returns null if the directory cannot be listed. The resulting exception
			// falls into the catch, which reports one core.
			Log.d("cpu", "CPU Count: " + files.length);
			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			// Print exception
			Log.d("cpu", "CPU Count: Failed.");
			e.printStackTrace();
			// Default to return 1 core
			return 1;
		}
	}

	public static int getTotalMemory(Context context) {
		long initial_memory = 0;
		String file_path = "/proc/meminfo";
		try {
			FileReader fr = new FileReader(file_path);
			BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
			// Only the first line of /proc/meminfo is parsed, and its second whitespace-separated
			// field is taken as kilobytes. For example, "MemTotal: 2048000 kB" gives 2048000 *
			// 1024 bytes, which divided by 1024 twice is 2000 MB. On an I/O error the result is 0.
			String[] arrayOfString = localBufferedReader.readLine().split("\\s+");
			initial_memory = Long.valueOf(arrayOfString[1]).longValue() * 1024;
			localBufferedReader.close();
		} catch (IOException e) {
		}

		return (int) (initial_memory/1024/1024);
	}

	public static int getTotalStorage(Context context) {
		File path = Environment.getDataDirectory();

		StatFs stat = new StatFs(path.getPath());

		long blocksize = stat.getBlockSize();

		long totalblock = stat.getBlockCount();

		// Total size of the data partition in MB, computed in long before narrowing to int. For
		// example, 4096-byte blocks times 262144 blocks is 1073741824 bytes, or 1024 MB.
		return (int) (blocksize * totalblock / 1024 / 1024);
	}

	public static String getAppVersionName(Context mContext) {
		String versionName = null;

		try {
			// Returns null when the lookup of this package fails.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0); // 获取包对象信息
			versionName = pi.versionName; // versionName就是我们常说的版本号了

		} catch (PackageManager.NameNotFoundException e) {
			Logger.log("ToolUtils", "getAppVersionName() NameNotFoundException",
					e.toString());
		}

		return versionName;
	}

	// 获取网络类型
	public static String getNetworkType(Context context) {
		String netWork = "";

		try {
			// 获取手机的连接服务管理器，这里是连接管理器类
			ConnectivityManager connec = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// With an available network, Wi-Fi gives "wifi"; mobile gives "2g" for the three
			// listed subtypes and "3g" for every other subtype; any other type gives its numeric
			// type code as text. No network gives "unconnected", and an exception leaves "".
			NetworkInfo activeNetInfo = connec.getActiveNetworkInfo();
			// 判断手机的网络类型是否可用
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					// 判断是否是wifi类型的网络
					netWork = "wifi";
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// 获得网络的子类型来判断网络的类型
					if (activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
							|| activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA
							|| activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
						netWork = "2g";
					} else {
						netWork = "3g";
					}
				} else {
					netWork = activeNetInfo.getType() + "";
				}
			} else {
				netWork = "unconnected";
			}
		} catch (Exception e) {
		}
		return netWork;
	}

	/**
	 * 获取构建时间
	 */
	public static String getBuildDate(Context context) {
		String jsonString = "";
		// When PublishMode.DEBUG_MODE equals 0, the build info is read from assets; otherwise it
		// is read through ResourceManager. Either source must hold a JSON object with a
		// "build_date" string.
		if (PublishMode.DEBUG_MODE == 0) {
			jsonString = ToolUtils
					.readStringFromAsset(context, "build_info_file");
		} else {
			jsonString = ResourceManager.getInstance(context)
					.readTextResource("build_info_file");
		}
		String date = "";
		try {
			JSONObject json = new JSONObject(jsonString);
			date = json.getString("build_date");
		} catch (Exception e) {
			// Any parse failure or missing key gives "" instead of propagating.
			date = "";
			Logger.log("ToolUtils", "getBuildDate() Exception", e.toString());
		}

		return date;
	}

	public static String readStringFromAsset(Context context, String fileName) {
		InputStream in = null;
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();

		// When the asset cannot be opened, the empty builder is returned, so callers get "" rather
		// than null.
		try {
			in = context.getAssets().open(fileName);
		} catch (IOException e) {
			Logger.log("ToolUtils", "getStringFromAsset()", e.toString());
			return sb.toString();
		}

		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String tempString = null;
			// Lines are appended without separators, so line breaks are lost; multi-line JSON
			// still parses.
			while ((tempString = reader.readLine()) != null) {
				sb.append(tempString);
			}
			reader.close();
		} catch (IOException e) {
			Logger.log("ToolUtils", "getStringFromAsset()", e.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}

		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public static boolean unzipFile(File zipFileString, String outPathString)
			throws ZipException, IOException {
		Logger.log("ToolUtils", "upZipFile()", "upZipFile start");
		// Processes entries in archive order and returns true only after all of them are written.
		// Any I/O failure propagates as an exception.
		ZipFile zfile = new ZipFile(zipFileString);
		Enumeration zList = zfile.entries();
		ZipEntry ze = null;
		byte[] buf = new byte[1024];
		while (zList.hasMoreElements()) {
			ze = (ZipEntry) zList.nextElement();
			// Each entry is checked before anything is written for it. An entry whose resolved
			// path leaves outPathString closes the archive and aborts with a ZipException, while
			// entries already extracted stay on disk.
			if (!isEntryInsideDir(outPathString, ze.getName())) {
				zfile.close();
				throw new ZipException("Entry outside target directory: "
						+ ze.getName());
			}
			if (ze.isDirectory()) {
				Logger.log("ToolUtils", "upZipFile()", "Directory " + " Name() = "
						+ ze.getName());
				String dirstr = outPathString + "/" + ze.getName();
				// Directory names are re-decoded from ISO-8859-1 bytes as GB2312 before mkdir,
				// which creates only one level.
				dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
				File f = new File(dirstr);
				f.mkdir();
				continue;
			}
			Logger.log("ToolUtils", "upZipFile()", "File Name = "
					+ outPathString + "/" + ze.getName());
			// A file's parent directory must already exist, so any directory entry it needs has to
			// come earlier in the archive. Existing files are overwritten.
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					outPathString + "/" + ze.getName()));
			InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
			int readLen = 0;
			while ((readLen = is.read(buf, 0, 1024)) != -1) {
				os.write(buf, 0, readLen);
			}
			is.close();
			os.close();
		}
		zfile.close();
		return true;

	}

	private static boolean isEntryInsideDir(String outPath, String entryName)
			throws IOException {
		// Compares canonical paths so that ".." segments and symlinks are resolved first. A null
		// or empty outPath means the current directory.
		File base = new File(outPath == null || outPath.length() == 0 ? "."
				: outPath).getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		String basePath = base.getPath();
		String targetPath = target.getPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		// Appending the separator stops a sibling such as /data/outx from passing as inside
		// /data/out. For example, entry "../x" under /data/out resolves to /data/x and is
		// rejected.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * check the input pkg name has install in your device currently
	 * 
	 * @param pkgName
	 *            package name you want to check : Sample
	 *            com.google.android.apps.maps
	 * @return true :has installed , false : not installed
	 */
	public static boolean isPackageInstalled(Activity act,String pkgName) {
		// Lists all installed packages and compares names case-insensitively, stopping at the
		// first match.
		boolean isInstalled = false;
		PackageManager manager = act.getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase(pkgName)) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;

	}

	public static byte[] gzipCompress(String string) {
		// Null or empty input returns null rather than an empty gzip stream.
		if (TextUtils.isEmpty(string)) {
			return null;
		} else {
			byte[] buffer = null;
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(bos);
				byte[] data = string.getBytes("utf-8");
				gzip.write(data);
				// finish writes the gzip trailer, so the byte array is complete only after this
				// call. On any exception the method returns null.
				gzip.finish();
				gzip.close();
				buffer = bos.toByteArray();
				bos.close();
				return buffer;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return buffer;

		}
	}
	
	public static int dipsToPixels(Context context, int dips)
	{
	    // Same conversion as dpToPx with the arguments swapped: 20 dips at density 2.0 give 40 px.
	    float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dips * scale);
	}
	
	public static boolean isWiGameAvailable() {
		boolean ret =  false;
		try {
			// forName returns only with a loaded class, so ret is true exactly when the class can
			// be found. A missing class is logged and yields false, and the probes below follow
			// the same pattern.
			Class clazz = Class.forName("com.wiyun.game.WiGame");
			if(clazz != null)
				ret =  true;
 
		} catch (Exception e) {
			Logger.e(e.toString());
		} 
		 
		return ret;
	}
	
	public static boolean isNawiBillingAvailable() {
		boolean ret =  false;
		try {
			Class clazz = Class.forName("com.nawi.android.billing.sdk.WebNetInterfaceEvent");
			if(clazz != null)
				ret =  true;
 
		} catch (Exception e) {
			Logger.e(e.toString());
		} 
		 
		return ret;
	}
	
	public static boolean isTenpayAvailable() {
		boolean ret =  false;
		try {
			Class clazz = Class.forName("com.tenpay.android.service.ITenpayService");
			if(clazz != null)
				ret =  true;
 
		} catch (Exception e) {
			Logger.e(e.toString());
		} 
		 
		return ret;
	}
	
	public static boolean isAliPayAvailable() {
		boolean ret =  false;
		try {
			Class clazz = Class.forName("com.alipay.android.app.IAliPay"); 
			if(clazz != null) 
				ret =  true; 
		} catch (Exception e) {
			Logger.e(e.toString());
		} 
		 
		return ret;
	}
	
	public static boolean isUnionPayAvailable() {
		boolean ret =  false;
		try {
			Class clazz = Class.forName("com.unionpay.upomp.bypay.util.UPOMP"); 
			if(clazz != null) 
				ret =  true; 
		} catch (Exception e) {
			Logger.e(e.toString());
		} 
		 
		return ret;
	}
	

	public static boolean hasSendSmsPermission(Context context) {
		boolean ret = false;
		// Checks what the manifest requests, not whether the permission is currently granted; the
		// name comparison ignores case.
		String[] permissions = getRequestedPermissions(context);
		if(permissions != null && permissions.length > 0) {
			for(String per : permissions) {
				if("android.permission.SEND_SMS".equalsIgnoreCase(per)) {
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	private static String[] getRequestedPermissions(Context context) {
        String[] requestedPermissions = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // The first lookup only supplies this package's name to the second lookup, which asks
            // for GET_PERMISSIONS. The result is null when the manifest requests no permissions or
            // the lookup fails.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            String pkgName = packageInfo.packageName;
            PackageInfo info = packageManager
                    .getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            requestedPermissions = info.requestedPermissions;
            Log.e("##ddd", "sharedPkgList.length = "
                    + (requestedPermissions == null ? 0 : requestedPermissions.length));
        } catch (PackageManager.NameNotFoundException e) {
        	Log.e("##ddd", "Could'nt retrieve permissions for package");
        }
        return requestedPermissions;
    }
	
	/**
	 * Returns the state of the SIM card device
	 * 
	 * @return true if SIM card found and SIM status is SIM_STATE_READY
	 */
	public static boolean isSimReady(Context context) {
		boolean status = false;
		
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mTelephonyManager.getSimState();
		// Only SIM_STATE_READY gives true; every listed state and any unlisted one leaves false.
		// Unlike hasSimCard, there is no subscriber ID fallback.
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			status = false;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			status = false;
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			status = false;
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			status = false;
			break;
		case TelephonyManager.SIM_STATE_READY:
			status = true;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			status = false;
			break;
		}
		
		return status;
	}
	
	public static boolean isBaiduPayInstalled(Context context) {
		boolean ret = false;
		PackageManager manager = context.getPackageManager();
		// Scans installed packages for one fixed package name, ignoring case, and stops at the
		// first match.
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			if("com.baidu.android.pay".equalsIgnoreCase(pkgList.get(i).packageName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	

}
