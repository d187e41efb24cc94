/*
 * Single shared pool of DTFetchThread workers built on DTThreadPool. getThread takes a free thread
 * from the base pool, and a DTFetchThread hands itself back through releaseThread once both its
 * caller and its own run loop are done with it.
 */
package com.ibm.speech.vxml;

/**
 * Pool of threads that perform the work of Fetch.
 */

class DTFetchThreadPool extends DTThreadPool
{
    public static final String sccsid = "@(#) com/ibm/speech/vxml/DTFetchThreadPool.java, Browser, Regent, updtIY31187 SID=1.7 modified 01/09/24 18:14:08 extracted 02/05/31 23:06:31";
    public static final String copyright = 

        "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    static DTFetchThreadPool threadPool = new DTFetchThreadPool();
    static int threadCounter = 0;
    static final String THREAD_NAME = "DTFetchThread-";

    /**
     * The private constructor keeps threadPool as the only instance.
     */
    private DTFetchThreadPool()
    {
    }
    
    static DTFetchThread getThread()
    {
        return (DTFetchThread) threadPool.getFreeThread();
    }
    
    static void releaseThread(DTFetchThread thread)
    {
        threadPool.releaseThreadToPool(thread);
    }
    
    protected Thread createNewThread()
    {
        Thread t = new DTFetchThread();
        // Names count up as DTFetchThread-1, DTFetchThread-2 and so on, one number per created
        // thread.
        t.setName(THREAD_NAME + String.valueOf(++threadCounter));
        return t;
    }
}
