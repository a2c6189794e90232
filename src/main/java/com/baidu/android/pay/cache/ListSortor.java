/*
 * Comparators for sorting cache entries by expiry time or by last access, and name-value pairs by
 * name.
 */
package com.baidu.android.pay.cache;

import java.util.Comparator;

import org.apache.http.NameValuePair;

public class ListSortor {
	
    static class ExpiresComparator implements Comparator {

        public int compare(Object a, Object b) {
            return compareByExpires((CacheInfo) a, (CacheInfo) b);
        }

        public int compareByExpires(CacheInfo a, CacheInfo b) {
        	long aLong = a.updateTime + a.expires;
        	long bLong = b.updateTime + b.expires;
        	// Orders by updateTime + expires, earliest expiry first; for example, 100+50 sorts
        	// before 120+40.
        	return (aLong - bLong) > 0 ? 1 : (aLong == bLong) ? 0 : -1;
        }
    }
    
    static class AccessTimeComparator implements Comparator {

        public int compare(Object a, Object b) {
            return compareByAccessTime((CacheInfo) a, (CacheInfo) b);
        }

        public int compareByAccessTime(CacheInfo a, CacheInfo b) {
        	long aLong = a.accessTime;
        	long bLong = b.accessTime;
        	// Reversed order: a larger accessTime returns -1, so the most recently accessed
        	// entries come first.
        	return (aLong - bLong) < 0 ? 1 : (aLong - bLong) > 0 ? -1 : 0;
        }
    }
    
	static class NameComparator implements Comparator {
		
		private int mOrderStyle = 0;
		
		NameComparator(int AscOrDesc) {
			mOrderStyle = AscOrDesc;
		}
        public int compare(Object a, Object b) {
            return compareByName((NameValuePair) a, (NameValuePair) b);
        }

        public int compareByName(NameValuePair a, NameValuePair b) {
        	int i = a.getName().compareTo(b.getName());
        	// Only -1 reverses the order to descending; any other value keeps ascending name
        	// order.
        	if (mOrderStyle == -1) {
        		i = -i;
        	}
        	return i;
        }
    }
}
