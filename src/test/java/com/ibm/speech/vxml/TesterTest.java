package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Tester starts "Main -text" children as tester.properties says: here one browser, one run, with
 * the window off. The child's prompts and answers go to the window's fields; other lines, such
 * as its DTMF "T:" lines, reach stderr.
 */
public class TesterTest {

    @Test
    public void startsBrowserChildAndRoutesItsLog() throws Exception {
        File dir = Files.createTempDirectory("tester").toFile();
        File doc = new File("src/test/resources/tools/pin.vxml").getAbsoluteFile();
        Files.writeString(new File(dir, "keys.txt").toPath(), "/42#\n");
        Files.writeString(new File(dir, "tester.properties").toPath(),
            "tester.gui=false\ntester.modes=text\ntext.mode=-text\ntext.count=1\n"
            + "text.iterations=1\ntext.url=" + doc.toURI() + "\ntext.vxml.ifile=keys.txt\n");
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "com.ibm.speech.vxml.Tester");
        pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
        pb.directory(dir);
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        Process p = pb.start();
        String err = new String(p.getErrorStream().readAllBytes());
        assertEquals(err, 0, p.waitFor());
        assertTrue(err, err.contains(" -Dvxml.ifile=keys.txt -Dvxml.vv.key=vxml-0000-"));
        assertTrue(err, err.contains(" com.ibm.speech.vxml.Main -text " + doc.toURI() + "\n"));
        assertTrue(err, err.contains(" T: 4\n") && err.contains(" T: #\n"));
        assertTrue(err, !err.contains("C: ") && !err.contains("H: "));
        assertTrue(dir.list((d, n) -> n.startsWith("vxml-0000-")).length == 1);
    }
}
