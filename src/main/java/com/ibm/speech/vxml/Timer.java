/*
 * Keeps one resettable timeout served by a TimerThread started in the constructor. set records an
 * interval and type and cancels any running timeout, start arms it, and the thread calls the
 * listener with the type once the deadline passes. All state changes go through lock.
 */
package com.ibm.speech.vxml;

class Timer
{
	static final long DEFAULT = -1;
	
	Listener listener;
	
	// 0 no timer
	// >0 system ms to expire timer
	long at = 0;
	private long in = 0;
	
	Object lock = new Object();
	
	// type is user argument passed to listener.timeout
	int type;
	
	private Log log;
	
	boolean dbg;
	
	Thread thread;
	
	/**
	 * Notifies the waiting thread only when the deadline changes, so that it recomputes its wait.
	 * For example, start with in at 5000 at time T sets at to T plus 5000.
	 */
	private void at(long a)
	{
		synchronized(lock)
		{
			if(at != a)
			{
				at = a;
				lock.notify();
			}
		}
	}
	
	void kill()
	{
		synchronized(lock)
		{
			if(at > 0)
			{
				if(dbg)
					dbg("killed timer");
				at(0);
			}
		}
	}
	
	void set(long i, int t)
	{
		synchronized(lock)
		{
			kill();
			
			if(dbg)
				dbg("setting timer for " + i);
			
			in = i;
			type = t;
		}
	}
	
	void start()
	{
		synchronized(lock)
		{
			if(in > 0)
			{
				if(dbg)
					dbg("started timer for " + in);
				
				at(System.currentTimeMillis() + in);
			}
		}
	}
	
	/**
	 * Rearms from now only while a timeout is pending, so an expired or killed timer stays off.
	 */
	void restart()
	{
		synchronized(lock)
		{
			if(at > 0)
				start();
		}
	}
	
	void destroy()
	{
		thread.interrupt();
	}
	
	int type() { return type; }
	
	final void dbg(String s)
	{ log.dbg(s); }
	
	interface Listener
	{
		void timeout(int type);
	}
	
	Timer(Listener listener, Log log)
	{
		thread = new TimerThread(this);

		this.listener = listener;
		this.log = log;
		dbg = log.dbg;
		thread.start();
	}
}
