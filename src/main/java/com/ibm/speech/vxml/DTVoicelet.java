/*
 * Runs a VoiceXML application as a voicelet, either under the telephony runtime or from the
 * command line through main. run sets up tracing from the DEBUG parameter and gives its thread a
 * numbered name. It then loops: set up the launcher, preload, wait for a call, interpret it and
 * return it. The loop stops when voiceAppStop clears keepRunning from another thread, when oneShot
 * is set, or when a call cannot be obtained; other exceptions leave it through the outer handler.
 * main turns command-line flags into ApplicationProperties and runs one voicelet on the current
 * thread.
 */
package com.ibm.speech.vxml;

import com.ibm.telephony.beans.directtalk.ApplicationProperties;
import com.ibm.telephony.beans.directtalk.Voicelet;
import com.ibm.telephony.directtalk.BindException;
import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;
import com.ibm.telephony.directtalk.VoiceResponseLocale;

import java.net.UnknownHostException;
import java.util.Hashtable;

public class DTVoicelet extends Voicelet {

  static final public String sccsid = 
    "@(#) com/ibm/speech/vxml/DTVoicelet.java, Browser, Regent, updtIY31187 SID=1.59 modified 01/12/17 22:32:14 extracted 02/05/31 23:07:54";

  static final public String copyright = 
    "Licensed Materials - Property of Example Vendor" +
    " 5648-A79 (C) Copyright Example Vendor 1998, 2001" +
    " All Rights Reserved." +
    " US Government Users Restricted Rights - Use, duplication" +
    " or disclosure restricted by GSA ADP Schedule Contract" +
    " with Example Vendor.";
  
  static final String DEBUG = "-debug";
  static final String IPADDR = "-ipaddr";
  static final String NODENAME = "-nodename";
  static final String HOSTNAME = "-hostname";
  static final String RMIPORT = "-rmiport";
  static final String APPNAME = "-appname";
  static final String LOOP = "-loop";
  static final String LOCALE = "-locale";

  // this is needed for naming the thread in use
  static int voiceletCounter = 0;
  static final String	THREAD_NAME	= "DTVoicelet-";
  
  // this flag controls the overall run loop
  volatile boolean keepRunning = true;
  // use for one-shot operation (app will terminate on completion of call
  boolean oneShot = false;

  protected TraceListener tl1 = null;
  protected static final String traceClass="DTVoicelet";

  protected VXMLBrowserLauncher browser = new VXMLBrowserLauncher();

  public DTVoicelet() {
    super();
    // default to no trace (it will be turned on in the run)
    traceSetup( false);
    if (tl1.enabled)
      TraceSupport.e(2,this,"ctor",tl1);
    if (tl1.enabled)
      TraceSupport.x(2,this,"ctor",tl1);
  }

  /**
   * Binds tl1 to the listener named by traceClass, reusing it if create rejects the name. A set
   * trace.option forces tracing on at its integer value, or at 2 if the value is not a number.
   * Otherwise a true flag gives level 9, and without either tracing is off at level 0.
   */
  public void traceSetup( boolean traceEnabled )
  {
    try
    {
      try
      {
        tl1=TraceListener.create( traceClass );
      }
      catch ( IllegalArgumentException iae )
      {
        // already created
        tl1=TraceListener.getByName( traceClass );
      }
      int traceLevel=0;
      String opt=System.getProperty( "trace.option" );
      if (opt!=null)
      {
        // user wants to set their own option level so force trace on
        traceEnabled=true;
        traceLevel=java.lang.Integer.getInteger("trace.option", 2).intValue();
      }
      else  if (traceEnabled) 
      {
	// had request to trace
        traceLevel = 9;
      }
      tl1.setEnabled( traceEnabled );
      tl1.setTraceLevel( traceLevel );
    }
    catch (UnknownHostException e)
    {
      e.printStackTrace();
    }
  }


  public void run() {
    ApplicationProperties props = getApplicationProperties();
    
    // fish out our properties for setting up trace etc
    boolean traceEnabled = false;
    Hashtable parms = props.getParameters();

    // Only the exact string "true" turns on tracing and launcher debug output.
    String debugStr = (String) parms.get("DEBUG");
    if (debugStr!=null && debugStr.equals("true")) traceEnabled=true;

    traceSetup( traceEnabled );
    if (tl1.enabled)
      TraceSupport.e(2,this,"run",tl1);
	
    int localVoiceletNumber;
    synchronized (DTVoicelet.class) {
      localVoiceletNumber = ++voiceletCounter;
    }
    if (tl1.enabled)
      TraceSupport.t(3,this,"changing thread name from " + 
        Thread.currentThread().getName() + 
	" to " + THREAD_NAME + String.valueOf(localVoiceletNumber), tl1);

    Thread.currentThread().setName(THREAD_NAME + String.valueOf(localVoiceletNumber));

    try {
      if (traceEnabled) {
	browser.setDebug(traceEnabled);
      }
      // Each pass calls setUp and preload before waitForCall, so every call starts from a freshly
      // preloaded document. tearDown runs only once, after the loop ends.
      while (keepRunning) {
	// setup the browser
	browser.setUp();
	// preload the first vxml document.
	browser.preload(props);

	try {
	  // this is a rolling interpret what goes around comes around
	  // until we deactivate..
	  //  get a call
	  //  interpret
	  //  return call
	  //  repeat
	  browser.waitForCall();
	  browser.interpret();
	  browser.returnCall();
	} catch (BindException be) {
	  // Exception types 4 and 2 end the loop quietly; any other type is also reported. Either way
	  // no further calls are taken.
	  if (be.getExceptionType() != 4 &&
	    be.getExceptionType() != 2)
	  {
	    if (tl1.enabled)
	      TraceSupport.t(3, this, "**Error** unable to get inbound call, terminating!**" + 
		" exception=" + be, tl1);
	    System.out.println("DTVoicelet.run() **Error** unable to get inbound call, terminating!**");
	  }
	  keepRunning = false;
	} catch (VoiceServerException vse) {
	  // Rethrowing leaves the while loop at once, skipping the oneShot check; the outer handler
	  // prints the message and tearDown still runs.
	  throw vse;
	}
	// In one-shot mode the loop ends after the first pass that completes normally.
	if (oneShot) {
	  keepRunning = false;
	}
      }
    } catch (Exception e) {
      if (tl1.enabled)
        TraceSupport.t(3, this, 
	 "caught an exception...." + e.toString(), tl1);
      // Events print via toString and VoiceServerExceptions print only their message. Anything
      // else also gets a stack trace. Nothing is rethrown, so run reaches tearDown after any
      // Exception.
      if (e instanceof Event) {
	System.out.println("E " + e);
      } else if (e instanceof VoiceServerException ) {
	System.out.println("E " + e.getMessage());
      } else {
        System.out.println("DTVoicelet.run() caught an exception...." + e.toString());
        System.out.println("E" + e.toString());
        e.printStackTrace();
      }
    }
    browser.tearDown();
    if (tl1.enabled)
      TraceSupport.x(2,this,"run",tl1);
    
  }

  /**
   * Only clears the flag, so the current pass, including a pending waitForCall, finishes before
   * run sees it.
   */
  public void voiceAppStop() {
    if (tl1.enabled)
      TraceSupport.e(2,this,"voiceAppStop",tl1);
    keepRunning = false;
    if (tl1.enabled)
      TraceSupport.x(2,this,"voiceAppStop",tl1);
  }

static public void main(String []args)
  {
    String platformName = "com.ibm.speech.vxml.DTPlatform";
    String mediaName = "com.ibm.speech.vxml.DTMedia";
    String channelName = "com.ibm.speech.vxml.DTInChannel";
    String outputName = "com.ibm.speech.vxml.DTOutChannel";

    String appName = null;
    String nodeName = null;
    String hostName = null;
    String uri = null;
    String ipaddr = null;
    String rmiport = null;
    String locale = null;
    int debug = 0;
    // Command-line runs default to a single call; -loop keeps taking calls.
    boolean oneshot = true;

    // Flags match case-insensitively, and a value flag consumes the next argument only when one
    // exists. Any other argument, including a value flag in last position, sets uri to the final
    // argument. For example, "-debug -appname app page.vxml" gives debug 1, appName app and uri
    // page.vxml.
    for(int loop=0;loop<args.length;loop++)
    {
      if (args[loop].equalsIgnoreCase (DEBUG)) {
	debug = 1;
      } else if (args[loop].equalsIgnoreCase (LOOP)) {
	oneshot = false;
      } else if (args[loop].equalsIgnoreCase (APPNAME) && args.length > loop+1) {
	appName=args[++loop];
      } else if (args[loop].equalsIgnoreCase (NODENAME) && args.length > loop+1) {
	nodeName=args[++loop];
      } else if (args[loop].equalsIgnoreCase (HOSTNAME) && args.length> loop+1) {
	hostName=args[++loop];
      } else if (args[loop].equalsIgnoreCase (RMIPORT) && args.length > loop+1) {
	rmiport=args[++loop];
      } else if (args[loop].equalsIgnoreCase (IPADDR) && args.length > loop+1) {
	ipaddr=args[++loop];
      } else if (args[loop].equalsIgnoreCase (LOCALE) && args.length>loop+1) {
	locale=args[++loop];
      } else {
	uri=args[args.length-1];
      }
    }
    if (uri == null) {
      System.out.println("Error. No target URI specified!");
      System.out.println(" ");
      System.out.println(" ");
      System.out.println("  Command format is:");
      System.out.println("     vxml [-appname appName] [-nodename nodeName] [-ipaddr ipaddr]");
      System.out.println("          [-rmiport portNumber] [-locale locale] [-loop] [-debug]  uri");
      System.out.println(" ");
      System.out.println("  where:");
      System.out.println("     uri       is the first page of VoiceXML to be loaded.");
      System.out.println("  and optionally:");
      System.out.println("     -appname  is the name to use when conecting to voice response node.");
      System.out.println("     -nodename is the name of the voice response node to use.");
      System.out.println("     -ipaddr   is the TCP/IP address of the voice response node machine.");
      System.out.println("     -rmiport  is the TCP/IP port number to be used for RMI communication.");
      System.out.println("     -locale   is the initial locale of the vxml application.");
      System.out.println("     -loop     requests the application take multiple calls, one after another.");
      System.out.println("     -debug    requests output of basic debugging information.");
      System.out.println(" ");
      System.exit(0);
    }
    // create properties class and set up defaults
    // the following would normally be done in user's code, but
    // we have to do it through command args for the command line interface
    ApplicationProperties properties = new ApplicationProperties();
    if (appName != null) properties.setApplicationName(appName);
    if (nodeName != null) properties.setNodeName(nodeName);
    if (ipaddr != null) properties.setIPAddress(ipaddr);
    if (rmiport != null) properties.setRMIPortNumber(rmiport);
    if (locale != null) properties.setLocale(VoiceResponseLocale.makeLocale(locale, true));
    Hashtable parms = new Hashtable();
    parms.put("URI", uri);
    // DEBUG is always present, as "true" or "false", for run to read back through getParameters.
    parms.put("DEBUG",(debug!=0) ? "true": "false");
    properties.setParameters(parms);
    

    DTVoicelet voicelet = new DTVoicelet();

    // this method is inherited from the Voicelet class.
    voicelet.setApplicationProperties(properties);

    // Must be set before run, which reads it at the end of each pass.
    voicelet.oneShot = oneshot;
    // run the voicelet in the current thread
    voicelet.run();
    System.exit(0);
  }
}
