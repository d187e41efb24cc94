/*
 * Runs one VoiceXML interpretation for a connection handed in by the telephony runtime and reports
 * the outcome as ReturnData. interpret reads the DEBUG parameter and sets up tracing through
 * traceSetup. It then drives the launcher through setConnectionItem, setUp, preload and interpret,
 * in that order. An exception from those steps becomes a ReturnData carrying 547 and a message
 * instead of being rethrown, and tearDown runs on both the normal and the exception path.
 */
package com.ibm.speech.vxml;

import com.ibm.telephony.beans.ConnectionItem;
import com.ibm.telephony.beans.directtalk.ApplicationProperties;
import com.ibm.telephony.beans.directtalk.Browser;
import com.ibm.telephony.beans.directtalk.DTConnectionItem;
import com.ibm.telephony.directtalk.ReturnData;
import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;

import java.net.UnknownHostException;
import java.util.Hashtable;

public class DTVoiceXMLBrowser implements Browser {

  static final public String sccsid =
    "@(#) com/ibm/speech/vxml/DTVoiceXMLBrowser.java, Browser, Regent, updtIY31187 SID=1.1 modified 01/11/07 18:51:46 extracted 02/05/31 23:10:01";
  static final public String copyright =
    "Licensed Materials - Property of Example Vendor" +
    " 5648-A79 (C) Copyright Example Vendor 1998, 2001" +
    " All Rights Reserved." +
    " US Government Users Restricted Rights - Use, duplication" +
    " or disclosure restricted by GSA ADP Schedule Contract" +
    " with Example Vendor.";

  protected ConnectionItem ci;
  protected Hashtable parms;
  protected VXMLBrowserLauncher browser;

  protected TraceListener tl1 = null;
  protected static final String traceClass="DTVoiceXMLBrowser";

  /**
   * Binds tl1 to the trace listener named by traceClass, reusing the existing one when create
   * rejects the name. If the system property trace.option is set, tracing is forced on and the
   * property's integer value becomes the level, falling back to 2 when the value is not a number.
   * For example, trace.option=5 gives level 5. Without the property, tracing follows the flag at
   * level 0.
   */
  protected void traceSetup( boolean traceEnabled )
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
      tl1.setEnabled( traceEnabled );
      tl1.setTraceLevel( traceLevel );
    }
    catch (UnknownHostException e)
    {
      e.printStackTrace();
    }
  }


  public DTVoiceXMLBrowser() {
    browser = new VXMLBrowserLauncher();
  }

  public ReturnData interpret(DTConnectionItem item, ApplicationProperties props) {
    boolean traceEnabled=false;
    ReturnData returnData = new ReturnData(0);
    // first fish out our properties
    Hashtable parms=props.getParameters();
    // Only the exact string "true" enables debugging; a missing key or any other value leaves it
    // off.
    String debugStr=(String)parms.get("DEBUG");
    if (debugStr!=null && debugStr.equals("true"))
    {
      traceEnabled=true;
    }
    traceSetup( traceEnabled );
    if (tl1.enabled)
      TraceSupport.e(2,this,"interpret",tl1);
    try { 
      if (traceEnabled) {
	browser.setDebug(traceEnabled);
      }
      browser.setConnectionItem(item);
      browser.setUp();
      browser.preload(props);
      browser.interpret();
    } catch (Exception e) {
      if (tl1.enabled)
        TraceSupport.t(3, this, 
	  "caught an exception...." + e.toString(), tl1);
      // Event and VoiceServerException contribute just their message. Any other exception is also
      // printed with a stack trace and contributes its full toString text.
      if (e instanceof Event || e instanceof VoiceServerException ) {
	System.out.println("E " + e.getMessage());
	returnData = new ReturnData(547, e.getMessage()); 
      } else {
	System.out.println("DTVoicelet.run() caught an exception...." + e.toString());
	System.out.println("E" + e.toString());
	e.printStackTrace();
	returnData = new ReturnData(547, e.toString());
      }
    }
    // Reached after both the normal and the exception path, so the launcher is torn down whichever
    // way interpret ended.
    browser.tearDown();
    if (tl1.enabled)
      TraceSupport.x(2,this,"interpret",tl1);
    return returnData;
  }
}
