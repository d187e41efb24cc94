/*
 * Runs the mains of DTVoicelet, DTClipCache and DTFileCache in child JVMs through
 * BrowserChild.Run. All children share one cache folder and RMI port, chosen before the tests.
 * That setup also runs the first call, with -loop on dt/call.vxml, and keeps its output and exit
 * code. The tests then check that output, a loop given no input, a second run that finds the clip
 * cached by the first, and the -dump commands on the caches written. run writes all of its input
 * and then closes the child's stdin, so the child reaches end of input after those turns.
 */
package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The vxml command (DTVoicelet main) on the host stand-in's console line, in its own JVM as users
 * start it, then the dump commands on the caches that run wrote.
 */
public class DTVoiceletTest {
    static File cacheDir;
    static String doc, out;
    /**
     * rc holds the exit code of the latest run only, so each test reads it right after calling
     * run.
     */
    static int port, rc;

    static String run(String input, String... args) throws Exception {
        // Run puts these after its own JVM options and before the class name, so they become
        // system properties of the child.
        List<String> cmd = new ArrayList<String>(Arrays.asList("-Dvxml.cache.dir=" + cacheDir,
                                                               "-Ddirecttalk.rmiport=" + port));
        cmd.addAll(Arrays.asList(args));
        BrowserChild.Run child = new BrowserChild.Run(new File("").getAbsoluteFile(), cmd.toArray(new String[0]));
        child.in.write(input);
        // Closing stdin gives the child its end of input, which is what ends the -loop run.
        child.in.close();
        rc = child.end();
        // A trailing newline is added, so checks that contain "\n" can match the last line too.
        return String.join("\n", child.lines) + "\n";
    }

    @BeforeClass
    public static void call() throws Exception {
        cacheDir = File.createTempFile("dtcache", "");
        // Only the fresh path is kept, as the cache folder.
        cacheDir.delete();
        // Port 0 gives a free loopback port, whose number every child uses as its RMI port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        doc = DTVoiceletTest.class.getResource("/dt/call.vxml").toString();
        // Turns: "coffee" for the drink, "/3#" for the cups, then a spoken note ending in "/#".
        out = run("coffee\n/3#\nplease call me back/#\n", "com.ibm.speech.vxml.DTVoicelet", "-loop", doc);
    }

    @Test
    public void voiceletTakesCallsUntilTheConsoleEnds() {
        assertEquals(out, 0, rc);
        String[] expected = {
            "[audio DTVXMLBrowser/1, 824 bytes]", "Welcome to the order line.", "Coffee or tea?",
            "How many cups?", "You ordered 3 coffee.", "(recording after the beep, at most 10 s)",
            "Your note is kept.", "(blind transfer to 5551234)", "(call call1 returned to the node)" };
        // Each search starts where the previous one matched, so the strings must appear in this
        // order.
        int at = 0;
        for (String s : expected) {
            at = out.indexOf(s, at);
            assertTrue(s + " missing or out of order in:\n" + out, at >= 0);
        }
    }

    @Test
    public void loopEndsAtTheEndOfInputThoughNoCallReadIt() throws Exception {
        String quiet = run("", "com.ibm.speech.vxml.DTVoicelet", "-loop",
                           DTVoiceletTest.class.getResource("/vxml/dialogue2.vxml").toString());
        assertEquals(quiet, 0, rc);
        // dialogue2 needs no input, so one call completes and the loop stops without starting a
        // second call.
        assertTrue(quiet, quiet.contains("Order placed.\n(call call1 returned to the node)"));
        assertFalse(quiet, quiet.contains("call2"));
    }

    @Test
    public void secondRunInTheSameFolderPlaysTheCachedClip() throws Exception {
        // No -loop: one call, and the clip keeps the name 1 and the 824 bytes cached by the first
        // run.
        String again = run("coffee\n/3#\nplease call me back/#\n", "com.ibm.speech.vxml.DTVoicelet", doc);
        assertEquals(again, 0, rc);
        assertTrue(again, again.contains("[audio DTVXMLBrowser/1, 824 bytes]\nWelcome to the order line."));
    }

    @Test
    public void fileDumpEndsWhenAnEntryFailsItsUrlCheck() throws Exception {
        String so = new File(cacheDir, "DTFCacheMoved.so").getPath();
        // The ".none" delta path is given because this cache is written whole by saveCache.
        DTCacheBase c = (DTCacheBase) DTCacheBase.createCache(DTFileCache.class, so, so + ".none", null, null);
        // The key names old.vxml while the stored Info names new.vxml, so the dump's URL check
        // fails on this entry.
        c.put(new URL("file:/docs/old.vxml"), new Fetch.Info(new URL("file:/docs/new.vxml")));
        DTCacheBase.saveCache(c, so, null);
        // createCache exports the cache as a remote object; it is unexported once saved.
        UnicastRemoteObject.unexportObject(c, true);
        String files = run("", "com.ibm.speech.vxml.DTFileCache", "-dump", "DTFCacheMoved");
        assertEquals(files, 0, rc);
        // The mismatch is reported and the dump still exits with 0.
        assertTrue(files, files.contains("url mismatch"));
    }

    @Test
    public void dumpCommandsListTheCachesTheRunWrote() throws Exception {
        String clips = run("", "com.ibm.speech.vxml.DTClipCache", "-dump", "DTCCache");
        assertEquals(clips, 0, rc);
        // The clip from the first run is listed with the category DTVXMLBrowser and the name 1.
        assertTrue(clips, clips.contains("dt/chime.au\n    Category DTVXMLBrowser\n    Name 1"));
        String files = run("", "com.ibm.speech.vxml.DTFileCache", "-dump", "DTFCacheNode1");
        assertEquals(files, 0, rc);
        assertTrue(files, files.contains("dt/call.vxml\n    Filename Node1"));
        assertTrue(files, files.contains("dt/chime.au\n    Filename Node1"));
    }
}
