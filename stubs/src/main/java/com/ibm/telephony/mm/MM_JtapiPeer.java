/*
 * Stand-in for the H.323 endpoint's JTAPI peer, which cannot be had here. Its provider has one
 * address, the login of "H.323 Endpoint;login=NAME", with one terminal. Once a call observer is on
 * that terminal, one call comes in from the caller named by the system property jtapi.caller
 * ("caller" when unset): call active, then ringing. When the terminal connection answers, the
 * caller keys the DTMF digits given by the system property jtapi.dtmf, or else read from the file
 * that jtapi.dtmf.file names (digits, * # and A-D; a comma waits two seconds). Hanging up
 * (Connection.disconnect) ends the call; shutdown ends the provider. While the call is answered,
 * the caller's audio flows through JMFtoJTAPI. Events reach the observers in
 * order, on one thread per provider. What the stand-in does is also written to stderr.
 */
package com.ibm.telephony.mm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import com.ibm.media.telsb.JMFtoJTAPI;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.JtapiPeer;
import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.events.CallActiveEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ProvEv;
import javax.telephony.events.TermConnRingingEv;
import javax.telephony.media.MediaTerminalConnection;
import javax.telephony.media.events.MediaTermConnDtmfEv;

public class MM_JtapiPeer implements JtapiPeer {
    // the JTAPI event IDs that the stand-in sends
    static final int CALL_ACTIVE = 101, CALL_INVALID = 103, PROV_IN_SERVICE = 111,
	PROV_SHUTDOWN = 114, TERM_CONN_RINGING = 119, MEDIA_TERM_CONN_DTMF = 1001;
    static final int CAUSE_NORMAL = 100;
    static final long COMMA_PAUSE = 2000, KEY_GAP = 200;

    public Provider getProvider(String providerString) {
	String login = "endpoint";
	int at = providerString.indexOf("login=");
	if (at >= 0) {
	    login = providerString.substring(at + 6).split(";")[0];
	}
	return new EndpointProvider(login);
    }

    static void trace(String s) {
	System.err.println("jtapi: " + s);
    }

    /** The digits the caller keys: jtapi.dtmf, else the content of the file jtapi.dtmf.file. */
    static String callerDigits() {
	String digits = System.getProperty("jtapi.dtmf");
	String file = System.getProperty("jtapi.dtmf.file");
	if (digits == null && file != null) {
	    try {
		digits = new String(Files.readAllBytes(Paths.get(file)), "US-ASCII");
	    } catch (IOException e) {
		trace("can't read " + file + ": " + e);
	    }
	}
	return (digits == null) ? "" : digits.trim();
    }

    static class EndpointProvider implements Provider {
	private final LinkedBlockingQueue events = new LinkedBlockingQueue();
	private final Vector observers = new Vector();
	final Vector callObservers = new Vector();
	final EndpointAddress address;
	final EndpointTerminal terminal = new EndpointTerminal(this);
	private final Runnable stop = new Runnable() { public void run() {} };
	private boolean called;
	private boolean shutdown;

	EndpointProvider(String login) {
	    address = new EndpointAddress(login, terminal);
	    Thread dispatcher = new Thread("JTAPI events") {
		public void run() {
		    try {
			while (true) {
			    Runnable r = (Runnable) events.take();
			    if (r == stop) {
				return;
			    }
			    r.run();
			}
		    } catch (InterruptedException e) {
		    }
		}
	    };
	    dispatcher.start();
	    trace("provider " + login + " up");
	}

	/** Queues a delivery for the event thread. */
	void post(Runnable r) {
	    events.add(r);
	}

	void sendCallEvent(final Vector to, final CallEv ev) {
	    final Object[] targets = to.toArray();
	    post(new Runnable() {
		public void run() {
		    for (int i = 0; i < targets.length; i++) {
			((CallObserver) targets[i]).callChangedEvent(new CallEv[] {ev});
		    }
		}
	    });
	}

	public void addObserver(final ProviderObserver observer) {
	    observers.add(observer);
	    post(new Runnable() {
		public void run() {
		    observer.providerChangedEvent(new ProvEv[] {new Ev(PROV_IN_SERVICE)});
		}
	    });
	}

	public synchronized void shutdown() {
	    if (shutdown) {
		return;
	    }
	    shutdown = true;
	    trace("provider shut down");
	    final Object[] targets = observers.toArray();
	    post(new Runnable() {
		public void run() {
		    for (int i = 0; i < targets.length; i++) {
			((ProviderObserver) targets[i]).providerChangedEvent(
			    new ProvEv[] {new Ev(PROV_SHUTDOWN)});
		    }
		}
	    });
	    post(stop);
	}

	public Address[] getAddresses() {
	    return new Address[] {address};
	}

	public Terminal[] getTerminals() {
	    return new Terminal[] {terminal};
	}

	public Call createCall() {
	    return new EndpointCall(this);
	}

	/** The one incoming call, once something watches the terminal. */
	synchronized void incomingCall() {
	    if (called || shutdown) {
		return;
	    }
	    called = true;
	    String caller = System.getProperty("jtapi.caller", "caller");
	    EndpointCall call = new EndpointCall(this);
	    call.connections = new EndpointConnection[] {
		new EndpointConnection(call, address),
		new EndpointConnection(call, new EndpointAddress(caller, null))};
	    trace("call from " + caller + " to " + address.name + " ringing");
	    sendCallEvent(callObservers, new ActiveEv(call));
	    sendCallEvent(callObservers, new RingingEv(call.termConn));
	}
    }

    static class EndpointAddress implements Address {
	final String name;
	private final Terminal terminal;

	EndpointAddress(String name, Terminal terminal) {
	    this.name = name;
	    this.terminal = terminal;
	}

	public String getName() {
	    return name;
	}

	public Terminal[] getTerminals() {
	    return (terminal == null) ? new Terminal[0] : new Terminal[] {terminal};
	}
    }

    static class EndpointTerminal implements Terminal {
	private final EndpointProvider provider;

	EndpointTerminal(EndpointProvider provider) {
	    this.provider = provider;
	}

	public void addCallObserver(CallObserver observer) {
	    provider.callObservers.add(observer);
	    provider.incomingCall();
	}
    }

    static class EndpointCall implements CallControlCall {
	final EndpointProvider provider;
	final Vector observers = new Vector();
	final EndpointTermConn termConn = new EndpointTermConn(this);
	EndpointConnection[] connections = new EndpointConnection[0];
	boolean ended;

	EndpointCall(EndpointProvider provider) {
	    this.provider = provider;
	}

	/** An outgoing call: it is active at once, with the far end as the second connection. */
	public Connection[] connect(Terminal origterm, Address origaddr, String dialedDigits) {
	    connections = new EndpointConnection[] {
		new EndpointConnection(this, origaddr),
		new EndpointConnection(this, new EndpointAddress(dialedDigits, null))};
	    trace("calling " + dialedDigits);
	    provider.sendCallEvent(provider.callObservers, new ActiveEv(this));
	    return connections;
	}

	public Connection[] getConnections() {
	    return connections;
	}

	public void addObserver(CallObserver observer) {
	    observers.add(observer);
	}

	/** The caller goes to the address; the call leaves this endpoint. */
	public Connection transfer(String address) {
	    trace("transferred to " + address);
	    end();
	    return new EndpointConnection(this, new EndpointAddress(address, null));
	}

	synchronized void end() {
	    if (!ended) {
		ended = true;
		JMFtoJTAPI.setConnected(false);
		provider.sendCallEvent(observers, new Ev(CALL_INVALID));
	    }
	}
    }

    static class EndpointConnection implements Connection {
	private final EndpointCall call;
	private final Address address;

	EndpointConnection(EndpointCall call, Address address) {
	    this.call = call;
	    this.address = address;
	}

	public Address getAddress() {
	    return address;
	}

	public void disconnect() {
	    trace("hung up");
	    call.end();
	}
    }

    static class EndpointTermConn implements MediaTerminalConnection {
	private final EndpointCall call;
	private boolean detecting;

	EndpointTermConn(EndpointCall call) {
	    this.call = call;
	}

	public Connection getConnection() {
	    return call.connections[0];
	}

	public void setDtmfDetection(boolean enable) {
	    detecting = enable;
	}

	/** Answering lets the caller key the digits. */
	public void answer() {
	    trace("answered");
	    JMFtoJTAPI.setConnected(true);
	    final String digits = callerDigits();
	    new Thread("caller") {
		public void run() {
		    for (int i = 0; i < digits.length() && !call.ended; i++) {
			char c = digits.charAt(i);
			try {
			    Thread.sleep((c == ',') ? COMMA_PAUSE : KEY_GAP);
			} catch (InterruptedException e) {
			    return;
			}
			if ("0123456789*#ABCD".indexOf(c) >= 0 && detecting && !call.ended) {
			    trace("caller keys " + c);
			    call.provider.sendCallEvent(call.provider.callObservers, new DtmfEv(c));
			}
		    }
		}
	    }.start();
	}
    }

    static class Ev implements ProvEv, CallEv {
	private final int id;

	Ev(int id) {
	    this.id = id;
	}

	public int getID() {
	    return id;
	}

	public int getCause() {
	    return CAUSE_NORMAL;
	}
    }

    static class ActiveEv extends Ev implements CallActiveEv {
	private final Call call;

	ActiveEv(Call call) {
	    super(CALL_ACTIVE);
	    this.call = call;
	}

	public Call getCall() {
	    return call;
	}
    }

    static class RingingEv extends Ev implements TermConnRingingEv {
	private final EndpointTermConn termConn;

	RingingEv(EndpointTermConn termConn) {
	    super(TERM_CONN_RINGING);
	    this.termConn = termConn;
	}

	public javax.telephony.TerminalConnection getTerminalConnection() {
	    return termConn;
	}
    }

    static class DtmfEv extends Ev implements MediaTermConnDtmfEv {
	private final char digit;

	DtmfEv(char digit) {
	    super(MEDIA_TERM_CONN_DTMF);
	    this.digit = digit;
	}

	public char getDtmfDigit() {
	    return digit;
	}
    }
}
