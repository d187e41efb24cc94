/*
 * Builds two cases in a temporary directory, each a copy of pin.vxml keyed with 42# and a
 * reference log under Ref/. It then runs TestMulti there and expects its stderr to hold exactly
 * the diff for the second case.
 */
package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * TestMulti runs two cases on two threads through Main -text and diffs Out/ against Ref/: the
 * first matches its reference, the second's reference expects other digits.
 */
public class TestMultiTest {

    @Test
    public void runsCasesAndReportsTheOneThatDiffers() throws Exception {
        Path dir = Files.createTempDirectory("multi");
        Files.createDirectory(dir.resolve("Ref"));
        Path doc = Path.of("src/test/resources/tools/pin.vxml");
        // The first fetch in each reference is the browser's own session document, so its resource
        // URL is part of the expected log.
        String session = Main.class.getResource("browser.vxml").toString();
        for (String num : new String[] {"1", "2"}) {
            Files.copy(doc, dir.resolve(num + ".vxml"));
            Files.writeString(dir.resolve(num + ".txt"), "/42#\n");
            Files.writeString(dir.resolve("Ref/" + num + ".txt"), "V: " + session + " (fetch get)\n"
                + "V: " + dir.resolve(num + ".vxml").toFile().toURI() + " (fetch get)\n"
                + "C: Key in your pin.\nT: 4\nT: 2\nT: #\nH: 4 2\n"
                + "C: Your pin is " + (num.equals("1") ? "42" : "24") + ".\n");
        }
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "com.ibm.speech.vxml.TestMulti",
            "2", "1", "2");
        pb.directory(dir.toFile());
        // Stdout is dropped, and stderr is read to its end before waitFor, so the child cannot
        // block on a full pipe.
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        Process p = pb.start();
        String err = new String(p.getErrorStream().readAllBytes());
        assertEquals(err, 0, p.waitFor());
        assertEquals("8c8\n< C: Your pin is 42.\n---\n> C: Your pin is 24.\nERROR 1\n", err);
        assertTrue(new File(dir.toFile(), "Out/1").isDirectory());
    }
}
