package com.baidu.android.pay.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A Cache kept in files under the app's cache folder, one file per key: the header (key, etag,
 * serverDate, softTtl, ttl) and then the data.
 */
public class DiskBasedCache implements Cache {

    private static final String CACHE_DIR = "ebpay_cashdesk";

    private final File mRootDirectory;

    public DiskBasedCache(Context context) {
        mRootDirectory = new File(context.getCacheDir(), CACHE_DIR);
    }

    /**
     * The header of the key's entry, without reading its data; null when there is none.
     */
    public synchronized CacheHeader getCacheHeader(String key) {
        DataInputStream in = null;
        try {
            File file = getFileForKey(key);
            if (!file.exists()) {
                return null;
            }
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            CacheHeader header = CacheHeader.readHeader(in);
            return key.equals(header.key) ? header : null;
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public synchronized Entry get(String key) {
        DataInputStream in = null;
        try {
            File file = getFileForKey(key);
            if (!file.exists()) {
                return null;
            }
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            CacheHeader header = CacheHeader.readHeader(in);
            if (!key.equals(header.key)) {
                return null;
            }
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return header.toEntry(data);
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (!mRootDirectory.exists() && !mRootDirectory.mkdirs()) {
            return;
        }
        File file = getFileForKey(key);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            new CacheHeader(key, entry).writeHeader(out);
            byte[] data = entry.data == null ? new byte[0] : entry.data;
            out.writeInt(data.length);
            out.write(data);
            out.close();
            out = null;
        } catch (IOException e) {
            file.delete();
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Pushes the soft lifetime of the key's entry to softTtl milliseconds from now: the server
     * said the data is still current.
     */
    public synchronized void updateDate(String key, long softTtl) {
        Entry entry = get(key);
        if (entry != null) {
            entry.softTtl = System.currentTimeMillis() + softTtl;
            put(key, entry);
        }
    }

    @Override
    public synchronized void clear() {
        IOUtils.deleteFile(mRootDirectory);
    }

    private File getFileForKey(String key) {
        try {
            return new File(mRootDirectory, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class CacheHeader {
        String key;
        public String etag;
        long serverDate;
        public long softTtl;
        public long ttl;

        CacheHeader() {
        }

        CacheHeader(String key, Entry entry) {
            this.key = key;
            etag = entry.etag;
            serverDate = entry.serverDate;
            softTtl = entry.softTtl;
            ttl = entry.ttl;
        }

        static CacheHeader readHeader(DataInputStream in) throws IOException {
            CacheHeader header = new CacheHeader();
            header.key = in.readUTF();
            header.etag = in.readUTF();
            header.serverDate = in.readLong();
            header.softTtl = in.readLong();
            header.ttl = in.readLong();
            return header;
        }

        void writeHeader(DataOutputStream out) throws IOException {
            out.writeUTF(key);
            out.writeUTF(etag == null ? "" : etag);
            out.writeLong(serverDate);
            out.writeLong(softTtl);
            out.writeLong(ttl);
        }

        Entry toEntry(byte[] data) {
            Entry entry = new Entry();
            entry.data = data;
            entry.etag = etag;
            entry.serverDate = serverDate;
            entry.softTtl = softTtl;
            entry.ttl = ttl;
            return entry;
        }
    }
}
