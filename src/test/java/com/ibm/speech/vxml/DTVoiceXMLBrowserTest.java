/*
 * Runs DTVoiceXMLBrowser.interpret in this JVM against an ApplicationManagerImpl started once for
 * the class. Each call reads its caller turns from a string and prints what is played and said
 * into one shared buffer, which the tests search. interpret passes the document as the URI
 * parameter and requires completion code 0 before returning the call's output. The last test
 * imports a clip into the clip cache and plays it on a line through a MediaSequence, once with a
 * known URL and once with an unknown one.
 */
package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.telephony.beans.directtalk.ApplicationProperties;
import com.ibm.telephony.beans.directtalk.DTConnectionItem;
import com.ibm.telephony.beans.media.MediaSequence;
import com.ibm.telephony.beans.media.TextToSpeech;
import com.ibm.telephony.directtalk.ApplicationManagerImpl;
import com.ibm.telephony.directtalk.AudioConversionHint;
import com.ibm.telephony.directtalk.AudioData;
import com.ibm.telephony.directtalk.PlayProperties;
import com.ibm.telephony.directtalk.ReturnData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example that plays the voice-response host's part in this JVM: the node (host stand-in)
 * hands a call on a line to the Browser bean, and its clip plug-in plays from the clip cache.
 */
public class DTVoiceXMLBrowserTest {
    /**
     * Shared by every line; it is reset before each call, so two tests of this class must not run
     * at once.
     */
    static ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /**
     * Each line of callerTurns is one caller turn; autoflush makes the output visible in bytes as
     * soon as it is printed.
     */
    static DTConnectionItem line(String callerTurns) {
        return new DTConnectionItem(new BufferedReader(new StringReader(callerTurns)),
                                    new PrintStream(bytes, true), "5550100", "5550199", "line1");
    }

    @BeforeClass
    public static void node() throws Exception {
        File dir = File.createTempFile("dtcache", "");
        // Only the fresh path is used, as the cache folder, so the temporary file is removed.
        dir.delete();
        System.setProperty("vxml.cache.dir", dir.getPath());
        // Port 0 asks for a free loopback port; the socket is closed at once and only its number
        // is passed on.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("directtalk.rmiport", String.valueOf(s.getLocalPort()));
        }
        // Started after both properties are set, so the node sees the cache folder and port.
        ApplicationManagerImpl.start();
    }

    static String interpret(String uri, String callerTurns) {
        ApplicationProperties props = new ApplicationProperties();
        Hashtable parms = new Hashtable();
        parms.put("URI", uri);
        props.setParameters(parms);
        // Reset so the returned text holds this call's output only.
        bytes.reset();
        ReturnData rd = new DTVoiceXMLBrowser().interpret(line(callerTurns), props);
        // The output is the failure message, so a wrong code shows what the call did.
        assertEquals(bytes.toString(), 0, rd.getCompletionCode());
        return bytes.toString();
    }

    @Test(timeout = 60000)
    public void browserRunsOneCall() {
        // The empty turn makes the browser say it did not hear and ask again, and "/2#" then
        // answers the cups question with keys.
        String out = interpret(getClass().getResource("/dt/call.vxml").toString(), "tea\n\n/2#\nhello/#\n");
        assertTrue(out, out.contains("Coffee or tea?\nHow many cups? Key them in.\n"
            + "Sorry, I did not hear you.\nHow many cups? Key them in.\nYou ordered 2 tea.\n"));
        assertTrue(out, out.contains("(blind transfer to 5551234)"));
    }

    @Test(timeout = 60000)
    public void questionAfterKeysWaitsForTheCallersLine() {
        // the caller hangs up instead of answering: no noinput comes first
        String out = interpret(new File("examples/coffee.vxml").toURI().toString(), "tea\n/2#\n");
        // After "/2#" the confirmation is asked, and the input ends there, which the browser
        // reports as a hang-up.
        assertTrue(out, out.contains("How many cups of tea?\nThat is 2 tea. Is that right?\n(caller hung up)\n"));
    }

    @Test(timeout = 60000)
    public void sayAsPhoneReadsALocalPartOfOneDigit() throws Exception {
        File doc = File.createTempFile("phone", ".vxml");
        doc.deleteOnExit();
        Files.write(doc.toPath(), ("<?xml version=\"1.0\"?>\n<vxml version=\"1.0\" lang=\"it\">\n"
            + "  <form><block>Chiami <sayas class=\"phone\">(06) 5</sayas>.</block></form>\n</vxml>\n")
            .getBytes(StandardCharsets.UTF_8));
        String out = interpret(doc.toURI().toString(), "");
        // "(06) 5" is read as the digits 0 and 6, a comma, then the one-digit local part 5.
        assertTrue(out, out.contains("Chiami 0 6, 5.\n"));
    }

    @Test(timeout = 60000)
    public void plugInPlaysClipsFromTheClipCache() throws Exception {
        // The clip cache of the node started above, located by its host, node name and port.
        DTClipCache cc = DTClipCache.getClipCache(ApplicationManagerImpl.getHostName(),
            ApplicationManagerImpl.getNodeName(), ApplicationManagerImpl.getRmiPort(), null);
        // The url field of a DTClip is the key under which the clip is imported and then played.
        String url = new DTClip("http://clips.example/ding.au").url;
        cc.importVS(url, new AudioData(new byte[] {1, 2, 3}), new AudioConversionHint("audio/basic"),
                    ApplicationManagerImpl.getNodeName(), Long.MAX_VALUE);
        MediaSequence ms = new MediaSequence();
        ms.setNewMediaItem(new TextToSpeech(url, DTPlayURLPlugIn.VXML_LOCALE));
        bytes.reset();
        assertEquals(0, line("").play(ms, new PlayProperties(true, true)).getCompletionCode());
        // The clip is printed with the category DTVXMLBrowser, a numeric name and its size, 3
        // bytes.
        assertTrue(bytes.toString(), bytes.toString().matches("\\[audio DTVXMLBrowser/\\d+, 3 bytes\\]\n"));

        ms = new MediaSequence();
        ms.setNewMediaItem(new TextToSpeech(new DTClip("http://clips.example/none.au").url,
                                            DTPlayURLPlugIn.VXML_LOCALE));
        // A URL that was never imported makes play return completion code 537 rather than throw.
        assertEquals(537, line("").play(ms, new PlayProperties(true, true)).getCompletionCode());
    }
}
