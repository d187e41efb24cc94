package com.ibm.speech.vxml;

import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;
import com.ibm.telephony.directtalk.tracemanager.TraceManagerImpl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * A facility for logging.
 **/

class Log
{
    public static final String copyright =
	  "Licensed Materials - Property of Example Vendor " +
	  "5648-A79 " +
	  "(C) Copyright Example Vendor 1998, 2001 " +
	  "All Rights Reserved. " +
	  "US Government Users Restricted Rights - Use, duplication or " +
	  "disclosure restricted by GSA ADP Schedule Contract with Example Vendor";

    public static final String sccsid =
	"@(#) com/ibm/speech/vxml/Log.java, Browser, Regent, updtIY31187 SID=1.9 modified 02/01/22 09:38:50 extracted 02/05/31 23:08:02";


  //Trace and Tracemanager variables
  private static TraceListener tl1 = null ;
  private static String traceClass = "VXML Log";
  private static boolean debug = false;

  private static DateFormat dateFormat =
      DateFormat.getTimeInstance();

  /** The time of day that begins each printed line, "2:40:17 PM ", for the tools that read it. */
  static final String TIME_OF_DAY = "^\\d+:\\d\\d:\\d\\d(\\s*[AP]M)?\\s+";

  static PrintWriter logWriter;

  static SimpleDateFormat formatter =
      new SimpleDateFormat("HH:mm:ss.SSS ");

  static Debugger debugger;

  static URLConnection connection;

  static String console =
      Util.getString("vxml.console", "AEFHTVW?!");
  static String xconsole =
      Util.getString("vxml.xconsole");

  static String dir =
      Util.getString("vxml.trace.dir", ".");

  static boolean dbg =
      Util.getBoolean("vxml.debug", false);
  static boolean dbgAudio =
      Util.getBoolean("vxml.debug.audio", false);
  static boolean dbgGUI =
      Util.getBoolean("vxml.debug.gui", false);

  static boolean monMemory =
      Util.getBoolean("vxml.monitor.memory", false);

  static {
    //Initiliaze Trace Listneer
    try {
      // When create rejects the name with IllegalArgumentException, the listener already
      // registered as "VoiceServer" is looked up and shared instead.
      tl1 = TraceListener.create("VoiceServer");
    } catch (IllegalArgumentException e) {
      tl1 = TraceListener.getByName("VoiceServer");
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }

    // The trace manager's RMI port comes from rmi.port and falls back to 26924 when that property
    // is unset.
    String port = System.getProperty("rmi.port");
    if (port == null) {
      port = "26924";
    }

    //If trace.option is set, we explicitly turn it on and set the
    //level
    if (tl1 != null && System.getProperty("trace.option") != null) {
      tl1.setEnabled(true);
      Integer level = Integer.getInteger("trace.option", 2);
      tl1.setTraceLevel(level.intValue());
    }

    //Initialize Trace Manager to communicate with the service of log levels
    try {
      // The binding name becomes "//:26924/VoiceServer" with the default port; the created
      // manager's reference is not kept.
      new TraceManagerImpl("//:" +
                           port + "/" +
                           "VoiceServer");
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  static Thread monMemoryThread =
    new Thread() {
      public synchronized void run() {
      }
    };

  static void logMemory() {
  }

  static void logThreads() {
  }

  static void exit() {
    System.out.flush();
    if (logWriter != null) logWriter.close();
  }

  static void addConsole(String s) {
    console += s;
  }

  static void setConsole(String s) {
    console = s;
  }

  /** An unexpected exception in one of the browser's threads. */
  void internal(Throwable ex, boolean stackTrace) {
    log("E", "internal error: " + ex);
    log(ex, stackTrace);
  }

  void internal(Throwable ex) {
    internal(ex, true);
  }

  /** Takes the console tags from a config, as for the FileCache command. */
  void init(Config config) {
    console = config.getProperty("vxml.console", console);
    xconsole = config.getProperty("vxml.xconsole", xconsole);
  }

  static void setDebugger(Debugger d) {
    debugger = d;
  }

/**
 * Logs the specified message.
 * @param tag The log category of the specified message.
 * @param message The message to log.
 **/

  static void log(String tag, String message) {
    // Consecutive CR/LF characters yield no token, so blank lines are dropped and an empty message
    // logs nothing.
    StringTokenizer lines = new StringTokenizer(message, "\r\n");
    String t = tag + ": ";
    // Only the first line carries time and tag; later lines get three spaces, e.g. "a\nb" with tag
    // "E" logs "<time> E: a" then "   b".
    String xt;
    synchronized (dateFormat) {
      xt =
	dateFormat.format(new Date(System.currentTimeMillis())) + " " + t;
    }
    // Tag "E" always reaches stdout, other tags when they are in console and not in xconsole, and
    // every tag once setTraceLevel has set debug.
    boolean print =  tag.equals("E") || debug
      || (console.indexOf(tag) >= 0 && (xconsole == null || xconsole.indexOf(tag) < 0));
    while (lines.hasMoreTokens()) {
      String msg = xt + lines.nextToken();
      if (tl1 != null && tl1.enabled)
         TraceSupport.t(1, traceClass, msg, tl1);
      if (print) {
	System.out.println(msg);
      }
      xt = "   ";
    }
  }

/**
 * Logs the specified exception.  Prints a stack trace if necessary.
 * @param ex The exception to log.
 * @param stackTrace Flag indicating whether to print a stack trace.
 **/

  static void log(Throwable ex, boolean stackTrace) {
    // Only toString goes to the trace; a requested stack trace goes to stderr whether or not
    // tracing is enabled.
    String exc = ex.toString();
    if (tl1 != null && tl1.enabled)
       TraceSupport.t(1, traceClass, exc, tl1);
    if (debug) {
      synchronized (dateFormat) {
      System.out.println(dateFormat.
			 format(new Date(System.currentTimeMillis())) +
			 " " + exc);
      }
    }
    if (stackTrace) {
      ex.printStackTrace();
    }
  }

/**
 * Logs the specified exception without a stack trace.
 * @param ex The exception to log.
 **/

  static void log(Throwable ex) {
    log(ex, false);
  }

/**
 * Logs the data at the specified URL.
 * @param url The URL to log.
 * @param force Flag indicating whether to log URLs.
 **/

  static void log(URL url, boolean force) {
    try {
	// The URL is opened only when Main.logURLs or force is set.
	if (!Main.logURLs && !force) {
	    return;
	}
	String beg =  "-- start url" + url;
	if (tl1 != null && tl1.enabled)
           TraceSupport.t(1, traceClass, beg, tl1);
	// Content is traced in chunks of at most 10000 characters, each as its own entry, decoded with
	// the platform default charset; read returning -1 ends the loop.
	InputStream in = url.openStream();
	Reader reader = new InputStreamReader(in);
	try {
	char buf[] = new char[10000];
	int num;
	while ((num = reader.read(buf)) > 0) {
        if (tl1 != null && tl1.enabled)
           TraceSupport.t(1, traceClass, new String(buf, 0, num), tl1);
	}
	} finally {
	    reader.close();
	}
	beg =  "-- end " + url;
	if (tl1 != null && tl1.enabled)
           TraceSupport.t(1, traceClass, beg, tl1);
    } catch (Exception ex) {
	log(ex, true);
    }
  }

  static boolean timeInit =
      Util.getBoolean("vxml.time.init", false);
  static boolean timeCPU =
      Util.getBoolean("vxml.time.cpu", false);
  static boolean timeElapsed =
      Util.getBoolean("vxml.time.elapsed", false);
  static boolean timeAudioIn =
      Util.getBoolean("vxml.time.audio.in", false);
  static boolean timeAudioOut =
      Util.getBoolean("vxml.time.audio.out", false);

  // Timing lines, asked for by the vxml.time.* properties, print as they come.
  static void initTime(String mess) {
    if (timeInit) time("init " + mess);
  }

  static void CPUtime(String tag, String mess) {
  }

  static void startTime(long n) {
    startTime = lastTime = n;
  }

  static void startTime() {
    startTime(System.currentTimeMillis());
  }

  static void elapsedTime(String mess) {
    elapsedTime(System.currentTimeMillis(), mess);
  }

  static void elapsedTime(long last, String mess) {
    if (timeElapsed) time(mess, last);
  }

  static void time(String tag, long n) {
    synchronized (formatter) {
    prt(formatter.format(new Date(n)) + tag + " " + (n - startTime) + "ms (+"
        + (n - lastTime) + "ms)");
    }
    lastTime = n;
  }

  static void time(String tag) {
    time(tag, System.currentTimeMillis());
  }
  static long startTime = 0L;
  static long lastTime = 0L;
  static long lastProcessTime =  0L;

    // Logs dbg messages when debugging is on
    static void dbg(String s) {
	// Debug lines use tag "D", so they reach stdout only when debug is also set.
	if (dbg) {
	    log("D", s);
	}
    }

    static void prt(String s) {
	System.out.println(s);
    }

    static void setTraceLevel(int level) {
	// Setting any level also prints every tag to stdout; nothing in this class sets debug back to
	// false.
	debug = true;
	if (tl1 != null) {
	    tl1.setTraceLevel(level);
            tl1.setEnabled(true);
	 }
    }
}
