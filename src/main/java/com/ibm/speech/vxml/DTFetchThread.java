/*
 * Worker thread that runs one Fetch at a time for a caller who waits, optionally with a timeout.
 * giveWork hands a Fetch over and waits until run clears fetch or the time runs out, while run
 * builds the result with the fetch's factory and records any failure as an Event. The users count
 * starts at 2 for each job, and both the caller and the worker call releaseThread. The thread goes
 * back to DTFetchThreadPool only when both have done so, so a caller that times out never returns
 * a thread that is still working.
 */
package com.ibm.speech.vxml;

import java.io.IOException;

/**
 * Thread for performing actual work of Fetch..
 */

class DTFetchThread extends Thread
{
    public static final String sccsid = "@(#) com/ibm/speech/vxml/DTFetchThread.java, Browser, Regent, updtIY31187 SID=1.19 modified 01/12/17 22:32:11 extracted 02/05/31 23:08:02";
    public static final String copyright = 

        "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    Fetch            fetch = null;
    Object           obj;
    Event            evt;
    int              users;
    
    public void run()
    {
        while (true)
        {
            try
            {   waitForWork();
                obj = null;
                
                obj = fetch.factory.make(fetch);
                setEvent(null);
            }
            catch (Event e)
            {   setEvent(e);
            }
            catch (IOException e)
            {   setEvent(Event.badFetch(e.toString()));
            }
            catch (Exception e)
            {   e.printStackTrace();
                setEvent(Event.badFetch(e.toString()));
            }
        
            synchronized (this)
            {   notifyAll();
                // Clearing fetch under the lock is what ends the wait loop in giveWork and lets
                // waitForWork block for the next job.
                fetch = null;
            }
            releaseThread();
        }
    }

    protected synchronized void waitForWork()
    {
        while (fetch == null)
        {
            try { wait(); } catch (InterruptedException e) { }
        }
    }
    
    public synchronized Object giveWork(Fetch f, long timeout) throws Event
    {
        fetch = f;
        // Preset so that a caller that gives up on timeout gets a timeout Event rather than a
        // result left from an earlier job.
        setEvent(Event.badFetch("timeout"));
        users = 2;
        notifyAll();
        boolean interrupted = false;
        long end = System.currentTimeMillis() + timeout;
        while (fetch == f)
        {
            try 
            {
                // A timeout of 0 waits with no limit; otherwise for example a 5000 ms timeout
                // waits in steps until end passes.
                if (timeout == 0)
                    wait();
                else
                {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                        break;
                    wait(left);
                }
            }
            catch (InterruptedException e)
            {
                interrupted = true;
            }
        }
        // wait clears the interrupt flag, so it is set again for the caller to see.
        if (interrupted)
            Thread.currentThread().interrupt();
        releaseThread();
        if (evt == null)
            return obj;
        throw evt;
    }

    protected synchronized void releaseThread()
    {
        if (--users <= 0)
            DTFetchThreadPool.releaseThread(this);
    }
    
    protected synchronized void setEvent(Event e)
    {
        evt = e;
    }
}
