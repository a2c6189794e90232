package com.pelsanex.statistics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelsanex.init.AppInitManager;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PayStringUtils;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;
import com.pelsanex.plat.MyApplication;

import it.sauronsoftware.base64.Base64;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsReporter {

    /**
     * 硬件上报标示key
     */
    private static final String HARD_FLAG_KEY = "terminal_hard_flag";

    /**
     * 软件上报标示key
     */
    private static final String SOFT_FLAG_KEY = "terminal_soft_flag";

    /**
     * 系统软件上报标示key
     */
    private static final String SYS_SOFT_FLAG_KEY = "terminal_sys_soft_flag";

    /**
     * App上报标示key
     */
    private static final String APP_FLAG_KEY = "app_flag";

    /**
     * 账户上报标示key
     */
    private static final String ACCOUNT_FLAG_KEY = "account_flag";

    /**
     * 数据上报类型
     */
    public static final String TYPE_START = "1";

    public static final String TYPE_ACTIVE = "2";

    public final static String TYPE_END = "3";

    /**
     * URL
     */
    private static final String URL = "http://stats.example:5182/useractive";

    static String pendingText = "";

    /**
     * 使用序列，在首次TYPE_START时生成
     */
    static String appUseSeq = "";

    private String sessionSeq = "";

    void reportHardwareInfo(final Activity context) {
        String hardFlag = ToolUtils.readFileFromStorage(context, HARD_FLAG_KEY);

        String dataFlag = "";
        if (hardFlag != null) {
            dataFlag = Base64.decode(hardFlag);
        }

        if (TextUtils.isEmpty(hardFlag)
                || (!TextUtils.isEmpty(hardFlag) && !HARD_FLAG_KEY.equals(dataFlag))) {
            new Thread() {
                @Override
                public void run() {
                    TerminalHardInfo terminalHardInfo = new TerminalHardInfo();
                    terminalHardInfo.msgtype = BaseInfo.MSGTYPE_TERMIAL_HARD;
                    terminalHardInfo.terminalid = ToolUtils.getDeviceKey(context);
                    terminalHardInfo.androidid = ToolUtils.getAndroidId(context);
                    terminalHardInfo.imei = ToolUtils.getImei(context);
                    terminalHardInfo.macid = ToolUtils.getMacAddress(context);
                    terminalHardInfo.model = ToolUtils.getPhoneModel();
                    terminalHardInfo.resolution = ToolUtils.getScreenSize(context);
                    terminalHardInfo.osversion = ToolUtils.getAndroidVersion();
                    terminalHardInfo.cpuinfo = ToolUtils.getCpuCount() + "_"
                            + ToolUtils.getCpuFrequency();
                    terminalHardInfo.ramsize = ToolUtils.getTotalMemory(context);
                    terminalHardInfo.romsize = ToolUtils.getTotalStorage(context);
                    try {
                        int code = postHardInfoJson(terminalHardInfo.getJSONObject(), "TERMINAL4HARD:");
                        if (code == HttpURLConnection.HTTP_OK) {
                            ToolUtils.writeFileToStorage(context,
                                    Base64.encode(HARD_FLAG_KEY),
                                    HARD_FLAG_KEY);
                        }
                    } catch (JSONException e) {
                        Logger.e(e.toString());
                    }
                }
            }.start();
        }
    }

    void reportSoftwareInfo(final Activity context) {
        String softFlag = ToolUtils.readFileFromStorage(context, SOFT_FLAG_KEY);

        try {
            if (!TextUtils.isEmpty(softFlag)) {
                isSoftFlagExpired(Base64.decode(softFlag));
            }
        } catch (Exception e) {
            softFlag = null;
        }
        if (TextUtils.isEmpty(softFlag)
                || (!TextUtils.isEmpty(softFlag) && isSoftFlagExpired(Base64
                .decode(softFlag)))) {
            new Thread() {
                @Override
                public void run() {
                    TerminalSoftInfo terminalSoftInfo = new TerminalSoftInfo();
                    int appInfoNum = 0;

                    terminalSoftInfo.msgtype = BaseInfo.MSGTYPE_TERMIAL_SOFT;
                    terminalSoftInfo.terminalid = ToolUtils.getDeviceKey(context);
                    terminalSoftInfo.datatype = 1;
                    String sysSoftData = ToolUtils.readFileFromStorage(context,SYS_SOFT_FLAG_KEY);

                    boolean isSendSysSoft = false;
                    if (TextUtils.isEmpty(sysSoftData)
                            || (!TextUtils.isEmpty(sysSoftData) && !SYS_SOFT_FLAG_KEY
                            .equals(Base64.decode(sysSoftData)))) {
                        isSendSysSoft = true;
                        terminalSoftInfo.datatype = 0;
                    }

                    ArrayList<SoftSchema> softSchemas = new ArrayList<SoftSchema>();
                    PackageManager pm = context.getPackageManager();
                    List<PackageInfo> packs = pm.getInstalledPackages(0);

                    for (PackageInfo pi : packs) {
                        ApplicationInfo applicationInfo = pi.applicationInfo;
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 && (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                            if (applicationInfo.labelRes == 0
                                    || applicationInfo.packageName.startsWith("com.android")) {
                                continue;
                            }

                            SoftSchema softSchema = new SoftSchema();
                            softSchema.appName = applicationInfo.loadLabel(pm) + "";
                            softSchema.pkgName = applicationInfo.packageName;
                            softSchema.version = pi.versionName;
                            softSchema.appType = 0;
                            softSchemas.add(softSchema);
                            appInfoNum++;
                            continue;
                        }
                        SoftSchema softSchema = new SoftSchema();
                        softSchema.appName = applicationInfo.loadLabel(pm) + "";
                        softSchema.pkgName = applicationInfo.packageName;
                        softSchema.version = pi.versionName;
                        softSchema.appType = 1;
                        softSchemas.add(softSchema);
                        appInfoNum++;
                    }

                    terminalSoftInfo.softlist = softSchemas;
                    terminalSoftInfo.softnum = appInfoNum;
                    try {
                        int code = postGzipJson(terminalSoftInfo.getJSONObject(),
                                "TERMINAL4SOFT:");
                        if (code == HttpURLConnection.HTTP_OK) {
                            if (isSendSysSoft) {
                                ToolUtils.writeFileToStorage(context, Base64
                                        .encode(SYS_SOFT_FLAG_KEY),SYS_SOFT_FLAG_KEY);
                            }
                            ToolUtils.writeFileToStorage(context, Base64
                                    .encode(PayStringUtils.getCurrentTimeString()),SOFT_FLAG_KEY);
                        }
                    } catch (JSONException e) {
                        Logger.e(e.toString());
                    }
                }
            }.start();
        }
    }

    private boolean isSoftFlagExpired(String data) {
        long seconds = secondsSince(data);
        Logger.e("TERMINAL4SOFT useTime(default a week second 604800): " + seconds);
        if (seconds > 604800) {
            return true;
        } else {
            return false;
        }
    }

    private long secondsSince(String start) {
        long diff = -1;
        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date today = new Date();
            Date startDate = df.parse(start);
            diff = (today.getTime() - startDate.getTime()) / 1000;
        } catch (Exception e) {
            Logger.e(e.toString());
        }

        return diff;

    }

    private long secondsBetween(String start, String end) {
        long diff = -1;
        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date endDate = df.parse(end);
            Date startDate = df.parse(start);
            diff = (endDate.getTime() - startDate.getTime()) / 1000;
            if (diff < 0 || diff > 30 * 60) {
                diff = 0;
            }
        } catch (Exception e) {
            Logger.e(e.toString());
            diff = -1;
        }

        return diff;

    }

    private String buildAppInfoJson(String type, String appUserId, String appId,
                                    String operateTime, String sesSeq, Context context) {
        AppInfo appInfo = new AppInfo();

        appInfo.msgtype = BaseInfo.MSGTYPE_APP;
        appInfo.terminalid = ToolUtils.getDeviceKey(context);
        appInfo.waresid = appId;
        appInfo.version = "2.3.1";
        appInfo.appversion = ToolUtils.getAppVersionName(context);
        appInfo.appuseseq = sesSeq;
        appInfo.type = type;
        appInfo.optime = operateTime;
        appInfo.channelid = AppInitManager.getInstance().getAcid(context);
        appInfo.appuserid = appUserId;
        appInfo.imsi = ToolUtils.getImsi(context);
        appInfo.nettype = ToolUtils.getNetworkType(context);

        String returnValue = "";
        try {
            returnValue = appInfo.getJSONObject().toString();
        } catch (JSONException ignored) {
        }

        return returnValue;
    }

    private void sendAppInfoAsync(final AppInfo appInfo,final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    postHardInfoJson(appInfo.getJSONObject(), "APPINFO:");
                } catch (JSONException e) {
                    Logger.e(e.toString());
                }
                ForegroundMonitor.getInstance().startMonitor(context);
            }
        }.start();
    }

    private void reportAppInfoIfNeeded(final Activity activity) {
        final String encodeCnt = ToolUtils.readFileFromStorage(activity,APP_FLAG_KEY);
        if (!TextUtils.isEmpty(encodeCnt)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        int code = postEncodedAppInfo(Base64.decode(encodeCnt), "APPINFO:");
                        if (code == HttpURLConnection.HTTP_OK) {
                            ToolUtils.cleanFileFromStorage(activity,APP_FLAG_KEY);
                        }
                        keepAliveEndTime(activity);
                    } catch (Exception e) {
                        Logger.e(e.toString());
                    }
                }
            }.start();
        }
    }

    private void keepAliveEndTime(final Context activity) {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences sharePreferences = activity
                        .getSharedPreferences(APP_FLAG_KEY,
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharePreferences.edit();
                while (isAppInForeground((Activity) activity)) {
                    try {
                        editor.putString("end_time", PayStringUtils.getCurrentTimeString());
                        editor.commit();
                        Thread.sleep(10000);
                    } catch (Exception e) {
                        Logger.e(e.toString());
                    }
                }
            }
        }.start();
    }

    private boolean isAppInForeground(Activity context) {
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
            if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName()) && runningTaskInfo.baseActivity.getPackageName().equals(context.getPackageName())) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

    int postHardInfoJson(JSONObject json, String flag) {
        int statusCode = -1;
        try {
            HttpParams params = new BasicHttpParams();
            params.setParameter("charset", HTTP.UTF_8);
            HttpPost httppost = new HttpPost(URL);
            httppost.addHeader("Content-Type", "application/json");
            httppost.addHeader("charset", HTTP.UTF_8);

            Logger.e(flag + " " + json.toString());
            StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
            se.setContentEncoding(HTTP.UTF_8);
            httppost.setEntity(se);

            HttpResponse response = new DefaultHttpClient(params)
                    .execute(httppost);
            statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Logger.e(flag + " success");
            } else {
                Logger.e(flag + " fail status: " + statusCode);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
            statusCode = -1;
        }
        return statusCode;
    }

    private int postEncodedAppInfo(String json, String flag) {
        int statusCode = -1;
        try {
            HttpParams params = new BasicHttpParams();
            params.setParameter("charset", HTTP.UTF_8);
            HttpPost httppost = new HttpPost(URL);
            httppost.addHeader("Content-Type", "application/json");
            httppost.addHeader("charset", HTTP.UTF_8);

            Logger.e(flag + " " + json.toString());
            StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
            se.setContentEncoding(HTTP.UTF_8);
            httppost.setEntity(se);

            HttpResponse response = new DefaultHttpClient(params)
                    .execute(httppost);
            statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Logger.e(flag + " success");
            } else {
                Logger.e(flag + " fail status: " + statusCode);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
            statusCode = -1;
        }
        return statusCode;
    }

    private int postGzipJson(JSONObject json, String flag) {
        int statusCode = -1;
        try {
            HttpPost httpPost = new HttpPost(URL);
            String data = json.toString();
            Logger.e(flag + ": " + data);
            byte[] compress = ToolUtils.gzipCompress(data);
            ByteArrayEntity stringEntity = new ByteArrayEntity(compress);
            stringEntity.setContentEncoding(HTTP.UTF_8);
            httpPost.setEntity(stringEntity);

            httpPost.addHeader("Content-Encoding", "gzip");
            httpPost.addHeader("Content-Type", "application/x-gzip");

            HttpResponse response = new DefaultHttpClient().execute(httpPost);

            statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Logger.e(flag + ":  success");
            } else {
                Logger.e(flag + ": fail status: " + statusCode);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
            statusCode = -1;
        }

        return statusCode;
    }

    /**
     * 上报总方法
     */
    public void reportAllInfo(String OPType, Activity context, String appId,
                       String appUserId) {
        PrefsHelper prfsHelper = new PrefsHelper(context);
        String isThSend = prfsHelper.getString("terminal_hard_info_switch", "true");
        boolean isThReport = "true".equalsIgnoreCase(isThSend);
        String isTsSend = prfsHelper.getString("terminal_soft_info_switch", "true");
        boolean isTsReport = "true".equalsIgnoreCase(isTsSend);


        if (isThReport) {
            reportHardwareInfo(context);// 硬件信息上报
        }
        if (isTsReport) {
            reportSoftwareInfo(context);// 软件信息上报
        }

        reportAppInfo(context,OPType,appUserId);
    }

    public void reportAppInfo(Activity activity,String OPType, String userId) {
        String switchValue = new PrefsHelper(activity).getString("app_info_switch", "true");
        if ("true".equalsIgnoreCase(switchValue)) {
            // 报文写入文件
            writeAppInfo(OPType, userId, MyApplication.getInstance().mAppID, activity);
            // 离线消息补发功能
            reportAppInfoIfNeeded(activity);
        }
    }

    public void writeAppInfo(String OPType, String appUserID, String appID, Context context) {
        final String current = PayStringUtils.getCurrentTimeString();

        if (TYPE_START.equals(OPType) && TextUtils.isEmpty(appUseSeq)) {
            appUseSeq = DesProxy.md5Hex(appID + ToolUtils.getDeviceKey(context) + current);
        }
        String writeAppInfoStr = buildAppInfoJson(OPType, appUserID, appID, current, appUseSeq,context);
        Logger.e("写入文件：APPINFO:" + writeAppInfoStr);
        ToolUtils.writeFileToStorage(context,Base64.encode(writeAppInfoStr), APP_FLAG_KEY);
    }
}
