/*
 * Runs the console mains in this JVM and compares what they print. out swaps System.out for a
 * UTF-8 stream over a buffer and restores it in finally, so a throwing main leaves stdout as it
 * was.
 */
package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The console commands DTMapper_es, _es_ES, _it, _it_IT and GrammarFetch. */
public class ToolMainsTest {

    /**
     * Lets method references to static mains that throw checked exceptions be passed to out.
     */
    interface Main0 { void run(String[] args) throws Exception; }

    static String out(Main0 main, String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            main.run(args);
        } finally {
            System.setOut(stdout);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void mappersPrintTheirLocalesPhoneGrouping() throws Exception {
        // Spanish reads an odd-length number's first three digits together, Italian its first
        // one alone; the country mappers inherit the grouping.
        for (Main0 es : new Main0[] {DTMapper_es::main, DTMapper_es_ES::main}) {
            String s = out(es);
            // In (123) 67788 the area code is read digit by digit, and the five-digit rest, being
            // odd, starts with 6 7 7 before 88.
            assertTrue(s, s.startsWith("(123) 667708->1 2 3, 66, 77, 08\n"
                + "(123) 67788->1 2 3, 6 7 7, 88\n"));
            assertTrue(s, s.contains("\n+123667788->+ 1 2 3 6 6 7 7 8 8\n"));
        }
        for (Main0 it : new Main0[] {DTMapper_it::main, DTMapper_it_IT::main}) {
            String s = out(it);
            assertTrue(s, s.startsWith("(123) 667788->1 2 3, 66, 77, 88\n"));
            // Nine digits is an odd count, so Italian reads 1 alone, then pairs.
            assertTrue(s, s.contains("\n123667788->1, 23, 66, 77, 88\n"));
        }
    }

    @Test
    public void grammarFetchPrintsHeaderEncodingAndText() throws Exception {
        // The accented letters come back intact because out decodes the captured bytes as UTF-8.
        assertEquals("encoding = ISO8859-1\n#JSGF V1.0 ISO8859-1;\ngrammar drinks;\n"
            + "public <drink> = caf\u00e9 | th\u00e9;\n\n",
            out(GrammarFetch::main, "src/test/resources/tools/drinks.gram"));
    }
}
