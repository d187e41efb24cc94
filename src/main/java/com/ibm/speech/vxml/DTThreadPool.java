package com.ibm.speech.vxml;

import java.util.Vector;

/**
 * A pool of reusable threads. Subclasses decide what thread is created when the pool is empty.
 */
abstract class DTThreadPool
{
        public static final String sccsid = "@(#) com/ibm/speech/vxml/DTThreadPool.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/09/24 18:14:24 extracted 02/05/31 23:06:32";
        public static final String copyright  = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

        Vector freeThreads = new Vector();

        protected abstract Thread createNewThread();

        protected synchronized Thread getFreeThread()
        {
            Thread t = null;

            try
            {
                // Take first element
                t = (Thread) freeThreads.elementAt(0);
                freeThreads.removeElement(t);
            }
            catch(Exception e)
            {
                // This is likely to be empty vector exception
                // in which case allocate new thread to expand pool
                t = createNewThread();
                t.start();
            }

            return t;
        }

        /**
         * The pool has no size limit. Every released thread stays until getFreeThread takes it
         * again.
         */
        protected synchronized void releaseThreadToPool(Thread t)
        {
            /*
             * Instead of throwing thread away/ thrash when needing one again
             * (as happens with basic threads) return it to a pool ..
             *
             * ie. no effort at tuning, just using as many threads as needed
             */
            freeThreads.addElement(t);
        }

        protected DTThreadPool() {}
}
