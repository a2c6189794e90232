package com.baidu.android.pay.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

/** The notes a shared download keeps per request. */
@RunWith(RobolectricTestRunner.class)
public class CacheNoteTest {

    @Test
    public void aListenersSecondEqualNoteForTheSameRequestIsKeptOnce() {
        RequestInfo request = new RequestInfo(ResType.api, "https://wallet.example/android/0/pay/0");
        HashSet<CacheNote> notes = new HashSet<CacheNote>();
        notes.add(new CacheNote(request, 40992, null, true));
        notes.add(new CacheNote(request, 40992, null, true));
        assertEquals(1, notes.size());
    }
}
