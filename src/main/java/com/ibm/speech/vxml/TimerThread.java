/*
 * Waits on the timer's lock until its deadline passes, then clears the deadline and calls the
 * listener with the timer's type outside the lock. An interrupt, such as one from Timer.destroy,
 * ends the loop.
 */
package com.ibm.speech.vxml;

class TimerThread extends Thread
{
	private final Timer timer;
	
	public void run()
	{
		boolean cause;
		
		while(!isInterrupted())
		{
			cause = false;
			
			synchronized(timer.lock)
			{
				long now = System.currentTimeMillis();
				
				try
				{
					if(timer.at == 0)
					{
						// With no deadline, sleeps until at changes and the lock is notified.
						timer.lock.wait();
					}
					else if(timer.at > now)
					{
						timer.lock.wait(timer.at - now);
					}
					else
					{
						timer.at = 0;
						cause = true;
						
						if(timer.dbg) timer.dbg("timeout expires");
					}
					
				} catch(InterruptedException e) { break; }
			}
			
			if(cause)
			{
				timer.listener.timeout(timer.type);
			}
		}
		
		if(timer.dbg) timer.dbg("timer exits");
	}

	public TimerThread(final Timer timer)
	{
		this.timer = timer;
	}
}
