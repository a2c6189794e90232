package com.baidu.android.pay.cache;

import android.content.Context;

import com.baidu.android.pay.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Fetches one request over HTTP and writes the body to a new file in the download folder.
 */
public class Downloader {

    private static final int TIMEOUT = 30 * 1000;

    private final Context mContext;

    public Downloader(Context context) {
        mContext = context;
    }

    /**
     * Sends the request to url (a GET, or a POST whose form body is mRequestParams), asking for
     * gzip when mCompress is set, and returns the file holding the unzipped body. Returns null
     * when the request fails or the server answers other than 200.
     */
    public File downloadFile(RequestInfo request, String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("User-Agent", CacheConstants.DEFAULT_USER_AGENT);
            if (request.mCompress) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (request.mResMethod == ResMethod.post) {
                byte[] body = Helpers.encodeParams(request.mRequestParams).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                out = conn.getOutputStream();
                out.write(body);
                out.close();
                out = null;
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                LogUtil.w(CacheConstants.TAG, "HTTP " + status + " from " + request.mUri);
                return null;
            }
            in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            file = File.createTempFile(String.valueOf(request.mType), null, getDownloadDir());
            out = new FileOutputStream(file);
            byte[] buffer = new byte[CacheConstants.BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            out = null;
            return file;
        } catch (IOException e) {
            LogUtil.e(CacheConstants.TAG, "download failed: " + request.mUri, e);
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            close(out);
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * CacheConstants.DEFAULT_DL_SUBDIR, or the app's cache folder when that cannot be made.
     */
    private File getDownloadDir() {
        File dir = new File(CacheConstants.DEFAULT_DL_SUBDIR);
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        return mContext.getCacheDir();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
