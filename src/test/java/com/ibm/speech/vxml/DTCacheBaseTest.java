/*
 * Checks that a DTClipCache which logs changes to a delta file can be rebuilt by a second
 * createCache from the same two files. It also checks that keys freed by remove are handed out
 * again before new ones.
 */
package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.telephony.beans.media.DTVoiceSegment;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

/** The cache files the clip and file caches rest on: the delta log and the reuse of names. */
public class DTCacheBaseTest {
    @Test
    public void deltasReplayAndFreedNamesAreReused() throws Exception {
        File dir = File.createTempFile("dtcache", "");
        dir.delete();
        dir.mkdir();
        String so = new File(dir, "t.so").getPath(), delta = new File(dir, "t.do").getPath();
        DTCacheBase c = (DTCacheBase) DTCacheBase.createCache(DTClipCache.class, so, delta, null, null);
        // Attached after creation, so the three puts and the remove below are written to t.do.
        DTCacheBase.createDeltaStream(c, delta, null);
        for (String url : new String[] {"a", "b", "c"})
            c.put(url, new DTVoiceSegment("cat", c.getUniqueKey(), Locale.US));
        c.remove("b");

        DTCacheBase r = (DTCacheBase) DTCacheBase.createCache(DTClipCache.class, so, delta, null, null);
        assertEquals("1", ((DTVoiceSegment) r.get("a")).getName());
        assertNull(r.get("b"));
        assertEquals("3", ((DTVoiceSegment) r.get("c")).getName());
        // The "2" freed by removing b comes back first, then "4", the next unused key.
        assertEquals("2", r.getUniqueKey());
        assertEquals("4", r.getUniqueKey());
    }
}
