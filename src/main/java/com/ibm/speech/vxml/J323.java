/*
 * Runs a single H.323 endpoint through the JTAPI API. The constructor gets a provider for a login
 * string, registers a provider observer and blocks until the provider reports that it is in
 * service or has shut down. Once the provider is in service, a terminal observer answers ringing
 * connections, turns on DTMF detection and passes digits to tele2. A call observer shuts the
 * provider down when call observation ends. The init and exit latches are released from observer
 * callbacks on other threads, so the constructor and shutdown() wait for those events.
 */
package com.ibm.speech.vxml;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.events.CallActiveEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.Ev;
import javax.telephony.events.ProvEv;
import javax.telephony.events.TermConnRingingEv;
import javax.telephony.media.MediaTerminalConnection;
import javax.telephony.media.events.MediaTermConnDtmfEv;
import javax.telephony.privatedata.events.PrivateProvEv;

class J323 {

    Tele2 tele2;
    Provider provider;
    /**
     * Set by the terminal observer when a call becomes active and cleared when call observation
     * ends; transfer, dnis and ani read it.
     */
    private CallControlCall call;
    /**
     * Captured and answered when a connection rings; drop() disconnects through it, and while it
     * is null drop() shuts the provider down instead.
     */
    private MediaTerminalConnection termConn;
    /**
     * Released by the provider observer on either in-service or shutdown; the constructor waits on
     * it.
     */
    private WaitFor init = new WaitFor();
    /**
     * Released only on provider shutdown, which is what shutdown() waits for.
     */
    private WaitFor exit = new WaitFor();

    /**
     * Places a call from the first terminal of the provider's first address to the extension; an
     * empty address or terminal array surfaces as a RuntimeException.
     */
    void outgoing(String extension) {
        try {
            Address[] addresses = provider.getAddresses();
            Terminal[] terminals = addresses[0].getTerminals();
            Call outCall = provider.createCall();
            outCall.connect(terminals[0], addresses[0],
                        extension);
        } catch (Exception ex) {
            dbg(ex);
            throw new RuntimeException(ex.toString());
        }
    }
    /**
     * Before any call is active, call is null and the resulting exception is rethrown as a
     * RuntimeException.
     */
    void transfer(String extension) {
        try {
            call.transfer(extension);
        } catch (Exception ex) {
            throw new RuntimeException(ex.toString());
        }
    }
    /**
     * Hangs up by disconnecting the answered connection; with none answered it shuts the provider
     * down, and that path also reports the drop to tele2.
     */
    void drop() {
        try {
            Connection conn = null;
            if (termConn != null)
                conn = ((TerminalConnection) termConn).getConnection();
            if (conn != null) {
                if (dbg) dbg("connection.disconnect()");
                conn.disconnect();
            } else providerShutdown();
        } catch (PrivilegeViolationException ex) {
            if (dbg) {
                int type = ex.getType();
                String s = "?";
                if (type
                            == PrivilegeViolationException
                            .ORIGINATOR_VIOLATION)
                    s = "ORIGINATOR_VIOLATION";
                else if (type
                            == PrivilegeViolationException
                            .DESTINATION_VIOLATION)
                    s = "DESTINATION_VIOLATION";
                else if (type
                            == PrivilegeViolationException
                            .UNKNOWN_VIOLATION)
                    s = "UNKNOWN_VIOLATION";
                dbg(ex + " (" + s + ")");
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex.toString());
        }
    }
    /**
     * Takes the address name of the first connection as the called number; any failure, including
     * no active call, yields "NO DNIS".
     */
    String dnis() {
        String dnis;
        try {
            Connection[] conns;
            conns = ((Call) call).getConnections();
            dnis = conns[0].getAddress().getName();
        } catch (Exception ex) {
            dnis = "NO DNIS";
        }
        return dnis;
    }
    /**
     * Like dnis but reads the second connection, so a call with fewer than two connections yields
     * "NO ANI".
     */
    String ani() {
        String ani;
        try {
            ani = ((Call) call).getConnections()[1].getAddress().getName();
        } catch (Exception ex) {
            ani = "NO ANI";
        }
        return ani;
    }
    /**
     * Requests shutdown, then blocks until the provider observer reports it, rethrowing an
     * abnormal cause as a RuntimeException.
     */
    void shutdown() {
        providerShutdown();
        exit.waitFor();
    }
    /**
     * A Thread can be started only once, so later calls throw IllegalThreadStateException, which
     * is ignored; every request after the first does nothing.
     */
    private void providerShutdown() {
        try {
            dbg("providerShutdown");
            // run on a separate thread so it can be triggered from inside an observer
            providerShutdownThread.start();
        } catch (IllegalThreadStateException ex) {
            // already started - ignore
        }
    }
    /**
     * Returns the private data text when the event has a non-normal cause and carries private
     * data, otherwise null; the text becomes the latch error message.
     */
    private String ifAbnormal(Ev event) {
        int cause = event.getCause();
        if (cause != Ev.CAUSE_NORMAL && event instanceof PrivateProvEv) {
            Object privateData = ((PrivateProvEv) event).getPrivateData();
            if (privateData != null) {
                String s = privateData.toString();
                dbg("abnormal cause: " + s);
                return s;
            }
        }
        return null;
    }
    ProviderObserver providerObserver =
                new ProviderObserver() {
                    public void providerChangedEvent(ProvEv[] eventList) {
                        for (int i = 0; i < eventList.length; i++) {
                            Ev event = eventList[i];
                            if (dbg) dbg("prov " + event);
                            // provider in service
                            if (event.getID() == 111) {
                                try {
                                    Terminal[] tl =
                                                provider
                                                .getTerminals();
                                    // Only the first terminal gets the call observer, so only its
                                    // calls are answered.
                                    tl[0].addCallObserver(
                                                terminalCallObserver);
                                } catch (Exception ex) {
                                    dbg(ex);
                                    providerShutdown();
                                }
                                // Released even after a failure above, so the constructor returns
                                // instead of waiting forever.
                                init.done(null);
                            // provider shut down
                            } else if (event.getID()
                                        == 114) {
                                String s = ifAbnormal(event);
                                // Releasing init here too lets a constructor that is still waiting
                                // see the provider go down, with the abnormal cause as its error.
                                init.done(s);
                                exit.done(s);
                                // Nulling it makes the shutdown thread report a drop to tele2
                                // instead of shutting down again.
                                provider = null;
                                tele2.dropped();
                            }
                        }
                    }
                };
    CallObserver terminalCallObserver =
                new CallObserver() {
                    public void callChangedEvent(CallEv[] eventList) {
                        for (int i = 0; i < eventList.length; i++) {
                            Ev event = eventList[i];
                            if (dbg) dbg("term " + event.getClass().getName());
                            try {
                                // call active
                                if (event.getID() == 101) {
                                    CallActiveEv actEv =
                                                (CallActiveEv) event;
                                    // Kept for transfer, dnis and ani, and observed so that the
                                    // end of the call triggers provider shutdown.
                                    call =
                                                (CallControlCall) actEv.getCall();
                                    ((Call) call).addObserver(callCallObserver);
                                // terminal connection ringing
                                } else if (event.getID()
                                            == 119) {
                                    // The connection is answered and DTMF detection enabled before
                                    // tele2 is told it is connected.
                                    termConn = (MediaTerminalConnection)
                                                (((TermConnRingingEv) event)
                                                .getTerminalConnection());
                                    ((TerminalConnection) termConn).answer();
                                    termConn.setDtmfDetection(true);
                                    tele2.connected();
                                } else if (event instanceof MediaTermConnDtmfEv) {
                                    MediaTermConnDtmfEv dtmfEv = (MediaTermConnDtmfEv) event;
                                    char c = dtmfEv.getDtmfDigit();
                                    tele2.dtmf(c);
                                }
                            } catch (Exception ex) {
                                // A failure on one event is printed and the loop moves on to the
                                // next event.
                                ex.printStackTrace();
                            }
                        }
                    }
                };
    CallObserver callCallObserver =
                new CallObserver() {
                    public void callChangedEvent(CallEv[] eventList) {
                        for (int i = 0; i < eventList.length; i++) {
                            Ev event = eventList[i];
                            if (dbg) dbg("call " + event.getClass().getName());
                            // call observation ended
                            if (event.getID() == 103) {
                                // Called here only for its debug output; the returned cause is not
                                // used.
                                ifAbnormal(event);
                                termConn = null;
                                call = null;
                                providerShutdown();
                            }
                        }
                    }
                };
    /**
     * Runs provider.shutdown() off the observer thread; with no provider left it tells tele2 of
     * the drop directly.
     */
    private Thread providerShutdownThread =
                new Thread() {
                    public void run() {
                        if (provider != null) {
                            if (dbg) dbg("provider.shutdown()");
                            provider.shutdown();
                        } else tele2.dropped();
                    }
                };
    /**
     * Gates all debug output of this class.
     */
    boolean dbg = false;
    void dbg(String s) {
        if (dbg) System.out.println(s);
    }
    void dbg(Exception ex) {
        if (dbg) ex.printStackTrace();
    }

    /**
     * Throws a RuntimeException if the provider cannot be obtained, then blocks until the provider
     * observer releases init, throwing again if the provider shut down abnormally.
     */
    J323(String phoneNumber, Tele2 tele2) {
        try {
            this.tele2 = tele2;
            String providerClass = "com.ibm.telephony.mm.MM_JtapiPeer";
            JtapiPeer jtapiPeer=JtapiPeerFactory.getJtapiPeer(providerClass);
            String provider =
                        "H.323 Endpoint;login=" + phoneNumber;
            if (dbg) dbg("loginString " + provider);
            this.provider = jtapiPeer.getProvider(provider);
            if (dbg) dbg("provider " + this.provider);
            this.provider.addObserver(providerObserver);
        } catch (Exception ex) {
            dbg(ex);
            throw new RuntimeException(ex.toString());
        }
        init.waitFor();
    }
    /**
     * A one-shot latch: done records an error and wakes one waiter, and waitFor blocks until done
     * is set and then rethrows any recorded error.
     */
    private static class WaitFor {
        String error = null;
        boolean done = false;
        public synchronized void done(String error) {
            this.error = error;
            done = true;
            notify();
        }
        synchronized void waitFor() {
            while (!done) {
                try {
                    // Interrupts are swallowed, so waiting continues until done is set.
                    wait();
                } catch (Exception ex) {
                }
            }
            if (error != null) throw new RuntimeException(error);
        }
    }
}
