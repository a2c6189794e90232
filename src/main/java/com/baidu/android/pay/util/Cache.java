package com.baidu.android.pay.util;

/**
 * A cache of byte bodies by key, each with its etag and lifetimes.
 */
public interface Cache {

    public Entry get(String key);

    public void put(String key, Entry entry);

    public void clear();

    public static class Entry {
        public byte[] data;
        /** Version of the data, sent back to ask whether it changed. */
        public String etag;
        /** When the data was fetched, in milliseconds. */
        public long serverDate;
        /** Until this time the data is used without asking the server. */
        public long softTtl;
        /** After this time the data is not used at all. */
        public long ttl;
    }
}
