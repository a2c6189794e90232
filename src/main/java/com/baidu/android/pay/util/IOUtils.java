package com.baidu.android.pay.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;

/**
 * The wallet's folders on external storage, and file helpers.
 */
public final class IOUtils {

    private static final String EXTERNAL_DIR = "ebpay";
    private static final String PICTURE_DIR = "picture";
    private static final String TEMP_DIR = "temp";

    private IOUtils() {
    }

    /**
     * The wallet's folder on external storage. It needs no Context, because CacheConstants
     * builds its download folder from it.
     */
    public static File getExternalDir() {
        return new File(Environment.getExternalStorageDirectory(), EXTERNAL_DIR);
    }

    public static void clearPictureDir() {
        deleteFile(new File(getExternalDir(), PICTURE_DIR));
    }

    public static void clearTempDir() {
        deleteFile(new File(getExternalDir(), TEMP_DIR));
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
