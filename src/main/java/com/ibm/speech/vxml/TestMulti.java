package com.ibm.speech.vxml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Runs each named case, <num>.vxml with the typed input <num>.txt, through Main in text mode and
 * diffs its output with Ref/<num>.txt. args[0] is the thread count and the remaining args are case
 * names.
 */
public class TestMulti {
    static void doOne(String num)
        throws Exception {
        String dir = "Out/" + num;
        new File(dir).mkdirs();
        String vxml = num + ".vxml";
        String input = num + ".txt";
        String stdout = "Out/" + num + ".txt";
        // Each case runs in this version's text mode, Main -text, in a JVM of its own: the
        // browser's settings and log are per process. Its output becomes Out/<num>.txt.
        ProcessBuilder browser = new ProcessBuilder("java",
            "-cp", System.getProperty("java.class.path"),
            "-Dvxml.trace.dir=" + dir, "-Dvxml.ifile=" + input,
            "com.ibm.speech.vxml.Main", "-text", vxml);
        browser.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process b = browser.start();
	System.out.println("started " + num);
        // Out/ leaves out the time of day that begins each log line, so runs compare with Ref/.
        BufferedReader lines = new BufferedReader(new InputStreamReader(b.getInputStream()));
        PrintWriter out = new PrintWriter(new FileWriter(stdout));
        for (String l; (l = lines.readLine()) != null; ) {
            out.println(l.replaceFirst(Log.TIME_OF_DAY, ""));
        }
        out.close();
        b.waitFor();
        String diff = "diff " + stdout + " Ref/" + num + ".txt";
	System.out.println(diff);
        // Both of diff's streams are drained on their own threads so it cannot stall on a full
        // pipe before waitFor returns.
        Process p = Runtime.getRuntime().exec(diff);
        CopyStream stdoutReader = new CopyStream(p.getInputStream());
        CopyStream stderrReader = new CopyStream(p.getErrorStream());
        int code = p.waitFor();
        if (code != 0) System.err.println("ERROR " + code);
    }

    static Thread[] threads;

    static class DoMany extends Thread {
        String[] args;
        int start, incr;

        public void run() {
            // Thread k handles every incr-th case from start, e.g. with 3 threads the first
            // handles args[1], args[4], args[7].
            for (int i = start; i < args.length; i += incr) {
                try {
                    doOne(args[i]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        DoMany(String[] args, int start, int incr) {
            this.args = args;
            this.start = start;
            this.incr = incr;
            // The thread starts inside its own constructor, so the fields must be assigned before
            // this line.
            start();
        }
    }

    public static void main(String[] args) {
        long t = System.currentTimeMillis();
        int nThreads = Integer.parseInt(args[0]);
        threads = new Thread[nThreads];
        try {
            for (int i = 0; i < threads.length; i++) {
                // Index 0 holds the thread count, so case names begin at 1.
                threads[i] = new DoMany(args, 1 + i, threads.length);
            }
            for (int i = 0; i < threads.length; i++) {
                threads[i].join();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println((System.currentTimeMillis() - t) + "ms");
	// Ends the JVM even if other non-daemon threads are still alive.
	System.exit(0);
    }

    static class CopyStream extends Thread {
        BufferedReader rdr;

        public void run() {
            for (;;) try {
                String line = rdr.readLine();
                if (line == null) break;
		System.err.println(line);
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }

        CopyStream(InputStream s) {
            this.rdr = new BufferedReader(new InputStreamReader(s));
            start();
        }
    }
}
