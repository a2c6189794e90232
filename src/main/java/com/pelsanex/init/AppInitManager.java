/*
 * Runs app start-up: it resolves the channel id (acid), reports app info to the server and acts on
 * the upgrade reply. checkAppInfo takes the acid from the APK only when no cached "acid" file
 * exists, sends it with app id, device key and version, starts a background fetch of server info,
 * and stores DkPlatform's udid, the local IPs and the manifest channel in MyApplication. On a
 * success reply the returned acid is written to the private file, so later launches send an empty
 * acid, and an update dialog appears if a download URL came back while this activity is on top.
 * getAcid reads the cached file in preference to the APK.
 */
package com.pelsanex.init;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelsanex.pay.mobile.iapppaysecservice.event.RequestCallback;
import com.pelsanex.pay.mobile.iapppaysecservice.service.SecureRequestManager;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.pay.mobile.message.request.CheckAppInfoRequest;
import com.pelsanex.pay.mobile.message.respones.BaseResponse;
import com.pelsanex.pay.mobile.message.respones.CheckAppInfoResponse;
import com.pelsanex.plat.MyApplication;
import com.duoku.platform.DkPlatform;
import com.iapppay.tool.ChannelReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInitManager {

	
	public static final String SIGN_RESULT_KEY = "cp_sign_result";
	private static AppInitManager instance;
	public String acidValue;
	public String statusText;

	// 默认acid
	private static final String DEFAULT_ACID = "999";

	/**
	 * Set only from a successful server reply; it is null until one arrives.
	 */
	public String afficheInfo;
	/**
	 * 升级信息
	 */
	public UpdateInfo updateInfo;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static AppInitManager getInstance() {
		if (instance == null) {
			instance = new AppInitManager();
		}
		return instance;
	}

	/**
	 * 读取acid：存在acid文件时从文件读取，否则从apk安装包读取
	 */
	public String getAcid(Context context) {

		String acid = null;
		// Once the file exists, its content wins even if the APK holds a different channel; a file
		// read failure yields "" rather than falling back to the APK.
		if (hasAcidFile(context)) {
			acid = readAcidFile(context);
		} else {
			acid = readAcidFromApk(context);
		}
		return acid;
	}

	/**
	 * 从apk安装包中读取acid
	 */
	private String readAcidFromApk(Context context) {
		String acid = "";
		PackageManager pckMan = context.getPackageManager();
		String packageName = context.getPackageName();

		PackageInfo packageInfo;
		// If the package lookup fails, "" is returned at once, skipping the "999" fallback below.
		try {
			packageInfo = pckMan.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return acid;
		}
		if (!TextUtils.isEmpty(packageName)) {
			try {
				Logger.e("sourceDir: "
						+ packageInfo.applicationInfo.sourceDir);
				// Reads the channel stored in the installed APK at sourceDir; any failure is only
				// logged and leaves acid empty, which the fallback below then replaces.
				acid = ChannelReader.readChannel(new File(
						packageInfo.applicationInfo.sourceDir));
			} catch (Exception e) {
				Logger.e(e.toString());
			}
		}
		Logger.e("读取apk中的acid：" + acid);
		// Null or empty falls back to "999", the same value as DEFAULT_ACID.
		if (TextUtils.isEmpty(acid)) {
			acid = "999";
		}
		return acid;
	}

	/**
	 * 通过读取acid文件 检查是否已经上报过app信息
	 */
	private boolean hasAcidFile(Context context) {

		boolean isExist = false;
		// Exact, case-sensitive match against names in the app's private files directory.
		String[] fileArray = context.fileList();
		for (String fileName : fileArray) {
			if (fileName.equals("acid")) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * 将acid写入到文件中
	 */
	private void writeAcidFile(Context context, String acid) {
		try {
			boolean isFileExit = hasAcidFile(context);

			// MODE_PRIVATE truncates an existing file, so each write replaces the previous acid
			// instead of appending.
			FileOutputStream fileos = (FileOutputStream) context.openFileOutput("acid",
					Context.MODE_PRIVATE);
			if (!isFileExit) {
				Logger.e("创建acid文件成功！");
			}
			// A null acid makes getBytes throw; the generic catch swallows it.
			byte[] bytes = acid.getBytes();
			fileos.write(bytes);
			fileos.close();
		} catch (FileNotFoundException e) {
			Logger.e("can't create FileOutputStream");
		} catch (Exception e) {

		}

	}

	/**
	 * 从acid文件中读取文件
	 */
	private String readAcidFile(Context context) {
		String res = "";
		try {
			FileInputStream fin = context.openFileInput("acid");
			// available() is taken as the whole file length and read in a single call; any
			// exception leaves the result "".
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.e("读取文件中的acid：" + res);
		return res;
	}

	/**
	 * 验证Application 返回升级信息
	 */
	public void checkAppInfo(final Activity context, String appID) {

		// UpdateInfo declares only static fields, so this new instance holds no per-call data.
		updateInfo = new UpdateInfo();

		String acid = "";
		// Only a launch without the cached file reports the APK's acid; otherwise ACID goes out as
		// "".
		if (!hasAcidFile(context)) {
			Logger.e("acid 缓存文件不存在 需要报告acid");
			acid = readAcidFromApk(context);
		} else {
			Logger.e("acid 缓存文件已经存在 不需要报告acid");
		}

		CheckAppInfoRequest req = new CheckAppInfoRequest();
		req.ACID = acid;
		req.AppID = appID;
		req.TerminalID = ToolUtils.getDeviceKey(context);

		req.AppVersion = ToolUtils.getAppVersionName(context);
		req.SdkID = 0;

		/** 获取后台服务器信息 */
		fetchServerInfoAsync(appID, "");

		// The server-info fetch above runs on its own thread, so its result may land in
		// MyApplication before or after this request completes.
		DkPlatform df = DkPlatform.getInstance();
		df.DkInit(context, "YOUR_APP_ID", "YOUR_APP_KEY");
		MyApplication.getInstance().mDKudid = df.DkGetUdid();
		// Holds every non-loopback address joined with ';' separators, or "" when none are found.
		MyApplication.getInstance().mIp = getLocalIpAddress();
		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares no meta-data; if the key is absent,
			// mDKchannelid keeps its previous value.
			Object obj = bundle != null ? bundle.get("DUOKUSDK_CHANNEL") : null;
			if (obj != null) {
				MyApplication.getInstance().mDKchannelid = obj.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SecureRequestManager.getInstance().checkAppInfo(context, req,
				new RequestCallback() {

					@Override
					public void onResponse(BaseResponse response) {
						// 返回码0表示成功，15时不提示
						if (response != null && response.getRetCode() == 0) {
							// 成功返回初始化信息
							CheckAppInfoResponse resp = (CheckAppInfoResponse) response;

							// Only ret code 0 reaches here; the server's ACID is cached on every
							// success, including when the request sent "".
							String acid = resp.ACID;
							Logger.e("到后台获取ACID成功 acid:" + acid);
							writeAcidFile(context, acid);

							int isMust = resp.IfMust;// 是否强制更新
							int apkSize = resp.ApkSize;// 更新包大小
							String url = resp.DLUrl;// 升级下载地址

							if (!TextUtils.isEmpty(url)) {
								ActivityManager manager = (ActivityManager) context
										.getSystemService(Context.ACTIVITY_SERVICE);
								// getRunningTasks(1) yields the foreground task; the dialog shows
								// only if its top activity is this activity's class, so a reply
								// arriving after the user navigated away shows nothing.
								ComponentName cn = manager
										.getRunningTasks(1).get(0).topActivity;
								if (cn.getClassName().equals(
										context.getComponentName()
												.getClassName()))// 是否在当前activity中
								{
									showUpdateDialog(context, isMust, apkSize, url);
								}
								Logger.o("", "", "获取下载地址:" + url);
							} else {
								Logger.o("", "", "获取下载地址为空！");
							}
							afficheInfo = resp.AfficheInfo;
						} else if (response != null && response.getRetCode() != 15) {
							Logger.o("", "",
									"获取init信息失败:" + response.ErrorMsg);
							Toast.makeText(context, "未获取到初始化信息！",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onPreExecute() {

					}

				});
	}

	/**
	 * Picks forced (isMust == 1) or optional wording and appends the large-download warning only
	 * when the network type is not "wifi" and size exceeds 1. Example: isMust 0, size 5 on a
	 * mobile network gives the optional text plus the warning, while size 1 gives the plain
	 * optional text on any network.
	 */
	public static void showUpdateDialog(Activity activity, int isMust, int size,
			String url) {

		final String apkSizeBig = "当前下载文件大于1M，检测当前网络为非wifi，是否继续下载？";
		String updateMessage = null;
		if (isMust == 1) {
			if (ToolUtils.getNetworkType(activity).equals("wifi")|| size <= 1)
				updateMessage = "当前版本过低，需更新后才能继续使用！";
			else
				updateMessage = "当前版本过低，需更新后才能继续使用！" + apkSizeBig;
		} else {
			if (ToolUtils.getNetworkType(activity).equals("wifi") || size <= 1) {
				updateMessage = "检测到新版本，建议更新后再使用。";
			} else {
				updateMessage = "检测到新版本，建议更新后再使用。" + apkSizeBig;
			}
		}
		AppUpdater updateManager = new AppUpdater(activity);
		updateManager.showUpdateDialog(updateMessage, activity, isMust, url);
	}

	/**
	 * 启动异步线程拉取服务器地址
	 */
	private void fetchServerInfoAsync(final String appid, final String uid) {
		// Keeps the blocking HTTP call off the caller's thread; failures are only logged, and the
		// status code is discarded.
		new Thread() {
			@Override
			public void run() {
				try {
					fetchServerInfo(appid, uid);
				} catch (Exception e) {
					Logger.e(e.toString());
				}
			}
		}.start();
	}

	/**
	 * 拉取后台配置信息
	 */
	private int fetchServerInfo(String appid, String uid) {
		// Returns the HTTP status, or -1 on any exception; the body is parsed only for 200.
		int statusCode = -1;
		try {
			HttpParams params = new BasicHttpParams();
			params.setParameter("charset", "UTF-8");
			String url = "http://opengame.example/sdk_interface/server_info/";
			// An empty appid omits the query string entirely.
			if (!TextUtils.isEmpty(appid)) {
				url += "?app_id=" + appid;
			}

			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Content-Type", "application/json");
			httpGet.addHeader("charset", "UTF-8");
			AbstractHttpClient end = new DefaultHttpClient(params);
			HttpResponse httpResponse = end.execute(httpGet);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				InputStream inputStream = httpResponse.getEntity().getContent();

				BufferedReader br = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				String line = null;
				StringBuffer buf = new StringBuffer();
				// Rejoins lines with a single '\n' between them, so the original line endings and
				// any trailing newline are not kept.
				while ((line = br.readLine()) != null) {
					if (buf.length() > 0) {
						buf.append('\n').append(line);
					} else {
						buf.append(line);
					}
				}
				inputStream.close();
				String str = buf.toString();
				// A JSON error thrown here falls into the catch below and turns the result into
				// -1.
				parseJson(str);

			}

		} catch (Exception e) {
			Logger.e(e.toString());
			statusCode = -1;
		}
		return statusCode;
	}

	private void parseJson(String strResult) throws JSONException {
		JSONObject jsonObj = new JSONObject(strResult);
		// Expects a top-level "list" array; a missing key throws JSONException.
		JSONArray jsonObjs = jsonObj.getJSONArray("list");

		for (int i = 0; i < jsonObjs.length(); i++) {
			jsonObj = (JSONObject) jsonObjs.opt(i);
			// Each element overwrites mServiceInfo in turn, so the last element's value wins and
			// an empty list leaves it unchanged.
			MyApplication.getInstance().mServiceInfo = jsonObj.getString("service_info");
		}
	}

	private String getLocalIpAddress() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				// 得到每一个网络接口绑定的所有ip
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()) {
						// Each address, IPv4 or IPv6, is added with a leading ';', so two
						// addresses a and b give ";a;b".
						ipaddress = (ipaddress + ";" + ip.getHostAddress()
								.toString());
					}
				}
			}
		} catch (SocketException ex) {
			// On failure, whatever was collected before the exception is returned, or "" if
			// nothing was.
			Log.e("WifiPreference IpAddress", ex.toString());
		}

		return ipaddress;

	}
}
