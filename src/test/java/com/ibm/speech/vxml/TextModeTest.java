package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Runs "Main -text" in a child JVM on the documents in src/test/resources/vxml, typing the given
 * lines, and compares the printed dialogue (tags and messages; times and fetch lines left out).
 */
public class TextModeTest {

    static String run(String doc, String input) throws Exception {
        File f = new File("src/test/resources/vxml/" + doc);
        ProcessBuilder pb = new ProcessBuilder(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Duser.language=en", "-Duser.country=US",
            "com.ibm.speech.vxml.Main", "-text", f.toURI().toString());
        pb.redirectErrorStream(true);
        Process p = pb.start();
        // the caller answers once the first prompt is heard: a key sent before the document has
        // loaded has no grammar to go to
        StringBuilder printed = new StringBuilder();
        Thread reader = new Thread(() -> {
            try (InputStream o = p.getInputStream()) {
                for (int c; (c = o.read()) >= 0; ) {
                    synchronized (printed) { printed.append((char) c); printed.notifyAll(); }
                }
            } catch (IOException e) { }
        });
        reader.start();
        synchronized (printed) {
            long end = System.currentTimeMillis() + 30000;
            while (printed.indexOf("C: ") < 0 && reader.isAlive() && System.currentTimeMillis() < end)
                printed.wait(100);
        }
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) { }
        reader.join();
        String out = printed.toString();
        assertEquals(out, 0, p.waitFor());
        List<String> lines = new ArrayList<>();
        for (String l : out.split("\n")) {
            l = l.replaceFirst("^\\d+:\\d\\d:\\d\\d\\W+[AP]M\\s+", "");
            if (!l.matches("[VF]: .*")) lines.add(l);
        }
        return String.join("\n", lines) + "\n";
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
}
