/*
 * Builds a FileCache over a temporary folder and caches one entry through FileCache.Entry while a
 * client reads it. It then checks what FileCache.main prints for dump, runs clean, and dumps
 * again. main swaps System.out only for the duration of each command and returns what it printed.
 */
package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/**
 * An entry cached through FileCache.Entry is listed by "FileCache dump" and removed by
 * "FileCache clean" once it is over the size budget.
 */
public class FileCacheTest {

    static String main(String arg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            FileCache.main(new String[] {arg});
        } finally {
            // Restored even when FileCache.main throws.
            System.setOut(stdout);
        }
        return out.toString();
    }

    @Test
    public void dumpListsAndCleanDeletesCachedEntry() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        // Set before Config is built and initialised, so the cache uses this folder.
        System.setProperty("vxml.cache.dir", dir.getPath());
        try {
            Config config = new Config();
            config.init();
            FileCache fc = new FileCache(config, new Log());
            URL url = new URL("http://localhost/menu.vxml");
            FileCache.Entry entry = fc.new Entry(
                new ByteArrayInputStream("<vxml/>".getBytes()), new Fetch.Info(url));
            // Started before the client reads; the client gets the same bytes that are written to
            // the cache.
            entry.start();
            InputStream client = entry.getInputStream();
            assertEquals("<vxml/>", new String(client.readAllBytes()));
            // Waits until the entry is written, so the file read next is complete.
            entry.waitFor();
            // The first entry is stored under the file name "000000".
            assertEquals("<vxml/>", new String(Files.readAllBytes(new File(dir, "000000").toPath())));

            String dump = main("dump");
            // Each entry is printed as its URL followed by indented fields, and the listing is
            // closed by a "====" line.
            assertTrue(dump, dump.startsWith("====\nhttp://localhost/menu.vxml\n    fn '000000'\n"
                + "    ir 'true'\n"));
            assertTrue(dump, dump.contains("    ex 'FUTURE'\n") && dump.endsWith("====\n"));

            // A budget of 0 puts any entry over it, so clean deletes the file and a dump lists
            // only the separator.
            System.setProperty("vxml.cache.size", "0");
            main("clean");
            assertFalse(new File(dir, "000000").exists());
            assertEquals("====\n", main("dump"));
        } finally {
            // Cleared so later tests do not inherit this folder or the zero budget.
            System.clearProperty("vxml.cache.dir");
            System.clearProperty("vxml.cache.size");
        }
    }
}
