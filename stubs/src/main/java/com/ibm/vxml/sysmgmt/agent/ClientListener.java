/*
 * Stand-in for the system-management agent client, which cannot be had here. Timers entered and
 * left are reported on stderr with their length. A stop is asked for by creating the file that the
 * system property sysmgmt.stop names: the client removes it and tells its listeners to stop,
 * immediately when the file says "immediate", else gracefully.
 */
package com.ibm.vxml.sysmgmt.agent;

public interface ClientListener {
    void handleEventGracefulStop(ClientEvent e);

    void handleEventImmediateStop(ClientEvent e);
}
