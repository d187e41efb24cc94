/*
 * A background thread that, once started, waits on its own monitor and runs System.gc() each time
 * it is notified, logging its priority and each collection's duration in milliseconds.
 */
package com.ibm.speech.vxml;

class GcThread extends Thread {
	private final Platform platform;
	GcThread(Platform platform) {
		this.platform = platform;
	}
	public synchronized void run() {
		setPriority(Main.gcPriority);
		Log.time("gc thread priority " + getPriority());
		while (true) {
			try { wait(); }
			catch (InterruptedException e) { }
			long start = System.currentTimeMillis();
			System.gc();
			long ms = System.currentTimeMillis() - start;
			Log.time("gc " + ms);
		}
	}
}
