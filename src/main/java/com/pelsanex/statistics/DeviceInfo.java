/*
 * Gathers device, SIM, network and hardware details, formats dates and collections as strings, and
 * stores small text values either on external storage or in app-private files. Most readers query
 * a system service or a file under /sys or /proc and turn missing values or failures into an empty
 * string, "N/A", zero, null or a fallback count. Files on external storage live in one hidden
 * folder under the storage root, while the cache helpers use the app's private file area. readFile
 * and writeFile pick between the two by the current mount state, so a value must be read under the
 * same mount state it was written in to be found. Nothing here keeps state between calls.
 */
package com.pelsanex.statistics;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Stateless helper: every method is static and works only from its arguments, system services and
 * the file system.
 */
public class DeviceInfo {
    /**
     * 获取imsi
     */
    public static String getImsi(Context context) {
        Logger.e("context =" + context);
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever the telephony service reports; when no subscriber ID is available this
        // can be null, so callers must check.
        return tm.getSubscriberId();
    }

    /**
     * 得到手机唯一标示串
     */
    public static String getDeviceFingerprint(Context activity) {
        // Concatenates IMEI, Android ID and MAC address in that fixed order before hashing, so
        // reordering them or changing any helper's empty-value default yields a different
        // fingerprint for the same device.
        return DesProxy.md5Hex(getImei(activity).concat(getAndroidId(activity))
                .concat(getMacAddress(activity)));
    }

    public static String getImei(Context context) {
        String imei;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();

        // A missing device ID becomes "" so that the concatenation in getDeviceFingerprint still
        // has a string to work with.
        return (imei != null) ? imei : "";
    }

    public static String getAndroidId(Context mActivity) {
        String androidId;
        ContentResolver contentResolver = mActivity.getContentResolver();
        // The value is looked up through Settings.System using the ANDROID_ID key constant; a null
        // result is mapped to "" below.
        androidId = Settings.System.getString(contentResolver,
                Settings.Secure.ANDROID_ID);

        return (androidId != null) ? androidId : "";
    }

    public static String getMacAddress(Context mActivity) {
        String macAddress;
        WifiManager wifiMgr = (WifiManager) mActivity
                .getSystemService(Context.WIFI_SERVICE);
        // Both a missing Wi-Fi service and missing connection info fall through to "" instead of
        // throwing.
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
                .getConnectionInfo());
        macAddress = null == wifiInfo ? "" : wifiInfo.getMacAddress();

        return (macAddress != null) ? macAddress : "";
    }

    /**
     * 格式化日期
     */
    public static String formatDate(String str) {
        // Only a 14-character string is reformatted, and only its first eight characters are kept,
        // e.g. "abcdefghijklmn" becomes "abcd-ef-gh"; any other input, null included, is returned
        // unchanged.
        if (str != null && !"".equals(str) && str.length() == 14) {
            StringBuffer sb = new StringBuffer();
            str = sb.append(str.substring(0, 4)).append("-")
                    .append(str.substring(4, 6)).append("-")
                    .append(str.substring(6, 8)).toString();
        }
        return str;
    }

    /**
     * 格式化时间
     */
    public static String formatTime(String str) {
        // Uses the last six characters of a 14-character string, e.g. "abcdefghijklmn" becomes
        // "ij:kl:mn"; other lengths and null come back as given.
        if (str != null && !"".equals(str) && str.length() == 14) {
            StringBuffer sb = new StringBuffer();
            str = sb.append(str.substring(8, 10)).append(":")
                    .append(str.substring(10, 12)).append(":")
                    .append(str.substring(12, 14)).toString();
        }
        return str;
    }

    /**
     * 判断是否属于中国移动的营运商
     */
    public static boolean isChinaMobile(String imsi) {
        // Compares only the leading digits of the IMSI with three fixed prefixes; null or empty
        // input gives false.
        if (!TextUtils.isEmpty(imsi)
                && (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi
                .startsWith("46007"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否属于中国联通的营运商
     */
    public static boolean isChinaUnicom(String imsi) {
        // Single-prefix check; null or empty input gives false.
        if (!TextUtils.isEmpty(imsi) && imsi.startsWith("46001")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否属于中国电信的营运商
     */
    public static boolean isChinaTelecom(String imsi) {
        // Single-prefix check; null or empty input gives false.
        if (!TextUtils.isEmpty(imsi) && imsi.startsWith("46003")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取手机号
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The line number comes straight from the SIM record and can be null or empty when the SIM
        // does not store it.
        return tm.getLine1Number();
    }

    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; having no active
        // network counts as unavailable.
        return !(networkinfo == null || !networkinfo.isConnected());
    }

    /**
     * 检测是否有卡
     */
    public static boolean hasSim(Context context) {
        boolean b;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT: // 无卡
                b = false;
                break;
            case TelephonyManager.SIM_STATE_READY: // 有卡
                b = true;
                break;
            // For unknown or locked SIM states the card counts as present if an IMSI can still be
            // read.
            case TelephonyManager.SIM_STATE_UNKNOWN: // 未知或锁定，按能否读到imsi判断
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                if (null != tm.getSubscriberId()) {
                    b = true;
                } else {
                    b = false;
                }
                break;
            // Any other SIM state counts as having no card.
            default:
                b = false;
                break;
        }

        return b;
    }

    /**
     * 把Map转换成String
     */
    public static String mapToString(HashMap<String, ?> map) {
        String result = "";
        // A null or empty map gives "", not "[]".
        if (map == null || map.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        Set<String> set = map.keySet();
        for (String key : set) {
            // Entries are written back to back with no separator and in the map's iteration order,
            // e.g. keys a→1 and b→2 can produce "[a:1b:2]"; a null value throws here.
            sb.append(key).append(":").append(map.get(key).toString());
        }
        result = sb.append("]").toString();

        return result;
    }

    /**
     * 将list转换为String
     */
    public static String listToString(ArrayList<?> feeinfoList) {
        String result = "";
        // A null or empty list gives "", not "[]".
        if (feeinfoList == null || feeinfoList.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("[");

        for (Object o : feeinfoList) {
            // Every element, the last one included, is followed by "~", so two items x and y give
            // "[x~y~]".
            sb.append(o.toString() + "~");
        }
        result = sb.append("]").toString();

        return result;
    }

    // 空实现
    public static void ignoreActivity(Activity act) {
    }

    public static int dipToPx(int dip, Context ctx) {
        DisplayMetrics dm;
        dm = ctx.getResources().getDisplayMetrics();

        // Truncates toward zero, e.g. 10 dip at density 1.5 gives 15 px, and 3 dip at density 1.5
        // gives 4 px.
        return (int) (dip * dm.density);
    }

    // 写用户标志
    public static void writeUserFlag(String id) {
        // Stored on external storage, so readUserFlag only sees it while that storage is mounted.
        writeFileFromSDCard(id, ".userflag");
    }

    // 写文件到SD卡
    public static void writeFileFromSDCard(String data, String fileName) {
        String sDStateString = Environment.getExternalStorageState();
        try {
            // With no mounted external storage the call returns silently and writes nothing.
            if (!sDStateString.equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            File SDFile = Environment.getExternalStorageDirectory();
            File myDir = new File(SDFile.getAbsolutePath() + File.separator
                    + ".baidu_ebpay");
            File myFile = new File(SDFile.getAbsolutePath() + File.separator
                    + ".baidu_ebpay" + File.separator + fileName);
            if (!myDir.exists()) {
                // mkdir creates a single level, which is enough here because the parent is the
                // storage root itself.
                myDir.mkdir();
                myFile.createNewFile();
            } else {
                if (!myFile.exists()) {
                    myFile.createNewFile();
                }
            }
            // Opening without append mode replaces any earlier content of the file.
            FileOutputStream fOut = new FileOutputStream(myFile);
            fOut.write(data.getBytes());

            fOut.close();
        } catch (Exception e) {
        }
    }

    // 写默认文件到缓存
    public static void writeDefaultCacheFile(String data, Context context) {
        // Uses the same private file name that readDefaultCacheFile reads and cleanDefaultCacheDir
        // deletes.
        writeFileFromCache(data, ".baidu_ebpay", context);
    }

    // 写文件到缓存
    public static void writeFileFromCache(String data, String fileName,
                                          Context context) {
        try {
            // MODE_PRIVATE replaces the file's contents on every call; a failure is only logged,
            // so callers cannot tell whether the write happened.
            FileOutputStream fos = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            fos.write(data.getBytes());
            fos.close();
        } catch (Exception e) {
            Logger.e("write cache error");
        }
    }

    public static void cleanFileFromCache(String cacheFileName, Context context) {
        // getFileStreamPath addresses the same app-internal file that openFileOutput writes.
        File file = context.getFileStreamPath(cacheFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean hasSDcard() {
        String sDStateString = Environment.getExternalStorageState();
        // Only the fully mounted state counts; read-only and every other state return false.
        if (!sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    public static void cleanFlagFromSDCard() {
        String sDStateString = Environment.getExternalStorageState();
        // Deletes the file that writeUserFlag creates; when storage is not mounted the call does
        // nothing.
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            File SDFile = Environment.getExternalStorageDirectory();
            File myFile = new File(SDFile.getAbsolutePath() + File.separator
                    + ".baidu_ebpay" + File.separator + ".userflag");
            if (myFile.exists()) {
                myFile.delete();
            }
        }
    }

    public static void cleanDefaultCacheDir(Context context) {
        // Resolves the same private file name that writeDefaultCacheFile writes to, so this
        // deletes that file.
        File file = context.getFileStreamPath(".baidu_ebpay");
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static String readDefaultCacheFile(Context context) {
        return readFileFromCache(context, ".baidu_ebpay");
    }

    // 从缓存中读取文件
    public static String readFileFromCache(Context context, String fileName) {
        try {
            // A missing file or any read error is caught below and gives null rather than an empty
            // string.
            FileInputStream fis = context.openFileInput(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            fis.close();
            baos.close();

            // Converts the collected bytes with the platform's default charset, which is also what
            // writeFileFromCache used through String.getBytes.
            return baos.toString();
        } catch (Exception e) {
        }
        return null;
    }

    // 读取用户标志
    public static String readUserFlag() {
        // Returns null when storage is unmounted, the file is missing or reading fails.
        return readFileFromSDCard(".userflag");
    }

    public static String readFile(Context context, String fileName) {
        // The location is chosen anew on each call, so this finds data only if writeFile saw the
        // same mount state.
        if (hasSDcard()) {
            return readFileFromSDCard(fileName);
        } else {
            return readFileFromCache(context, fileName);
        }
    }

    public static void writeFile(Context context, String data, String fileName) {
        // Mirrors readFile: external storage when mounted, the app-private file otherwise.
        if (hasSDcard()) {
            writeFileFromSDCard(data, fileName);
        } else {
            writeFileFromCache(data, fileName, context);
        }
    }

    // 从SD卡中读取文件
    public static String readFileFromSDCard(String fileName) {
        String sDStateString = Environment.getExternalStorageState();
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File SDFile = Environment.getExternalStorageDirectory();
                File myFile = new File(SDFile.getAbsolutePath() + File.separator
                        + ".baidu_ebpay" + File.separator + fileName);
                if (myFile.exists()) {
                    FileInputStream fInput = new FileInputStream(myFile);
                    InputStreamReader inputReader = new InputStreamReader(fInput);
                    BufferedReader bufReader = new BufferedReader(inputReader);
                    String line = "";
                    String Result = "";
                    while ((line = bufReader.readLine()) != null) {
                        // Blank lines are dropped and the remaining lines are joined with no
                        // separator, so any line breaks in stored data are lost.
                        if (line.trim().length() > 0) {
                            Result += line;
                        }
                    }
                    fInput.close();
                    return Result;
                }
            } catch (Exception e) {
            }
        }
        // Reached when storage is unmounted, the file does not exist or an exception was
        // swallowed.
        return null;

    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Written as width*height of the default display, e.g. "1080*1920".
        return width + "*" + height;
    }

    /**
     * 获取android版本
     */
    public static String getAndroidVersion() {

        // Prefixes the release string, e.g. a release of "9" gives "Android 9".
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {

        // The manufacturer is put in front of the model only when it is non-empty.
        if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
            return Build.MANUFACTURER + " " + Build.MODEL;
        } else {
            return Build.MODEL;
        }
    }

    /**
     * 获取设备cpu主频
     */
    public static String getCpuMaxFrequency() {
        String result = "N/A";
        try {
            FileReader fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            // The first line of the file is taken as the maximum frequency; a read failure leaves
            // "N/A", which the parse below rejects.
            result = text.trim();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        long lresult = -1;
        try {
            lresult = Long.parseLong(result);
        } catch (Exception e) {
            lresult = -1;
        }

        // Both a missing file and unparsable content end up here and give "N/A".
        if (lresult == -1)
            return "N/A";

        // Divides by one million, which treats the file's value as kHz, e.g. 1800000 gives "1.8
        // GHz".
        return String.format("%2.1f GHz", Long.parseLong(result) / 1000000.0f);
    }

    /**
     * 获取设备CPU核数
     */
    public static int getCpuCount() {
        class CpuDirFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {

                // Accepts only names of "cpu" plus exactly one digit, so cpu0 through cpu9 count
                // while entries such as cpufreq or cpuidle do not.
                return Pattern.matches("cpu[0-9]", pathname.getName());
            }
        }

        int cpuCount = 1;
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");

            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            Log.d("cpu", "CPU Count: " + files.length);
            // The count is the number of matching entries under /sys/devices/system/cpu.
            cpuCount = files.length;
        } catch (Exception e) {
            // Print exception
            Log.d("cpu", "CPU Count: Failed.");
            e.printStackTrace();
            // Any failure, including listFiles returning null and the length access throwing,
            // falls back to one core.
            cpuCount = 1;
        }
        return cpuCount;
    }

    /**
     * 获取手机总运存
     */
    public static int getTotalMemory(Context context) {
        String file_path = "/proc/meminfo";
        long initialMemory = 0;
        try {
            FileReader fr = new FileReader(file_path);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            // Reads only the first line of /proc/meminfo and takes its second whitespace-separated
            // token as a kB figure, then multiplies by 1024 to get bytes.
            initialMemory = Long.valueOf(localBufferedReader.readLine()
                    .split("\\s+")[1]) * 1024;
            localBufferedReader.close();

        } catch (IOException e) {
        }
        // Converts bytes to MiB, e.g. "MemTotal: 2048000 kB" gives 2048000 × 1024 / 1024 / 1024 =
        // 2000; an IO failure leaves 0.
        return (int) (initialMemory / 1024 / 1024);
    }

    /**
     * 获取手机总存储
     */
    public static int getTotalStorage(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Total size of the data partition in MiB; the product is taken in long before the int
        // cast, so only the final MiB figure is narrowed.
        return (int) (totalBlocks * blockSize / 1024 / 1024);
    }

    /**
     * 获取应用版本号
     */
    public static String getAppVersionName(Context mActivity) {
        String versionName = null;
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.toString());
        }

        // Null when the package manager cannot find this app's own package.
        return versionName;
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        String netWork = "";
        try {
            ConnectivityManager connec = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connec.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                // Wi-Fi is checked first, and only other connection types look at the cellular
                // network type.
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netWork = "wifi";
                } else {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    int networkType = tm.getNetworkType();
                    switch (networkType) {
                        // An unknown cellular type leaves the result as "".
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            netWork = "2g";
                            break;
                        // Every cellular type other than GPRS, EDGE and unknown is reported as
                        // "3g", including newer types.
                        default:
                            netWork = "3g";
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }

        // "" also comes back when there is no available active network or any step throws.
        return netWork;
    }

    /**
     * 判断是否有百度定位相关api
     */
    public static boolean hasBaiduPosition(Context context) {
        // Reads the bundled build-info asset as JSON; any parse error, missing key or unreadable
        // asset makes the answer false.
        String content = readAssetFile(context, "pay_secservice_build_info");
        boolean has_baidu_position = false;
        try {
            JSONObject json = new JSONObject(content);
            has_baidu_position = json.getBoolean("has_baidu_position");
        } catch (Exception e) {
            Logger.e(e.toString());
            has_baidu_position = false;
        }

        return has_baidu_position;
    }

    /**
     * 读取assest下的文件
     */
    public static String readAssetFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
        } catch (IOException e2) {
            Logger.e(e2.toString());
        }
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String tempString = null;
            // Lines are appended without line breaks, which keeps JSON content intact but merges
            // multi-line text.
            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString);
            }
            reader.close();
        } catch (IOException e) {
            Logger.e(e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }

        // On a read error whatever was gathered before the error is returned, possibly "".
        return sb.toString();
    }

    /**
     * 获取周围wifi信息
     */
    public static String getWifiCellId(Context context) {
        String wifiCellId = "";
        try {
            WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // With Wi-Fi switched off the result stays "".
            if (wm.isWifiEnabled()) {
                StringBuilder sb = new StringBuilder();
                List<ScanResult> wifiList = wm.getScanResults();
                for (int i = 0; i < wifiList.size(); i++) {
                    ScanResult result = wifiList.get(i);
                    // Each access point adds BSSID_SSID_level#, e.g. two results give
                    // "b1_s1_-40#b2_s2_-70#".
                    sb.append(result.BSSID).append("_").append(result.SSID)
                            .append("_").append(result.level).append("#");
                }
                // Cuts the trailing "#", turning the example above into "b1_s1_-40#b2_s2_-70".
                wifiCellId = sb.substring(0, sb.length() - 1).toString();
            }
        } catch (Exception e) {
            Logger.e("get getWifiCellId error.");
        }

        return wifiCellId;
    }

    /**
     * 获取基站信息
     */
    public static String getCellInfo(Context context) {
        String cellInfoString = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = tm.getNetworkType();
            int cellId = 0;
            int locationAreaCode = 0;
            String mobileNetworkCode = "";
            String mobileCountryCode = "";
            String radioType = "";
            ArrayList<NeighboringCellInfo> ar_NeighboringCellInfo = new ArrayList<NeighboringCellInfo>();
            // Only the CDMA, EVDO-A and 1xRTT types use the CDMA cell location; GSM handling is
            // limited to EDGE and GPRS, and other types return null.
            if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || networkType == TelephonyManager.NETWORK_TYPE_CDMA
                    || networkType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
                cellId = location.getBaseStationId();
                locationAreaCode = location.getNetworkId();
                // For CDMA the system ID is used as the network code and the network ID as the
                // area code.
                mobileNetworkCode = location.getSystemId() + "";
                // The first three digits of the operator string are the mobile country code, e.g.
                // "12345" gives "123".
                mobileCountryCode = tm.getNetworkOperator().substring(0, 3);
                radioType = "cdma";
            } else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                cellId = location.getCid();
                locationAreaCode = location.getLac();
                // Characters 3 to 5 give a two-digit network code, e.g. "12345" gives "45"; a
                // longer code is cut to two digits.
                mobileNetworkCode = tm.getNetworkOperator().substring(3, 5);
                mobileCountryCode = tm.getNetworkOperator().substring(0, 3);
                radioType = "gsm";
            } else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) {
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                cellId = location.getCid();
                locationAreaCode = location.getLac();
                mobileNetworkCode = tm.getNetworkOperator().substring(3, 5);
                mobileCountryCode = tm.getNetworkOperator().substring(0, 3);
                radioType = "gsm";
            } else {
                Logger.e("Current Not Support This Type.");
                return null;
            }

            // Joined in the order networkType_cellId_areaCode_networkCode_countryCode_radioType,
            // e.g. "2_17_42_45_123_gsm".
            cellInfoString = new StringBuilder().append(networkType).append("_").append(cellId)
                    .append("_").append(locationAreaCode).append("_")
                    .append(mobileNetworkCode).append("_").append(mobileCountryCode).append("_")
                    .append(radioType).toString();
        } catch (Exception e) {
            Logger.e("get cellinfo error.");
        }

        // "" when an exception was caught, null for unsupported network types, otherwise the
        // joined string.
        return cellInfoString;
    }

    public static byte[] gzipCompress(String str) {
        // Null and empty input both give null rather than an empty byte array.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        byte[] bResult = null;
        try {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            // The text is encoded as UTF-8, so receivers must decode it the same way after
            // decompressing.
            byte[] data = str.getBytes("utf-8");
            gzip.write(data);
            // finish writes the remaining compressed data and the gzip trailer before the bytes
            // are copied out; without it the output would be cut short.
            gzip.finish();
            gzip.close();
            bResult = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when compression throws, otherwise the complete gzip byte stream.
        return bResult;
    }
}
