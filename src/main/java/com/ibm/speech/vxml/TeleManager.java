/*
 * Adapts a system-management Client to the Manager interface: timer entries and exits are
 * forwarded to the client, and stop events the client delivers are passed on to the registered
 * Manager.Listener. The constructor registers this object with the client, so setManagerListener
 * has to be called soon after construction, before any stop can arrive.
 */
package com.ibm.speech.vxml;

import com.ibm.vxml.sysmgmt.agent.Client;
import com.ibm.vxml.sysmgmt.agent.ClientEvent;
import com.ibm.vxml.sysmgmt.agent.ClientListener;

class TeleManager implements ClientListener, Manager {
	private Client client = new Client(); 
	private Manager.Listener stopper;
	private Log log = new Log();

	/**
	 * Must run before a stop arrives, because the stop handlers dereference stopper.
	 */
	public void setManagerListener(Manager.Listener stopper) {
		this.stopper = stopper;
	}

	public void exit(int status) {
		System.exit(status);
	}
	
	public void enterTimer(String name) {
		// Failures are logged rather than thrown, so a timer call never interrupts the caller's
		// work; leaveTimer works the same way.
		try {
			if (log.dbg) {
				log.dbg("enterTimer("+name+")");
			}
			client.enterTimer(name);
		} catch (Exception e) {
			log.log("E", "enterTimer("+name+") -> "+e);
		}
	}
	
	public void leaveTimer(String name) {
		try {
			if (log.dbg) {
				log.dbg("leaveTimer("+name+")");
			}
			client.leaveTimer(name);
		} catch (Exception e) {
			log.log("E", "leaveTimer("+name+") -> "+e);
		}
	}
	
	/**
	 * Graceful and immediate stops differ only in the flag passed to stopper.stop.
	 */
	public void handleEventGracefulStop(ClientEvent e) {
		log.log("S", "stopping gracefully");
		stopper.stop(false);
	}
	
	public void handleEventImmediateStop(ClientEvent e) {
		log.log("S", "stopping immediately");
		stopper.stop(true);
	}

	TeleManager() throws Exception {
		client.addClientListener(this);
	}
}
