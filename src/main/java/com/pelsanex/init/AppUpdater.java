/*
 * Offers an app update, downloads the APK and hands it to the system installer. showUpdateDialog
 * stores the mode and URL and shows a prompt. Its "update" button opens a progress dialog and
 * starts a DownloadThread. That thread streams the file into the external "download" folder and
 * posts MSG_PROGRESS and MSG_FINISH to mHandler, which moves the bar and calls installApk. The
 * thread and the handler share progress, cancelled, savePath and apkFileName. In forced mode (type
 * 1), cancelling or finishing the download ends the process.
 */
package com.pelsanex.init;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdater {

    private Activity activity;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 2;
    private String savePath;
    private ProgressBar mProgress;
    private int progress;
    private Dialog downloadDialog;
    private ActivityManager activityManager = null;
    /**
     * Set by the progress dialog's Cancel button on the UI thread; the download loop checks it
     * after each written chunk and stops.
     */
    private boolean cancelled = false;
    private String downloadUrl = "";
    private String apkFileName = "";
    /**
     * Copied from the type argument of showUpdateDialog; only the value 1 makes the cancel buttons
     * and a finished download exit the process.
     */
    private int mustUpdate = 0;// 0:不强制更新 1:强制更新

    public AppUpdater(Activity activity) {
        this.activity = activity;
    }

    /**
     * 退出应用
     */
    private void exitApp() {
        // 退出程序
        System.exit(0);
    }

    /**
     * 本地更新提示
     *
     * @param ver      提示内容
     * @param activity 当前界面
     * @param type     1 强制更新
     * @param url      下载地址
     */
    public void showUpdateDialog(String ver, Activity activity, int type,
                                 String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("版本更新提示");
        builder.setMessage(ver);
        // Any type other than 1 gives the optional flow with a "later" button.
        mustUpdate = type;
        downloadUrl = url;
        Logger.e("下载URL：" + downloadUrl);
        // The saved file is named after the package, e.g. com.example.app gives
        // com.example.app.apk; installApk rebuilds the same path, so both must use this name.
        apkFileName = getPackageName(activity) + ".apk";
        // 更新
        if (mustUpdate == 1) {
            // 强制更新
            builder.setPositiveButton("立即更新",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any error from dismissing is swallowed so the download still starts.
                            try {
                                dialog.dismiss();
                            } catch (Throwable t) {
                            }
                            showProgressDialog(activity);
                        }
                    });
            // In forced mode, declining ends the whole process; System.exit does not return, so
            // the dismiss below it is not reached.
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitApp(); // 退出应用
                            try {
                                dialog.dismiss();
                            } catch (Throwable t) {
                            }
                        }
                    });
        } else {
            builder.setPositiveButton("立即更新",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Throwable t) {
                            }
                            showProgressDialog(activity);// 更新
                        }
                    });
            // Only closes the prompt; nothing records the choice, so the caller decides when to
            // prompt again.
            builder.setNegativeButton("稍后更新",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Throwable t) {
                            }
                        }
                    });
        }
        Dialog noticeDialog = builder.create();
        // Back and outside taps cannot close the prompt, so the user must press one of the two
        // buttons; this keeps forced mode from being skipped.
        noticeDialog.setCancelable(false);
        try {
            // If showing fails, for example because the activity is finishing, no prompt appears
            // and nothing else happens.
            noticeDialog.show(); // 显示对话框
        } catch (Throwable t) {
        }
    }

    /**
     * 显示下载进度条界面
     *
     * @param act 当前界面
     */
    private void showProgressDialog(Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("版本更新提示");
        View v = DownloadProgressView.getView(act);
        // mProgress must be set before the download starts, because every MSG_PROGRESS writes to
        // it.
        mProgress = (ProgressBar) v
                .findViewById(26200);
        builder.setView(v);
        // In forced mode, cancelling exits the app; otherwise it sets cancelled, and the thread
        // stops after its current chunk, closes the streams and dismisses this dialog.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Throwable t) {
                }
                if (mustUpdate == 1) {
                    exitApp();// 退出应用
                }
                cancelled = true;
            }
        });
        downloadDialog = builder.create();
        try {
            downloadDialog.show();
        } catch (Throwable t) {
        }
        // The download runs on a background thread right after the dialog is shown, so the UI
        // thread is never blocked.
        startDownload(); // 下载文件
    }

    /**
     * 下载文件
     */
    private void startDownload() {
        new DownloadThread().start();
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs AppUpdater, so that
     * thread must have a Looper (normally the UI thread) for the bar and the installer calls to
     * run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // Reads the latest value the thread wrote, so several queued messages all show
                    // the newest percentage.
                    mProgress.setProgress(progress); // 进度
                    break;
                case MSG_FINISH:
                    // startActivity returns at once, so in forced mode the process exits right
                    // after the installer is launched.
                    installApk(); // 安装
                    if (mustUpdate == 1) {
                        exitApp();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class DownloadThread extends Thread {
        @Override
        public void run() {
            try {
                // If external storage is not mounted, nothing is downloaded and MSG_FINISH is
                // never sent; the dialog is still dismissed below.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) { // 判断SD卡是否存在，并且是否具有读写权限
                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/";
                    // For example, a storage root of /sdcard gives /sdcard/download.
                    savePath = sdpath + "download";
                    URL url = new URL(downloadUrl); // 创建URL
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection(); // 打开连接
                    conn.connect();
                    int length = conn.getContentLength(); // 文件大小
                    InputStream is = conn.getInputStream();
                    File file = new File(savePath); // 文件存储路径
                    if (!file.exists()) { // 判断是否存在
                        file.mkdir();
                    }
                    File apkFile = new File(savePath, apkFileName); // 创建文件
                    // Opening the stream truncates any earlier file with the same name, so an
                    // earlier download is replaced.
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // The float cast avoids integer division; e.g. count 51200 of length
                        // 204800 gives 0.25 × 100 = 25.
                        progress = (int) (((float) count / length) * 100); // 计算进度
                        mHandler.sendEmptyMessage(MSG_PROGRESS);
                        // read returns -1 at end of stream, so MSG_FINISH is sent before any
                        // write. A cancelled download ends through the loop condition instead,
                        // never sends MSG_FINISH, and is never installed.
                        if (numread <= 0) { // 读取完成
                            mHandler.sendEmptyMessage(MSG_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread); // 写入文件
                    } while (!cancelled); // 取消下载
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Runs whether the download finished, was cancelled or failed, so the progress
                // dialog always closes.
                downloadDialog.dismiss(); // 关闭对话框
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 安装APK
     */
    private void installApk() {
        File apkfile = new File(savePath, apkFileName);
        // Returns quietly if the file is missing, for example when storage was not mounted.
        if (!apkfile.exists()) { // 不存在则返回
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        activity.startActivity(i); // 安装
    }

    /**
     * 获取包名
     *
     * @param context 当前界面
     * @return 应用包名
     */
    public String getPackageName(Activity context) {
        // Read from the application info, so it gives the app's package even when called with any
        // of its activities.
        String nameStr = context.getApplicationInfo().packageName;
        Logger.e("当前应用名称：" + nameStr);
        return nameStr;
    }
}
