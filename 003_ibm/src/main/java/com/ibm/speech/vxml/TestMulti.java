package com.ibm.speech.vxml;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs each named case through an Interpreter in text mode and diffs its output with
 * Ref/<num>.txt. args[0] is the thread count and the remaining args are case names.
 */
public class TestMulti {
    static class Listener extends Interpreter.Adapter {
        boolean done = false;

        public synchronized void exit(int code) {
            done = true;
            notify();
        }

        synchronized void waitFor() {
            // The loop guards against spurious wakeups. If exit came before waitFor, done is
            // already true and no wait happens.
            while (!done) {
                try {
                    wait();
                } catch (Exception ex) {
                }
            }
        }
    }

    static void doOne(String num)
        throws Exception {
        String dir = "Out/" + num;
        new File(dir).mkdirs();
        String vxml = num + ".vxml";
        String input = num + ".txt";
        String stdout = "Out/" + num + ".txt";
        Interpreter interp = new Interpreter();
        interp.setProperty("vxml.trace.dir", dir);
        interp.setProperty("vxml.stdout", stdout);
        interp.setProperty("vxml.url", vxml);
        interp.setProperty("vxml.ifile", input);
        interp.textMode();
        Listener listener = new Listener();
        interp.setListener(listener);
        interp.start();
	System.out.println("started " + num);
        listener.waitFor();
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
