package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs "Main -tele" on examples/tele.vxml in a child JVM, as the README does: the JTAPI stand-in
 * delivers one call whose caller keys 12#.
 */
public class TeleModeTest {

    @Test
    public void answersCallPlaysPromptsFillsFieldFromDtmfAndHangsUp() throws Exception {
        File audio = File.createTempFile("call-out", ".raw");
        File log = File.createTempFile("tele", ".out");
        File err = File.createTempFile("tele", ".err");
        ProcessBuilder pb = new ProcessBuilder(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-Duser.language=en", "-Duser.country=US", "-Dvxml.rate=8000",
            "-Djtapi.caller=5550100", "-Djtapi.dtmf=12#", "-Djtapi.audio.out=" + audio,
            "-Dtrace.option=1",
            "com.ibm.speech.vxml.Main", "-tele", new File("examples/tele.vxml").toURI().toString());
        pb.redirectOutput(log);
        pb.redirectError(err);
        Process p = pb.start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        String trace = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
        assertTrue("still running after 60 s\n" + out + trace, ended);
        assertEquals(out + trace, 0, p.exitValue());
        assertTrue(out, out.matches("(?s).*S: waiting for call.*S: received call.*S: completed call.*"));
        // the trace (trace.option) logs every tag; the stand-in says what the line did
        assertTrue(trace, trace.matches("(?s).*jtapi: answered.*C: Welcome, 5550100\\..*"
            + "jtapi: caller keys #.*H: 1 2.*C: Your code is 12\\. Goodbye\\..*jtapi: hung up"
            + ".*jtapi: provider shut down.*"));
        assertTrue("no audio was sent to the caller", audio.length() > 0);
        audio.delete();
        log.delete();
        err.delete();
    }
}
