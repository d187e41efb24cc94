/*
 * Runs the VoiceXML interpreter over a JTAPI provider. start obtains the provider and observes it.
 * When the provider's event 111 arrives, the terminal observer is attached, and then either the
 * process waits for an incoming call or the blocked start thread is released to place the outgoing
 * call. A ringing call is answered, its ani and dnis go into the session scope and
 * collectAndProcess runs, while DTMF digits are forwarded as partial results. Ending a call or the
 * session shuts the provider down on a separate thread, and event 114 logs the gap histograms and
 * exits the process.
 */
package com.ibm.speech.vxml;

import java.net.InetAddress;

import javax.speech.Engine;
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

class TelePlatform extends Platform implements ProviderObserver {
	
	private JtapiPeer peer;
	Provider provider;
	private MediaTerminalConnection termConn;
	private Call call;
	/**
	 * There is a single thread object, so the shutdown runs at most once; a second start throws
	 * IllegalThreadStateException, which providerShutdown ignores. With no provider there is no
	 * event 114 to end the process, so the thread exits here instead.
	 */
	private Thread providerShutdownThread = new Thread() {
		public void run() {
			if (provider != null) {
				if (log.dbg) {
					log.dbg("provider.shutdown()");
				}
				provider.shutdown();
			}
			else {
				Main.exit(status);
			}
		}
	};

	Object inService = new Object();

	/**
	 * Guarded by inService; the flag lets start skip the wait when the provider came into service
	 * before start began waiting.
	 */
	private boolean providerInService;

	private Object ended = new Object();

	private String pendingTransfer;

	TelePlatform() throws Exception {
	}

	protected void initResume() {
		((Engine) synthesizer).pause();
	}
	
	/**
	 * When a call is connected, disconnecting it leads the call observer to shut the provider
	 * down. With no connection, the provider is shut down at once. A privilege violation also
	 * falls back to shutting the provider down; other exceptions are only logged.
	 */
	protected void platformExit(Interpreter interpreter) {
		try {
			if (manager != null) {
				manager.enterTimer(Manager.STOPPING);
			}
			// termConn stays null until a ringing call has been answered.
			Connection connection = 
				  (termConn != null)
				? ((TerminalConnection)termConn).getConnection()
				: null
				;
			if (connection != null) {
				if (log.dbg) {
					log.dbg("connection.disconnect()");
				}
				connection.disconnect();
			}
			else {
				providerShutdown();
			}
		}
		catch (PrivilegeViolationException pve) {
			if (log.dbg) {
				int type = pve.getType();
				String why;
				switch (type) {
				case 0:
					why = "ORIGINATOR_VIOLATION";
					break;
				case 1:
					why = "DESTINATION_VIOLATION";
					break;
				case 2:
					why = "UNKNOWN_VIOLATION";
					break;
				default:
					why = "?";
				}
				log.dbg(pve+" ("+why+")");
			}
			providerShutdown();
		}
		catch (Exception e) {
			log.log("E", e.toString());
			log.log(e);
		}
	}
	
	private void providerShutdown() {
		try {
			if (manager != null) {
				manager.enterTimer(Manager.STOPPING);
			}
			providerShutdownThread.start();
		}
		catch (IllegalThreadStateException e) {
			// shutdown thread already started
		}
	}

	/**
	 * Starts taking calls in place of the first turn; the first turn is collected when a call is
	 * answered.
	 */
	void start() {
		try {
			log.logMemory();
			// The login is Main.incoming, or the local host name when that is null.
			peer = JtapiPeerFactory.getJtapiPeer("com.ibm.telephony.mm.MM_JtapiPeer");
			String incoming = Main.incoming;
			if (incoming == null) {
				incoming = InetAddress.getLocalHost().getHostName();
			}
			provider = peer.getProvider("H.323 Endpoint;login=" + incoming);
			provider.addObserver(this);
			if (Main.outgoing != null) {
				// wait until the provider is in service before calling out
				synchronized (inService) {
					while (!providerInService) {
						inService.wait();
					}
				}
				// The call is placed from the provider's first address and that address's first
				// terminal; an empty array throws, and the catch ends in providerShutdown.
				Address address = provider.getAddresses()[0];
				Terminal terminal = address.getTerminals()[0];
				provider.createCall().connect(terminal, address, Main.outgoing);
				log.log("S", "calling "+Main.outgoing);
				// status is set to 0 only after the call has been placed, so a failure before this
				// point leaves Main.exit with the earlier status.
				status = 0;
			}
		}
		catch (Exception e) {
			log.log("E", e.toString());
			log.log(e);
			// If getProvider failed, provider is null and the shutdown thread exits the
			// program directly.
			providerShutdown();
		}
	}

	public void running() {
	}

	//
	// ProviderObserver
	//

	public void providerChangedEvent(ProvEv[] events) {
		for (int i = 0; i < events.length; i++) {
			Ev event = events[i];
			if (log.dbg) {
				log.dbg(event.getClass().getName());
			}

			if (event.getID() == 111) {
				try {
					Terminal terminal =	provider.getTerminals()[0];
					terminal.addCallObserver(terminalCallObserver);
					
					// With no outgoing number the process is now ready for an incoming call, so
					// status becomes 0 and the STARTING timer ends; otherwise the waiting start
					// thread is woken to place the call.
					if (Main.outgoing == null) {
						log.log("S", "waiting for call");
						if (manager != null) {
							manager.leaveTimer(Manager.STARTING);
						}
						status = 0;
						doGC();
						log.logMemory();
					}
					else {
						synchronized (inService) {
							providerInService = true;
							inService.notifyAll();
						}
					}
					
					log.initTime("provider in service");
				}
				catch (Exception e) {
					log.log("E", e.toString());
					log.log(e);
					providerShutdown();
				}
			}
			// This branch ends the process: it logs any private cause data, prints both gap
			// histograms and calls Main.exit with status.
			if (event.getID() == 114) {
				logIfAbnormal(event);
				logPacketGaps();
				logBufferGaps();
				Main.exit(status);
			}
		}
	}

	public void audioAvailable() {
		try {
			resume();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	//
	// gaps
	//
	
	private static final int packetGapBinSize = 10;
	private static final int packetGapBinOffset = 10;
	private int[] packetGaps = new int[100];  	// 10 ms bins; bin 0 holds gaps below 0 ms

	public void packetGap(long gap) {
		if (gap >= 50) {
			log.time("packetGap "+gap);
		}
		// Example: a gap of 37 becomes 47, lands in bin 4 and is printed as 30. A gap of -25
		// becomes -15, divides to -1 and is clamped to bin 0. Any gap of 980 or more lands in the
		// last bin, 99.
		gap += packetGapBinOffset;
		long bin = gap / packetGapBinSize;
		if (bin < 0) { 
			bin = 0;
		}
		if (bin >= packetGaps.length) {
			bin = packetGaps.length - 1;
		}
		packetGaps[(int) bin] += 1;
	}
	
	private void logPacketGaps() {
		if (log.timeAudioOut) {
			for (int i = 0; i < packetGaps.length; i++) {
				if (packetGaps[i] != 0) {
					log.time("packetGaps {"+(i*packetGapBinSize-packetGapBinOffset)+","+packetGaps[i]+"}");
				}
			}
		}
	}
	
	private static final int bufferGapBinSize = 10;
	private static final int bufferGapBinOffset = 10;
	private int[] bufferGaps = new int[100];  	// 10 ms bins; bin 0 holds gaps below 0 ms

	public void bufferGap(long gap) {
		if (gap >= 50) {
			log.time("bufferGap "+gap);
		}
		// Same binning as packetGap: 10 ms bins shifted by 10 and clamped to both ends of the
		// array.
		gap += bufferGapBinOffset;
		long bin = gap / bufferGapBinSize;
		if (bin < 0) { 
			bin = 0;
		}
		if (bin >= bufferGaps.length) {
			bin = bufferGaps.length - 1;
		}
		bufferGaps[(int) bin] += 1;
	}
	private void logBufferGaps() {
		if (log.timeAudioOut) {
			for (int i = 0; i < bufferGaps.length; i++) {
				if (bufferGaps[i] != 0) {
					log.time("bufferGaps {"+(i*bufferGapBinSize-bufferGapBinOffset)+","+bufferGaps[i]+"}");
				}
			}
		}
	}

	//
	// CallObserver
	//

	CallObserver terminalCallObserver = new CallObserver() {
		public void callChangedEvent(CallEv[] events) {
			for (int i = 0; i < events.length; i++) {
				Ev event = events[i];
				if (log.dbg) {
					log.dbg("term "+event.getClass().getName());
				}
				
				try {
					// The ringing branch reads the call stored here, so event 101 has to arrive
					// before 119; otherwise call is null, the ringing branch throws and the
					// session is ended.
					if (event.getID() == 101) {
						TelePlatform.this.call = ((CallActiveEv) event).getCall();
						TelePlatform.this.call.addObserver(callCallObserver);
					}
					else if (event.getID() == 119) {
						if (log.dbg) {
							log.dbg("ringing");
						}
						
						TerminalConnection terminalConnection = ((TermConnRingingEv) event).getTerminalConnection();
						TelePlatform.this.termConn = (MediaTerminalConnection)terminalConnection;
						TelePlatform.this.termConn.answer();
						TelePlatform.this.termConn.setDtmfDetection(true);
		
						// connections[0] is taken as dnis and connections[1] as ani; with fewer
						// than two connections this throws and the call is hung up.
						Connection[] connections = TelePlatform.this.call.getConnections();
						String dnis = connections[0].getAddress().getName();
						String ani = connections[1].getAddress().getName();
						if (log.dbg) {
							log.dbg("dnis "+dnis);
						}
						if (log.dbg) {
							log.dbg("ani "+ani);
						}
						// Both values are set in the session scope before collectAndProcess
						// runs.
						VScope scope = interpreter.getSession().getVScope();
						scope.setPropertyValue("telephone", "ani", ani);
						scope.setPropertyValue("telephone", "dnis", dnis);
		
						log.log("S", "received call");
						log.initTime("answered call");
						quiescent = false;
						log.logMemory();
						collectAndProcess();
					}
					else if (event instanceof MediaTermConnDtmfEv) {
						// Each digit is passed on by itself as a one-character partial result.
						char[] c = new char[1];
						c[0] = ((MediaTermConnDtmfEv) event).getDtmfDigit();
						dtmfPartialResult(new String(c));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					// Only a failure while handling a ringing call ends the session; failures on
					// other events are printed and ignored.
					if (event.getID() == 119) {
						platformExit(interpreter);
					}
				}
			}
		}
	};
		
	CallObserver callCallObserver = new CallObserver() {
		public void callChangedEvent(CallEv[] events) {
			for (int i = 0; i < events.length; i++) {
				Ev event = events[i];
				if (log.dbg) {
					log.dbg("call "+event.getClass().getName());
				}

				// Event 103 on the stored call shuts the provider down, which in turn leads to
				// event 114 and the process exit.
				if (event.getID() == 103) {
					logIfAbnormal(event);
					log.log("S", "completed call");
					providerShutdown();
				}
			}
		}
	};

	/**
	 * The session is over: hang up. Main.exit then ends the process once the provider has shut
	 * down (event 114), so this does not return.
	 */
	protected void exit() {
		super.exit();
		platformExit(interpreter);
		// ended is never notified in this class, so the wait returns only if this thread is
		// interrupted; normally Main.exit ends the process first.
		synchronized (ended) {
			while (true) {
				try {
					ended.wait();
				}
				catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	boolean canTransfer() {
		return true;
	}

	void requestPendingTransfer(String dest) throws Event {
		pendingTransfer = dest;
		doPendingTransfer();
	}

	/**
	 * Any failure, including a transfer attempted before a call exists, becomes an execution error
	 * Event. The finally block clears pendingTransfer, so a failed transfer is not retried.
	 */
	protected void doPendingTransfer() throws Event {
		if (pendingTransfer != null) {
			try {
				log.log("S", "transferring to "+pendingTransfer);
				((CallControlCall)TelePlatform.this.call).transfer(pendingTransfer);
			}
			catch (Exception e) {
				log.log(e);
				throw Event.executionError(e.toString());
			}
			finally {
				pendingTransfer = null;
			}
		}			
	}
	
	//
	// utility
	//
	
	private void logIfAbnormal(Ev event) {
		// Only private provider events whose cause is not 100 and that carry data are logged; all
		// other events are ignored.
		if (event.getCause() != 100 && event instanceof PrivateProvEv) {
			Object data = ((PrivateProvEv) event).getPrivateData();
			if (data != null) {
				log.log("E", data.toString());
			}
		}
	}
	
}
