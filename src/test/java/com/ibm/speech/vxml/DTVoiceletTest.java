package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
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
    static String out;
    static int rc;

    static String run(String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Dvxml.cache.dir=" + cacheDir));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        OutputStream os = p.getOutputStream();
        os.write(input.getBytes());
        os.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream is = p.getInputStream();
        for (int b; (b = is.read()) != -1; ) bytes.write(b);
        rc = p.waitFor();
        return bytes.toString();
    }

    @BeforeClass
    public static void call() throws Exception {
        cacheDir = File.createTempFile("dtcache", "");
        cacheDir.delete();
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        String doc = DTVoiceletTest.class.getResource("/dt/call.vxml").toString();
        out = run("coffee\n/3#\nplease call me back/#\n",
                  "-Ddirecttalk.rmiport=" + port, "com.ibm.speech.vxml.DTVoicelet", "-loop", doc);
    }

    @Test
    public void voiceletTakesCallsUntilTheConsoleEnds() {
        assertEquals(out, 0, rc);
        String[] expected = {
            "[audio DTVXMLBrowser/1, 824 bytes]", "Welcome to the order line.", "Coffee or tea?",
            "How many cups?", "You ordered 3 coffee.", "(recording after the beep, at most 10 s)",
            "Your note is kept.", "(blind transfer to 5551234)", "(call call1 returned to the node)",
            "Coffee or tea?", "(caller hung up)", "(call call2 returned to the node)" };
        int at = 0;
        for (String s : expected) {
            at = out.indexOf(s, at);
            assertTrue(s + " missing or out of order in:\n" + out, at >= 0);
        }
    }

    @Test
    public void dumpCommandsListTheCachesTheRunWrote() throws Exception {
        String clips = run("", "com.ibm.speech.vxml.DTClipCache", "-dump", "DTCCache");
        assertEquals(clips, 0, rc);
        assertTrue(clips, clips.contains("dt/chime.au\n    Category DTVXMLBrowser\n    Name 1"));
        String files = run("", "com.ibm.speech.vxml.DTFileCache", "-dump", "DTFCacheNode1");
        assertEquals(files, 0, rc);
        assertTrue(files, files.contains("dt/call.vxml\n    Filename Node1"));
        assertTrue(files, files.contains("dt/chime.au\n    Filename Node1"));
    }
}
