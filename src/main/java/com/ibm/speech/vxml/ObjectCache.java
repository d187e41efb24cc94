/*
 * Caches objects by URL in a Hashtable. When a trace listener is attached and enabled, each get
 * and put is traced with entry, detail and exit records. The trace helpers map the caller's level
 * (MAJOR or MINOR) to the levels passed to TraceSupport.
 */
package com.ibm.speech.vxml;

import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;

import java.net.URL;
import java.util.Hashtable;

class ObjectCache extends Hashtable
{

    public static final String sccsid = "@(#) com/ibm/speech/vxml/ObjectCache.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:14:38 extracted 02/05/31 23:08:43";
    public static final String SHORT_STRING = "(c) Copyright Example Systems 1998, 2000, 2001.";
    TraceListener tl;
    public static final int MAJOR = 0;
    public static final int MINOR = 1;

    ObjectCache(TraceListener tracelistener)
    {
	tl = tracelistener;
    }

    Object get(URL aURL)
        throws Event
    {
        if(isTracing())
        {
            traceEntry(0, "get");
        }
        // A miss returns null, and the trace then shows rc=null.
        Object obj = super.get(aURL);
        if(isTracing())
        {
            traceInfo(1, " get url=" + aURL + " rc=" + obj);
        }
        if(isTracing())
        {
            traceExit(0, "get");
        }
        return obj;
    }

    void put(URL aURL, Object aObject)
    {
        if(isTracing())
        {
            traceEntry(0, "put");
        }
        if(isTracing())
        {
            // Traced before storing, so the record appears even if the Hashtable rejects a null
            // key or value.
            traceInfo(1, " put url=" + aURL + " rc=" + aObject);
        }
        super.put(aURL, aObject);
        if(isTracing())
        {
            traceExit(0, "put");
        }
    }

    public final boolean isTracing()
    {
        return tl != null && tl.enabled;
    }

    public final void traceEntry(int aLevel, String aMethod)
    {
        // MINOR (1) gives level 4 and any other value gives 2; traceInfo uses 5 and 3 instead, so
        // get's detail line at MINOR goes out at 5.
        TraceSupport.e(aLevel == 1 ? 4 : 2, getClass(), aMethod, tl);
    }

    public final void traceExit(int aLevel, String aMethod)
    {
        int i = aLevel == 1 ? 4 : 2;
        TraceSupport.x(i, getClass(), aMethod, tl);
    }

    public final void traceInfo(int aLevel, String aText)
    {
        int i = aLevel == 1 ? 5 : 3;
        TraceSupport.t(i, getClass(), aText, tl);
    }
}
