/*
 * Stand-in for the system-management agent client, which cannot be had here. Timers entered and
 * left are reported on stderr with their length. A stop is asked for by creating the file that the
 * system property sysmgmt.stop names: the client removes it and tells its listeners to stop,
 * immediately when the file says "immediate", else gracefully.
 */
package com.ibm.vxml.sysmgmt.agent;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

public class Client {
    private final Vector listeners = new Vector();
    private final Hashtable timers = new Hashtable();

    public Client() {
        final String stop = System.getProperty("sysmgmt.stop");
        if (stop == null) {
            return;
        }
        Thread watcher = new Thread("sysmgmt") {
            public void run() {
                File file = new File(stop);
                try {
                    while (!file.exists()) {
                        Thread.sleep(250);
                    }
                    String how = new String(Files.readAllBytes(file.toPath())).trim();
                    file.delete();
                    Client.this.stop(how.equals("immediate"));
                } catch (Exception e) {
                    System.err.println("sysmgmt: " + e);
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    public void addClientListener(ClientListener listener) {
        listeners.add(listener);
    }

    void stop(boolean immediate) {
        ClientEvent e = new ClientEvent(this);
        Object[] targets = listeners.toArray();
        for (int i = 0; i < targets.length; i++) {
            if (immediate) {
                ((ClientListener) targets[i]).handleEventImmediateStop(e);
            } else {
                ((ClientListener) targets[i]).handleEventGracefulStop(e);
            }
        }
    }

    public void enterTimer(String name) {
        timers.put(name, Long.valueOf(System.currentTimeMillis()));
    }

    public void leaveTimer(String name) {
        Long start = (Long) timers.remove(name);
        if (start != null) {
            System.err.println("sysmgmt: " + name + " " + (System.currentTimeMillis() - start.longValue()) + " ms");
        }
    }
}
