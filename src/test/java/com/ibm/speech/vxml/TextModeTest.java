package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs "Main -text" in a child JVM on the documents in src/test/resources/vxml, typing the given
 * lines, and compares the printed dialogue (tags and messages; times and fetch lines left out).
 */
public class TextModeTest {

    static String run(String doc, String input, String... options) throws Exception {
        File f = new File("src/test/resources/vxml/" + doc);
        List<String> args = new ArrayList<>(Arrays.asList(options));
        args.addAll(Arrays.asList(Main.class.getName(), "-text", f.toURI().toString()));
        BrowserChild.Run run = new BrowserChild.Run(new File("").getAbsoluteFile(),
            args.toArray(new String[0]));
        // the caller answers once the first prompt is heard: a key sent before the document has
        // loaded has no grammar to go to
        while (run.lines.stream().noneMatch(l -> l.contains("C: "))) run.waitFor("");
        try {
            run.in.write(input);
            run.in.close();
        } catch (IOException e) {
            // the dialogue has ended
        }
        int rc = run.end();
        List<String> lines = new ArrayList<>();
        for (String l : run.lines) {
            l = l.replaceFirst(Log.TIME_OF_DAY, "");
            if (!l.matches("[VF]: .*")) lines.add(l);
        }
        String out = String.join("\n", lines) + "\n";
        assertEquals(out, 0, rc);
        return out;
    }

    @Test
    public void dialogueRunsFromMenuToSecondDocument() throws Exception {
        // DTMF menu choice, src= grammar with a nomatch and a noinput, builtin digits by DTMF,
        // script/assign/if, a subdialog with param and return, then submit to a second document;
        // the 5 s noinput fires 2 s before "big", which comes 3 s before a second one would
        assertEquals(
            "C: Say one of: Order. Quit.\n"
            + "T: 1\nH: 1\n"
            + "C: What size?\n?: huge\nC: Sorry, I did not understand.\nC: What size?\n"
            + "E: timeout\nC: Sorry, I did not hear you.\nC: What size?\n"
            + "H: big\nC: How many?\nT: 2\nT: 1\nT: #\nH: 2 1\nC: Large.\n"
            + "C: Twice is 42. Right?\nH: yes\nC: Order placed.\n",
            run("dialogue.vxml", "/1\nhuge\n~7s\nbig\n/21#\nyes\n"));
    }

    @Test
    public void formItemSelectionSkipsFilledAndFalseCondItems() throws Exception {
        assertEquals(
            "C: Pick a or b.\nH: a\nC: Pick a or b.\nH: b\nC: Done with given and b.\n",
            run("selection.vxml", "a\nb\n"));
    }

    @Test
    public void catchIsChosenByScopePrefixAndCount() throws Exception {
        assertEquals(
            "C: Say yes.\n?: no\nC: First miss.\nC: Say yes.\n?: no\nC: Later miss.\n"
            + "C: Say yes.\n?: no\nC: Later miss.\nC: Say yes.\nH: yes\nC: Field catch.\n",
            run("catch.vxml", "no\nno\nno\nyes\n"));
    }

    @Test
    public void scopeLookupsFindNearestAndNamedScopes() throws Exception {
        assertEquals(
            "C: Local dialog, dialog dialog, document changed, y only doc seen.\n",
            run("scope.vxml", ""));
    }

    @Test
    public void vxmlLocaleChoosesTheSayAsMapping() throws Exception {
        // Spanish reads a phone number in pairs, the first three digits of an odd length together
        assertEquals("C: Call 9 1, 3 5 9, 77, 14.\n",
            run("phone.vxml", "", "-Dvxml.locale=es_ES"));
        // a country's mapper gives its own country's currency symbol, not its language's
        assertEquals("C: Pay 7.25kr..\n", run("currency.vxml", "", "-Dvxml.locale=da_DK"));
    }

    @Test
    public void optionOfOnlyAStopWordIsRecognized() throws Exception {
        // "a" is on the stop list, so its option has no word that may be spoken alone
        assertEquals("C: Plan a or b?\nH: a\nC: Plan a.\n", run("option.vxml", "a\n"));
    }

    @Test
    public void documentCutOffBeforeItsEndIsABadFetch() throws Exception {
        // the server sends the whole document in one chunk, then closes without the last chunk
        String doc = "<?xml version=\"1.0\"?>\n<vxml version=\"1.0\"><form><block>Hello.</block></form></vxml>\n";
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> {
                try (Socket s = ss.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) ;
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                        + Integer.toHexString(doc.length()) + "\r\n" + doc + "\r\n").getBytes());
                } catch (IOException e) {
                }
            });
            server.start();
            BrowserChild.Run run = new BrowserChild.Run(new File("").getAbsoluteFile(), Main.class.getName(),
                "-text", "http://localhost:" + ss.getLocalPort() + "/doc.vxml");
            run.in.close();
            int rc = run.end();
            String out = String.join("\n", run.lines);
            assertTrue(out, out.contains("E: Event error.badfetch: ") && !out.contains("C: Hello."));
            assertEquals(out, 255, rc);
        }
    }

    @Test
    public void dtmfRepeatIsTakenBeforeTheNextKey() throws Exception {
        assertEquals("C: Key ones, then zero.\nT: 1\nT: 0\nT: #\nH: 1 0\nC: Code 1 0.\n",
            run("keys.vxml", "/10#\n"));
    }
}
