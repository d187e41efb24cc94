/*
 * Checks two Util helpers: parseTime turns a time string into milliseconds, and fullURL resolves a
 * reference against a base and adds request parameters.
 */
package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.Hashtable;

import org.junit.Test;

public class UtilTest {

    @Test
    public void parseTimeReadsSecondsMillisecondsAndBareNumbers() throws Exception {
        assertEquals(7000, Util.parseTime("7s"));
        assertEquals(1500, Util.parseTime("1.5s"));
        assertEquals(500, Util.parseTime("500ms"));
        assertEquals(250, Util.parseTime(" 250 "));
        // Null gives -1 rather than an exception, while a word that is no time throws
        // error.semantic.
        assertEquals(-1, Util.parseTime(null));
        try {
            Util.parseTime("soon");
            fail();
        } catch (Event e) {
            assertEquals("error.semantic", e.getEvent());
        }
    }

    @Test
    public void fullURLResolvesAndPutsParametersBeforeTheRef() throws Exception {
        URL base = new URL("http://h/app/doc.vxml?x=1");
        assertEquals("http://h/app/next.vxml", Util.fullURL(base, "next.vxml", null).toString());
        Hashtable p = new Hashtable();
        p.put("size", "big one");
        // The base's x=1 is dropped, and size is form-encoded with + for the space and joined
        // after a=b with &. The #f fragment stays last.
        assertEquals("http://h/app/next.vxml?a=b&size=big+one#f",
                     Util.fullURL(base, "next.vxml?a=b#f", p).toString());
        assertEquals("http://h/app/n.vxml?size=big+one", Util.fullURL(base, "n.vxml", p).toString());
    }
}
