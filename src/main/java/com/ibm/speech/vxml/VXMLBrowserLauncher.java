/*
 * Runs one VoiceXML browser session on a telephony platform. The constructor builds a DTPlatform
 * with its recognizer, synthesizer and media objects. preload fills in application properties and
 * loads the first document into a new Interpreter. waitForCall binds an inbound call, interpret
 * copies the call details into the session and runs platform.go, and returnCall hands the call
 * back. interpret needs the interpreter from preload and a connection item from waitForCall or
 * setConnectionItem, and it blocks until pageComplete wakes waitForPageComplete; errors posted
 * through setException are acted on afterwards.
 */
package com.ibm.speech.vxml;

import com.ibm.speech.recognition.IBMRecognizer;
import com.ibm.speech.recognition.Properties;
import com.ibm.telephony.beans.ActionBase;
import com.ibm.telephony.beans.ActionStatusEvent;
import com.ibm.telephony.beans.BlindTransferCall;
import com.ibm.telephony.beans.ConferenceCall;
import com.ibm.telephony.beans.ConsultCall;
import com.ibm.telephony.beans.DoneListener;
import com.ibm.telephony.beans.FailedListener;
import com.ibm.telephony.beans.TransferCall;
import com.ibm.telephony.beans.directtalk.ApplicationProperties;
import com.ibm.telephony.beans.directtalk.DTConnectionItem;
import com.ibm.telephony.directtalk.ApplicationManagerImpl;
import com.ibm.telephony.directtalk.BindException;
import com.ibm.telephony.directtalk.GetCallTokenException;
import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class VXMLBrowserLauncher
    implements DTPlatformOwner, DoneListener, FailedListener
{
    public  static final String sccsid =
        "@(#) com/ibm/speech/vxml/VXMLBrowserLauncher.java, Browser, Regent, updtIY31187 SID=1.16 modified 02/01/14 14:35:02 extracted 02/05/31 23:09:04";

    public static final String copyright =
    "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 "+
    "All Rights Reserved. US Government Users Restricted Rights - Use, "+
    "duplication or disclosure restricted by GSA ADP Schedule Contract "+
    "with IBM Corp.";

    // instance variables used to hold input parameters
    String url = "http://vxml-server.example/vxml/payperview/main.vxml";
    /**
     * Fallback application name, used by init when the supplied name is empty and by preload when
     * no properties are given.
     */
    String appName = "VXMLBrowser";
    String hostName = "host1";
    String nodeName = "Node1";
    String ipAddr = "LocalHost";
    String rmiPort = "26924";
    boolean oneShot = false;
    /**
     * Supplied to preload and null until then, so init, waitForCall and interpret depend on
     * preload having run.
     */
    ApplicationProperties appProps = null;
    /**
     * Error posted through setException while a call runs; cleared at each preload and checked in
     * interpret once the page completes.
     */
    Exception exception = null;
    static int voiceletCounter = 0;
    /**
     * Message text for VoiceServerException is looked up here by key, as waitForCall does for key
     * 6002.
     */
    static ResourceBundle messages =
        ResourceBundle.getBundle("com.ibm.speech.vxml.VSMessages");
    static final String THREAD_NAME = "DTVoicelet-";
    static final String IN_THREAD_NAME = "DTInChannel-";
    private DTPlatform platform;
    private Interpreter interpreter;
    /**
     * Set by pageComplete and cleared by waitForPageComplete; read and written only inside methods
     * synchronized on this launcher.
     */
    private boolean pageComplete=false;
    String className = "com.ibm.speech.vxml.DTPlatform";
    /**
     * Class names handed to the platform's create methods in the constructor.
     */
    String recoClassName = "com.ibm.speech.vxml.DTInChannel";
    String synthClassName = "com.ibm.speech.vxml.DTOutChannel";
    String mediaClassName = "com.ibm.speech.vxml.DTMedia";
    boolean wait = false;
    /**
     * Current call, set by waitForCall or setConnectionItem and used by interpret, transfer,
     * returnCall and pageComplete.
     */
    DTConnectionItem ci = null;
    Locale defaultLocale = null;
    /**
     * Locale passed to platform.go; taken from the loaded document in preload, otherwise from the
     * application properties in interpret.
     */
    Locale locale = null;
    protected TraceListener tl1 = null;
    protected static final String traceClass = "VXMLBrowserLauncher";

    static {
        // Runs once when the class loads, before any launcher exists: calls URLFactory.set and
        // fixes Main.cacheSize at 16.
        URLFactory.set();
        Main.cacheSize = 16;
    }

    private static final boolean validXDisplay;
    private static final String displayError;

    // check that a display is usable by creating and disposing of a Frame
    static {
        // Loads java.awt.Frame reflectively, then creates and disposes one. Any Throwable, such as
        // a failure to reach the display, is printed, marks the display invalid and keeps its
        // message, which every later constructor call throws as a RuntimeException.
        boolean vXD = true;
        String dE = null;
        Class cC;
        Object frTest;
        try {
            cC = Class.forName("java.awt.Frame");
            frTest = cC.newInstance();
            cC.getMethod("dispose",null).invoke(frTest,null);
        } catch (Throwable t) {
            System.out.println("===============================================================================");
            System.out.println("An error has been detected whilst attempting to connect to the configured");
            System.out.println("display device. As a result of this, the VoiceBrowser will not start correctly.");
            System.out.println("");
            System.out.println("The following exception was encountered.");
            System.out.println(t.toString());
            System.out.println("");
            System.out.println("If you are using AIX, please ensure that the DISPLAY variable is set to a known,");
            System.out.println("usable display before starting the HostManager process (dtjshost). ");
            System.out.println("===============================================================================");
            vXD = false;
            dE = t.getMessage();
        }
        validXDisplay = vXD;
        displayError = dE;
    }
    //-------------------------------------------------------------------------

    // constructor for the VXMLBrowserLauncher class
    public VXMLBrowserLauncher() {
        // Tracing is set up first because every following step tests tl1.enabled.
        traceSetup(false);

        if( tl1.enabled )
            TraceSupport.e(2, this, "ctor", tl1);

        // Once the class-load display check has failed, every instance fails here before any
        // platform object is built.
        if (validXDisplay == false) {
            if (tl1.enabled)
                TraceSupport.t(3, this, "--Failed Startup-- "+
                               "Unable to start VXML Browser due to display issues", tl1);

            throw new RuntimeException(displayError);
        }

        // Failures while building the platform are printed and rethrown, so no half-built
        // launcher is returned.
        try {
            // create the platform
            platform = new DTPlatform(this);
            // One trace listener is shared by the platform, the input and output channels and the
            // media object, so their trace output goes to the same listener.
            platform.tl1 = tl1;

            // create the recognizer, synthesizer and media objects within the platform
            platform.createRecognizer(recoClassName);
            ((DTInChannel)platform.getRecognizer()).tl1 = tl1;

            ((Properties)((IBMRecognizer)platform.getRecognizer()).
                        getEngineProperties()).setIgnoreCase(true);

            platform.createSynthesizer(synthClassName);
            ((DTOutChannel)platform.getSynthesizer()).tl1 = tl1;

            platform.createMedia(mediaClassName);
            ((DTMedia)platform.getMedia()).tl1 = tl1;

            ((DTInChannel)platform.getRecognizer()).platform = platform;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
        if( tl1.enabled )
            TraceSupport.x(2, this, "ctor", tl1);
    }


    // setDebug method
    public void setDebug(boolean state) {
        // Only true changes anything; false leaves the current trace state alone.
        if (state == true)
            traceSetup(state);

        if( tl1.enabled )
            TraceSupport.e(2, this, "setDebug", tl1);

        if( tl1.enabled )
            TraceSupport.x(2, this, "setDebug", tl1);

    }

    // traceSetup method
    public void traceSetup (boolean traceState){

        try {
            // Add a trace... but only add one as a multi-threaded platform.
            try {
                // create throws IllegalArgumentException when a listener of this name already
                // exists, so later launchers in the process reuse it through getByName.
                tl1 = TraceListener.create(traceClass);
            } catch (IllegalArgumentException e) {
                tl1 = TraceListener.getByName(traceClass);
            }

            // When not traced, reset tracing to ensure that isEnabled is set to false
            int x = 0;
            // Without the trace.option system property, level 9 is set (on Log too) only when
            // traceState is true, otherwise the level is 0. With the property, tracing is forced
            // on at its numeric value, or 2 if it does not parse, so -Dtrace.option=5 gives level
            // 5.
            if ( System.getProperty("trace.option") == null) {
                if (traceState == true) {
                    x = 9;
                    Log.setTraceLevel(x);
                }
            }
            else {
                traceState = true;
                x = Integer.getInteger("trace.option", 2).intValue();
            }

            // Enable or disable the trace listener as appropriate.
            tl1.setEnabled(traceState);
            tl1.setTraceLevel(x);
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }


    // Fills in defaults for missing application properties and reads the
    // document URI from the application parameters.
    public void init() {
        if( tl1.enabled )
            TraceSupport.e(2, this, "init", tl1);
        
        // An empty application name, a missing IP address or a missing node name is replaced with
        // the field default.
        if (appProps.getApplicationName().equals(""))
            appProps.setApplicationName(appName);

        if (appProps.getIPAddress() == null)
            appProps.setIPAddress(ipAddr);

        if (appProps.getNodeName() == null)
            appProps.setNodeName(nodeName);
        
        // Kept for setUp, which applies it to the platform.
        defaultLocale = appProps.getLocale();
        
        if( tl1.enabled )
            TraceSupport.t(3, this, "appName="+appProps.getApplicationName()+" ipAddr="+
                           appProps.getIPAddress()+" nodeName="+appProps.getNodeName()+
                           " locale="+defaultLocale, tl1);
        
        Hashtable parms = appProps.getParameters();

        if( tl1.enabled )
            TraceSupport.t(3, this, "parms="+parms, tl1);
        
        // The document address comes from the URI application parameter and replaces the field
        // default; if the parameter is absent, url becomes null.
        url = (String)parms.get("URI");

        // end of input parameter checking
        if( tl1.enabled )
            TraceSupport.x(2, this, "init", tl1);
    }

    public void setUp() {
        if( tl1.enabled )
            TraceSupport.e(2, this, "setUp", tl1);
        
        try {
            // now set the default locale
            if (defaultLocale != null) {
                locale = defaultLocale;
                platform.setLocale(defaultLocale);
            }
            
            platform.init();
            DTFileCache.createFileCache(tl1);
        }
        
        catch (Exception e) {
            if( tl1.enabled )
                TraceSupport.t(3, this, "caught an exception...."+e.toString(), tl1);

            // Failures are logged and not rethrown, so setUp returns normally even if
            // platform.init or file cache creation fails. Event and VoiceServerException are
            // logged by message only, others also with their stack trace.
            if (e instanceof Event || e instanceof VoiceServerException) {
                Log.log("E ", e.getMessage());
                
            }
            else {
                Log.log("E", "VXMLBrowserLauncher.run() caught an exception...."+e.toString());
                Log.log("E", e.toString());
                e.printStackTrace();
            }
        }
        if( tl1.enabled )
            TraceSupport.x(2, this, "setUp", tl1);
    }

    public void tearDown() {
        if( tl1.enabled )
            TraceSupport.e(2, this, "tearDown", tl1);
        
        // call dispose methods
        if (platform != null)
            platform.exit();
        
        if( tl1.enabled )
            TraceSupport.x(2, this, "tearDown", tl1);
    }
    
	//-------------------------------------------------------------------------

    public void preload(ApplicationProperties appProperties) throws Exception
    {
        if( tl1.enabled )
            TraceSupport.e(2, this, "preload", tl1);
        
        if( tl1.enabled )
            TraceSupport.t(5, this, "appProps="+appProperties, tl1);
        
        appProps = appProperties;
        
        // With no properties, a default set is built from the appName, nodeName, ipAddr and
        // rmiPort fields.
        if (appProps == null)
            appProps = new ApplicationProperties(appName,nodeName,ipAddr,rmiPort,
                                                 null,null,null,null);

        DTMedia media = (DTMedia)platform.getMedia();
        // Runs before init, so it sees the node name and IP address as supplied, before init
        // substitutes defaults for missing ones.
        media.locateClipCache(appProps.getNodeName(), appProps.getIPAddress(),
                              appProps.getRMIPortNumber());
        // Get parms and Application Data and re-evaluate some of those
        // used in init
        init();

        // Cleared so an error recorded during an earlier call is not reported for this one.
        exception = null;
        DTInChannel dtic = (DTInChannel) platform.getRecognizer();
        // The input channel is reinitialised on each preload, before the interpreter is built.
        dtic.init();

        if( tl1.enabled )
            TraceSupport.t(5, this, "next URL="+url +"", tl1);

        // A new interpreter is built on each preload.
        interpreter = new Interpreter(platform);

        interpreter.init();
        // The first document is fetched from url, resolved against Util.pwdURL, before any call
        // arrives.
        interpreter.next(Util.pwdURL, url);

       	// lets try and find locale
        Locale l;
        // locale is reset to null when the document declares none, so interpret falls back to the
        // application properties.
        if ((l = interpreter.getCurrentDocument().getLocale()) != null)
            locale = l;
       	else
     			locale = null;


        if( tl1.enabled )
            TraceSupport.x(2, this, "preload", tl1);
    }


    // Sets the connection item for the current call.
    public void setConnectionItem(DTConnectionItem connectionItem) {
        this.ci = connectionItem;
    }
    
    public void waitForCall() throws Exception {
        if( tl1.enabled )
            TraceSupport.e(2, this, "waitForCall", tl1);
        
        Log.log("S", "--waiting for call--");
        
        try {
            // Exchanges the application properties for a call token and binds to a call with it;
            // the resulting connection item becomes ci.
            ci = ApplicationManagerImpl.bind(ApplicationManagerImpl.getCallToken(appProps), appProps, -1);
        }
        catch (GetCallTokenException gcE) {
            if( tl1.enabled )
                TraceSupport.t(3, this, gcE.toString(), tl1);
            // A token failure surfaces as a VoiceServerException carrying message 6002 from the
            // bundle.
            throw new VoiceServerException(messages.getString("6002"));
        }
        catch(BindException bE) {
            // Exception types 4 and 2 are only traced; any other type also has its stack trace and
            // a message printed to standard output. Every BindException is rethrown.
            if (bE.getExceptionType() == 4) {
                if( tl1.enabled )
                    TraceSupport.t(3, this, "waitForCall request cancelled, stopping.", tl1);
            }
            else if (bE.getExceptionType() == 2) {
                if( tl1.enabled )
                    TraceSupport.t(3, this, "Voice Response node shutdown, stopping.", tl1);
            }
            else {
                bE.printStackTrace();
                if( tl1.enabled )
                    TraceSupport.t(3, this, "**Error** unable to get inbound call, terminating!**"+
                                   " exception="+bE+"", tl1);
                System.out.println("VXMLBrowserLauncher.run() **Error** unable to get inbound call, terminating!**");
            }
            throw (Exception)bE;
        }
        if( tl1.enabled )
            TraceSupport.x(2, this, "waitForCall", tl1);
    }
    
    public void interpret() throws Exception {
        if( tl1.enabled )
            TraceSupport.e(2, this, "interpret", tl1);
        
        // A document without a locale defers to the application properties.
        if (locale == null)
            locale = appProps.getLocale();
        
        // now update the session object with call information
        VScope vs = interpreter.getSession().getVScope();
        
        // update the application session with the app data/caller id
        String ani = ci.getANI();
        // Null or empty caller and dialled numbers are left unset in the session rather than
        // stored as empty strings.
        if (ani != null && !ani.equals(""))
            vs.setPropertyValue("telephone","ani", ani);
        
        String dnis = ci.getDNIS();
        if (dnis != null && !dnis.equals(""))
            vs.setPropertyValue("telephone", "dnis", dnis);

       	if( tl1.enabled )
            TraceSupport.t(5, this, "  call received - ani="+ani+
                           " dnis="+dnis, tl1);

        Object o;
        if ((o = ci.getApplicationCallData()) != null)
            vs.setPropertyValue("ibm","application_data", o);
        
        // add the line address
        String address = ci.getLineResource().getAddress();
        // Unlike ani, dnis and call_key, the line address is stored without a null or empty check.
        vs.setPropertyValue("ibm","line_address", address);
        
       	// add the call key
        String key = ci.getKey();
       	if (key != null && !key.equals(""))
            vs.setPropertyValue("ibm","call_key", key);

        if( tl1.enabled )
            TraceSupport.t(5, this, "  address="+ address + ", key=" + key+
                           ", application_data="+o, tl1);

       	// The whole connection item is also exposed to the session under ibm.connection_item.
       	vs.setPropertyValue("ibm", "connection_item", ci);
       	
       	try {
            // Associate platform with the call...
            ((DTInChannel)platform.recognizer).setConnectionItem(ci);

            // now process the call
             if( tl1.enabled )
                 TraceSupport.t(5, this, "about to call platform.go()", tl1);
             
             // Runs the loaded document for this call; the true flag and the locale are passed
             // straight to the platform.
             platform.go(interpreter, true, locale);
             if( tl1.enabled )
                 TraceSupport.t(5, this, "platform.go() returned", tl1);

        }
        catch (Exception e) {
            // Event and VoiceServerException propagate after logging; any other exception is
            // logged and swallowed. The finally block runs in both cases.
            if (e instanceof Event || e instanceof VoiceServerException) {
                Log.log("E ", e.getMessage());
                throw e;
            }
            else {
                Log.log("E", "VXMLBrowserLauncher.run() caught an exception...."+e.toString());
                Log.log("E", e.toString());
                e.printStackTrace();
            }
        }
        // need to do some tidy up processing
        finally {
            // wait for page complete event
            waitForPageComplete();
            // if an exception has been detected during the processing, throw it
            if (exception != null) {
                // The finally block first blocks until pageComplete has been called, even when
                // platform.go failed. After that, a VoiceServerException posted through
                // setException is thrown from here, any other posted exception is only logged, and
                // with none posted, outstanding media is flushed.
                if (exception instanceof VoiceServerException)
                    throw exception;
                else 
                    Log.log("E ", exception.getMessage());
            }
            else {
                // otherwise flush any outstanding media
                ((DTInChannel)platform.recognizer).flushMedia();
            }

            ((DTMedia)platform.getMedia()).releaseRecordedSegments();
        }
        if( tl1.enabled )
            TraceSupport.x(2, this, "interpret", tl1);
    }

    /**
     * Hands the bound call back to the voice system, so ci must already be set.
     */
    public void returnCall() {
        if( tl1.enabled )
            TraceSupport.e(2, this, "returnCall", tl1);
        
        if( tl1.enabled )
            TraceSupport.t(5, this, "about to return call...", tl1);
        
        // return the call back to the voice system
        ci.returnCall();
        
        if( tl1.enabled )
            TraceSupport.x(2, this, "returnCall", tl1);
}

    synchronized public void waitForPageComplete() {
        if( tl1.enabled )
            TraceSupport.e(2, this, "waitForPageComplete", tl1);
        
        boolean interrupted = false;
        // Loops rather than waiting once, so a wakeup without pageComplete keeps the thread
        // waiting. An interrupt does not end the wait either; the interrupt status is restored
        // after the loop.
        while (!pageComplete) {
            // wait for the last page to exit
            try {
                wait();
            }
            catch (InterruptedException e) {
                interrupted = true;
                e.printStackTrace();
            }
        }
        
        // set variable to false for next invocation
        pageComplete = false;
        if (interrupted)
            Thread.currentThread().interrupt();
        if( tl1.enabled )
            TraceSupport.x(2, this, "waitForPageComplete", tl1);
    }
    
    synchronized public void pageComplete(String aD) {
        if( tl1.enabled )
            TraceSupport.e(2, this, "pageComplete", tl1);
        
        // If this runs before waitForPageComplete, the flag stays set and the next wait returns at
        // once. notify wakes only one waiting thread.
        pageComplete=true;
        // The string from the finished page becomes the call's application data, but only when a
        // call is bound.
        if (ci != null)
            ci.setApplicationCallData(aD);
        
        // send a notification to wake the process up
        notify();
        if( tl1.enabled )
            TraceSupport.x(2, this, "pageComplete", tl1);
    }

    // Transfer a call to the required destination
    public String transfer( String destination, boolean waitForAnswer,
                            boolean conference ){
        int cc1 = -1;
        String status = null;
        ActionBase tAction;

        if( tl1.enabled )
            TraceSupport.e(2, this, "transfer", tl1);
        
        if( tl1.enabled )
            TraceSupport.t(5, this, " target="+destination+" bridge="+waitForAnswer+
                           " collect="+conference, tl1);
        
        // force any outstanding media to be flushed to the connection before the
        // attempt to transfer.
      	((DTInChannel)platform.recognizer).flushMedia();

        // With waitForAnswer, a consult call is placed first. Only if it completes with code 0 is
        // the original call conferenced or transferred to the new connection; otherwise the
        // consult call's own code is mapped below.
        if (waitForAnswer)
        {
            ConsultCall consultCall = new ConsultCall();
            ((ActionBase)consultCall).setConnectionToUse(ci);
            consultCall.setWaitForAnswer(true);
            
            ((ActionBase)consultCall).setDestination(destination);
            ((ActionBase)consultCall).addDoneListener(this);
            ((ActionBase)consultCall).addFailedListener(this);
            
        	((ActionBase)consultCall).action();
        	
            // The completion code is read as soon as action returns and decides the next step.
            cc1 = ((ActionBase)consultCall).getCompletionCode();
            
            if (cc1 == 0)
            {
                // conference the calls together
                if( conference ){
                    ConferenceCall bridge = new ConferenceCall();
                    bridge.addDoneListener(this);
                    bridge.addFailedListener(this);
                    ((ActionBase)bridge).setConnectionToUse(((ActionBase)consultCall)
                                                            .getResultingConnectionItem());
                    // The bridge joins the consult call's resulting connection to the original ci.
                    bridge.setAssociatedConnectionToUse(ci);
                    ((ActionBase)bridge).action();
                    // The conference's code replaces the consult's, so a failed bridge is reported
                    // even after a successful consult.
                    cc1 = ((ActionBase)bridge).getCompletionCode();
                }
                
                else { // perform transfer
                    TransferCall xfer = new TransferCall();
                    // add action status listener for this transfer
                    xfer.addDoneListener(this);
                    xfer.addFailedListener(this);
                    ((ActionBase)xfer).setConnectionToUse(((ActionBase)consultCall)
                                                            .getResultingConnectionItem());
                    xfer.setAssociatedConnectionToUse(ci);
                    ((ActionBase)xfer).action();
                    cc1 = ((ActionBase)xfer).getCompletionCode();
                }
            }
        }
       	else
        {
            // do a blind transfer
            tAction = (ActionBase)new BlindTransferCall();
            // A blind transfer sends ci straight to the destination with no consult step.
            tAction.setConnectionToUse(ci);
            
        	tAction.setDestination(destination);
        	tAction.addDoneListener(this);
            tAction.addFailedListener(this);
            
        	tAction.action();
        	
        	cc1 = tAction.getCompletionCode();
        }

        // map the completion code onto a transfer status
        switch (cc1)
        {
            // Code 0 leaves status null, so a successful transfer returns null.
            case 0:
                break;

            // Code 103 returns Transfer.BUSY and 110 returns Transfer.NETWORK_BUSY. Any unlisted
            // nonzero code, such as 104, falls to the default and returns Transfer.NOANSWER.
            case 101:
            case 103:
                status = Transfer.BUSY;
                break;

            case 102:
                status = Transfer.NOANSWER;
                break;

            case 105:
            case 110:
            case 111:
            case 112:
                status = Transfer.NETWORK_BUSY;
                break;

            default:
                status = Transfer.NOANSWER;
        }

       	if( tl1.enabled )
            if (waitForAnswer)
                TraceSupport.t(5, this, " bridgeTransfer completion code="+cc1+" returning '"+status+"'", tl1);
            else
                TraceSupport.t(5, this, " blindTransfer completion code="+cc1+" returning '"+status+"'", tl1);
        if( tl1.enabled )
            TraceSupport.x(2, this, "transfer", tl1);

        // Null for success, otherwise one of the Transfer status constants.
        return status;
    }

    /**
     * Successful actions need no handling here, because transfer reads each result from
     * getCompletionCode after action returns.
     */
    public void done(ActionStatusEvent e) {
    }


    /**
     * Failures are only reported to trace and standard output; transfer still reads the completion
     * code itself.
     */
    public void failed(ActionStatusEvent e) {
        if( tl1.enabled )
            TraceSupport.e(2, this, "failed", tl1);
                
        if( tl1.enabled )
            TraceSupport.t(3, this, "--Failed--  raised by "+e.getSource()+". "+
                           "Reason : "+e.getCompletionCode()+" "+e.getReason(), tl1);

        System.out.println("VXMLBrowserLauncher --Failed--  raised by "+e.getSource()+". "+
                           "Reason : "+e.getCompletionCode()+" "+e.getReason());

        if( tl1.enabled )
            TraceSupport.x(2, this, "failed", tl1);
    }
        
    /**
     * Records an error for interpret to examine once the page completes; a later call replaces an
     * earlier one.
     */
    public void setException(Exception e) {
        exception = e;
    }

}
