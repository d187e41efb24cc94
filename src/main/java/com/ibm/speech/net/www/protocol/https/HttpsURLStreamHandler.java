/*
 * Creates the connection objects for https URLs and decides, from a constructor argument and
 * system properties, whether they are built in debug mode. The decision lives in a static field,
 * so a constructor that turns it on affects openConnection() on every handler. The no-argument
 * constructor can only turn the mode on; the boolean one first assigns its argument and then
 * applies the same property checks.
 */
package com.ibm.speech.net.www.protocol.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class HttpsURLStreamHandler extends URLStreamHandler
{
    /**
     * Shared by all handler instances.
     */
    private static boolean dbgMode = false;

    public HttpsURLStreamHandler()
    {
       try
       {
           Integer loglevel;
           // Integer.getInteger yields NO_TRACE when the property is missing or not a number. A
           // level above ERROR enables debug mode but leaves the Trace level as Trace.open() reads
           // it.
           loglevel = Integer.getInteger("sm.traceLevel", Trace.NO_TRACE);
           if (loglevel.intValue() > Trace.ERROR)
           {
               Trace.message(Trace.INFORM, "HttpsURLStreamHandler:: constructed");
               dbgMode = true;
           }
           if (!dbgMode)
           {
               // Consulted only when sm.traceLevel did not enable debug mode. For example, 4 sets
               // the Trace level to DEBUG and turns debug on, while 1 changes nothing.
               loglevel = Integer.getInteger("ssl.log.level", Trace.NO_TRACE);
               if (loglevel.intValue() > Trace.ERROR)
               {
                   Trace.message(Trace.INFORM, "HttpsURLStreamHandler:: constructed");
                   Trace.setLevel(loglevel.intValue());
                   dbgMode = true;
               }
           }
       }
       catch (Exception e)
       {
           Trace.message(Trace.DEBUG, "HttpsURLStreamHandler:: Exception in constructor()");
           Trace.message(Trace.DEBUG, "HttpsURLStreamHandler:: Exception = " + e.getMessage());
       }
    }

    public HttpsURLStreamHandler(boolean mode)
    {
       try
       {
           // Passing true skips the property checks; passing false still lets either property turn
           // debug mode on.
           dbgMode = mode;
           if (dbgMode)
           {
               Trace.message(Trace.INFORM, "HttpsURLStreamHandler:: constructed");
           }
           else
           {
               Integer loglevel;
               loglevel = Integer.getInteger("sm.traceLevel", Trace.NO_TRACE);
               if (loglevel.intValue() > Trace.ERROR)
               {
                   Trace.message(Trace.INFORM, "HttpsURLStreamHandler:: constructed");
                   dbgMode = true;
               }
               if (!dbgMode)
               {
                   loglevel = Integer.getInteger("ssl.log.level", Trace.NO_TRACE);
                   if (loglevel.intValue() > Trace.ERROR)
                   {
                       Trace.message(Trace.INFORM, "HttpsURLStreamHandler:: constructed");
                       Trace.setLevel(loglevel.intValue());
                       dbgMode = true;
                   }
               }
           }
       }
       catch (Exception e)
       {
           Trace.message(Trace.DEBUG, "HttpsURLStreamHandler:: Exception in constructor(boolean dbg)");
           Trace.message(Trace.DEBUG, "HttpsURLStreamHandler:: Exception = " + e.getMessage());
       }
    }

    public URLConnection openConnection(URL u) throws java.io.IOException
    {
        try
        {
            if (dbgMode)
            {
                Trace.message(Trace.INFORM, "HttpsURLStreamHandler:: HttpsURLConnection constructed");
                return new HttpsURLConnection(u, dbgMode);
            }
            else
            {
                return new HttpsURLConnection(u);
            }
        }
        catch (Exception e)
        {
            Trace.message(Trace.DEBUG, "HttpsURLStreamHandler:: Exception in openConnection(URL u)");
            Trace.message(Trace.DEBUG, "HttpsURLStreamHandler:: Exception = " + e.getMessage());
            // If building a debug connection throws, a plain connection is tried; an exception
            // from this call propagates to the caller.
            return new HttpsURLConnection(u);
        }
    }
}
