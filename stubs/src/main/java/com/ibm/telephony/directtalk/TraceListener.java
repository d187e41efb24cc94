/*
 * Stand-in for the voice-response host's trace listener (com.ibm.telephony.directtalk), which
 * cannot be had here. A listener is a named, process-wide switch with a trace level; it starts
 * disabled, and TraceSupport prints its entries to stderr while it is enabled.
 */
package com.ibm.telephony.directtalk;

import java.net.UnknownHostException;
import java.util.Hashtable;

public class TraceListener {
    private static final Hashtable listeners = new Hashtable();

    public boolean enabled = false;
    int level = 0;
    final String name;

    private TraceListener(String name) {
        this.name = name;
    }

    /** Creates the listener of that name; a name already created is rejected. */
    public static synchronized TraceListener create(String name) throws UnknownHostException {
        if (listeners.containsKey(name)) throw new IllegalArgumentException(name + " exists");
        TraceListener tl = new TraceListener(name);
        listeners.put(name, tl);
        return tl;
    }

    public static synchronized TraceListener getByName(String name) {
        return (TraceListener) listeners.get(name);
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public void setTraceLevel(int level) {
        this.level = level;
    }
}
