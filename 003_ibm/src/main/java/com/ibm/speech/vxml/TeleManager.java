package com.ibm.speech.vxml;

import com.ibm.vxml.sysmgmt.agent.Client;
import com.ibm.vxml.sysmgmt.agent.ClientEvent;
import com.ibm.vxml.sysmgmt.agent.ClientListener;

class TeleManager implements ClientListener, Interpreter.Listener {
	private Client client = new Client(); 
	private Interpreter interpreter;
	private Log log;

	/**
	 * Must run before any other method here, because the timer and stop handlers dereference log
	 * and interpreter.
	 */
	public void setInterpreter(Interpreter interpreter) {
		this.interpreter = interpreter;
		this.log = interpreter.getLog(); 
	}

	public void exit(int status) {
		System.exit(status);
	}
	
	/**
	 * Client failures are only logged and never propagate, so timing calls cannot interrupt the
	 * caller.
	 */
	public void enterTimer(String name) {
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
	 * Graceful and immediate stops differ only in the flag passed to interpreter.stop.
	 */
	public void handleEventGracefulStop(ClientEvent e) {
		log.log("S", "stopping gracefully");
		interpreter.stop(false);
	}
	
	public void handleEventImmediateStop(ClientEvent e) {
		log.log("S", "stopping immediately");
		interpreter.stop(true);
	}

	TeleManager() throws Exception {
		client.addClientListener(this);
	}
}
