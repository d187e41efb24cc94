package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs "Main -tele" on examples/tele.vxml in a child JVM, as the README does: the JTAPI stand-in
 * delivers one call from 5550100.
 */
public class TeleModeTest {

    private final File audio, log, err, stop;

    public TeleModeTest() throws Exception {
        audio = File.createTempFile("call-out", ".raw");
        log = File.createTempFile("tele", ".out");
        err = File.createTempFile("tele", ".err");
        stop = new File(log.getPath() + ".stop");
        audio.deleteOnExit();
        log.deleteOnExit();
        err.deleteOnExit();
        stop.deleteOnExit();
    }

    /**
     * Runs the call with the caller keying dtmf; with stopHow, the management stop file is
     * written once the call is answered. Returns stdout, then the trace (stderr).
     */
    private String run(String dtmf, String stopHow) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-Duser.language=en", "-Duser.country=US", "-Dvxml.rate=8000",
            "-Djtapi.caller=5550100", "-Djtapi.dtmf=" + dtmf, "-Djtapi.audio.out=" + audio,
            "-Dsysmgmt.stop=" + stop, "-Dtrace.option=1",
            "com.ibm.speech.vxml.Main", "-tele", new File("examples/tele.vxml").toURI().toString());
        pb.redirectOutput(log);
        pb.redirectError(err);
        Process p = pb.start();
        if (stopHow != null) {
            for (int i = 0; i < 300 && !read(log).contains("S: received call"); i++) {
                Thread.sleep(100);
            }
            // written beside it and moved in, so that the agent never reads the file half written
            File part = new File(stop.getPath() + ".part");
            Files.write(part.toPath(), stopHow.getBytes(StandardCharsets.US_ASCII));
            Files.move(part.toPath(), stop.toPath(), StandardCopyOption.ATOMIC_MOVE);
        }
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        String out = read(log) + read(err);
        assertTrue("still running after 60 s\n" + out, ended);
        assertEquals(out, 0, p.exitValue());
        return out;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void answersCallPlaysPromptsFillsFieldFromDtmfAndHangsUp() throws Exception {
        String out = run("12#", null);
        assertTrue(out, out.matches("(?s).*S: waiting for call.*S: received call.*S: completed call.*"
            // the trace (trace.option) logs every tag; the stand-in says what the line did
            + "jtapi: answered.*C: Welcome, 5550100\\..*jtapi: caller keys #.*H: 1 2.*"
            + "C: Your code is 12\\. Goodbye\\..*jtapi: hung up.*jtapi: provider shut down.*"));
        assertTrue("no audio was sent to the caller", audio.length() > 0);
    }

    @Test
    public void immediateStopFromManagementHangsUpMidCall() throws Exception {
        String out = run("", "immediate");
        assertTrue(out, out.matches("(?s).*S: received call.*S: stopping immediately.*S: completed call.*"
            + "jtapi: hung up.*jtapi: provider shut down.*"));
    }
}
