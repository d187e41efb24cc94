package com.ibm.speech.vxml;

import com.ibm.speech.recognition.IBMRecognizer;
import com.ibm.speech.recognition.IBMRuleGrammar;
import com.ibm.telephony.beans.media.MediaType;
import com.ibm.telephony.beans.media.TextToSpeech;
import com.ibm.telephony.directtalk.TraceListener;
import com.ibm.telephony.directtalk.TraceSupport;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * DirectTalk implementation of the platform used by the VoiceXML Interpreter.
 * Speech output is queued on the DTInChannel, and results and exits are
 * reported to the owner of the platform.
 */
class DTPlatform extends Platform
{
  // SCCS ID for the source file

  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTPlatform.java, Browser, Regent, Regent_L011203 SID=1.36 modified 01/12/03 17:04:08 extracted 01/12/03 21:49:38";
  public static final String copyright = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Indicates the current locale of the platform and document
   */
  private Locale locale = null;

  /**
   * Observer of the platform
   */
  DTPlatformOwner owner;

  /**
   * Current clip that is being recorded.
   */
  DTClip recordedClip;

  boolean doingRecording = false;

  /**
   * Current timeout value.
   */
  long currentTimeout;
  TraceListener tl1 = null;
  
  /**
   * The exit value from the VoiceXML application
   */
  String exitValue = null;

  /**
   * Creates a new platform that reports to the given owner.
   *
   */
  DTPlatform(DTPlatformOwner owner) throws Exception {
    this.owner = owner;
    // the node can transfer its calls
    getConfig().cantransfer = true;
  }

  /**
   * Tells the owner the page is complete, passing the exit value, before the superclass exit runs.
   * The value is null unless setExitValue was called.
   */
  protected void exit() {
  	if (tl1.enabled) TraceSupport.e(2,this,"exit",tl1);
  	owner.pageComplete(exitValue);
  	super.exit();
  	if (tl1.enabled) TraceSupport.x(2,this,"exit",tl1);
  }

  /**
   * Starts a page in the given locale. The order matters: the interpreter is stored before
   * setLocale, because setLocale reads it to decide whether the session document must change.
   */
  void go(Interpreter i, boolean b, Locale locale) throws Event
  {
  	if (tl1.enabled) TraceSupport.e(2,this,"go",tl1);
    
    // Cached grammars belong to the previous page. partialResult fills this cache again, one entry
    // per mode.
    fsgs.clear();

    exitEvent = null;

    interpreter = i;
    setLocale(locale);
    // Set after setLocale, so the document gets the locale only once the locale has been accepted.
    interpreter.getCurrentDocument().setLocale(locale);
    go(i, b);
    
  	if (tl1.enabled) TraceSupport.x(2,this,"go",tl1);
  }

  /**
   * Stops input on the channel before the superclass processes the result.
   */
  void result(String[] tokens, boolean complete, String mode,
      long initialSilence, long nomatchTime)
    {
  	if (tl1.enabled) TraceSupport.e(2,this,"result",tl1);
    
    ((DTInChannel)recognizer).stopInput();
    super.result(tokens, complete, mode, initialSilence, nomatchTime);
    
  	if (tl1.enabled) TraceSupport.x(2,this,"result",tl1);
  }

  /**
   * speak - Sends the given string to the output channel for playback
   *
   */
  public void speak( String text, boolean clear ) throws Event
  {
    // Null or whitespace-only text plays nothing and is not logged.
    if ( text == null ) return;

    String trimmedText = text.trim();
    if ( trimmedText.equals("") ) return;

    Log.log("C", trimmedText);

    if ( Log.dbg ) Log.dbg("speak(" + trimmedText + ")");

    // Uses the platform locale, which is null until a non-null locale has been set.
    TextToSpeech tts = new TextToSpeech( trimmedText, locale );
    tts.setStyle("JSML");

    ((DTInChannel)recognizer).queueMedia( (MediaType)tts, clear );
  }

  /**
   * createRecognizer - creates the recognizer - the InChannel
   *
   */
  public void createRecognizer( String localeString )
      throws Exception
  {
    recognizer = new DTInChannel();
  }

  /**
   * createSynthesizer - creates the outChannel - synthesizer
   *
   */
  public void createSynthesizer( String localeString )
      throws Exception
  {
  	synthesizer = new DTOutChannel();
  }

  /**
   * setTimeout - Records the timeout value
   */
  public void setTimeout( long ms, int j )
  {
    // Only ms is stored; j has no effect here.
    this.currentTimeout = ms;
  }

  /**
   * Records the timeout for this element.
   *
   * @param  ms the timeout
   */
  public void setTimeout(long ms)
  {
    setTimeout( ms, 1 );
  }

  /**
   * throwException - throws an exception to the platform.
   * VoiceXML events are processed in the current scope; any other
   * exception, or an event raised while processing one, is passed
   * to the owner and the page exits.
   *
   */
  public void throwException( Exception e )
  {
  	if (tl1.enabled) TraceSupport.e(2,this,"throwException",tl1);
  	if (tl1.enabled) TraceSupport.t(5,this," event="+e,tl1);
    
  	// VoiceXML events are handled in the current scope. Any other exception is handed to the owner
  	// and ends the page.
  	if (e instanceof Event) {
  		try {
  			((Event)e).process(scope, interpreter);
  		} catch (Event ee) {
  			// Event happened while processing an event
  			owner.setException(ee);
  			exit();
  		}
  	} else {
  		// Not a VoiceXML Event exception
  		owner.setException(e);
  		exit();
  	}
  	
  	if (tl1.enabled) TraceSupport.x(2,this,"throwException",tl1);
  }

  /**
   * Transfers the call through the owner. A connect timeout or
   * maximum time other than 0 is not supported.
   */
  public String transfer(
    String dest, boolean bridge, int connectTimeout, int maxtime,
    boolean crosslocale) throws Event
  {
  	if (tl1.enabled) TraceSupport.e(2,this,"transfer",tl1);
  	
	// Only zero values are accepted. Anything else raises an unsupported event before the owner is
	// asked to transfer.
	if (connectTimeout != 0) {
  		if (tl1.enabled) TraceSupport.t(3,this,"connectTimeout="+connectTimeout+" not supported. Throwing unsupported event.",tl1);
  		throw Event.unsupported("transfer","connectTimeout="+connectTimeout+" not supported!");
  	}
  	if (maxtime != 0) {
  		if (tl1.enabled) TraceSupport.t(3,this,"maxtime="+maxtime+" not supported. Throwing unsupported event.",tl1);
  		throw Event.unsupported("transfer","maxtime="+maxtime+" not supported!");
  	}
  	
    // The string returned here is whatever the owner returns for the transfer.
    String s = owner.transfer(dest,bridge,crosslocale);
    
  	if (tl1.enabled) TraceSupport.x(2,this,"transfer",tl1);
    return s;
  }

  /**
   * A call on the node can be transferred.
   */
  boolean canTransfer() {
    return true;
  }

  /**
   * Blind transfer of the call for a transfer item. Once the caller is transferred the session
   * ends with telephone.disconnect.transfer; a transfer that fails raises error.transfer with the
   * outcome (busy, noanswer, network_busy) appended.
   */
  void requestPendingTransfer(String dest) throws Event {
    String status = transfer(dest, false, 0, 0, false);
    if (status == null)
      throw new Event("telephone.disconnect.transfer", "call transferred to " + dest);
    throw new Event("error.transfer." + status, "transfer to " + dest + ": " + status);
  }

  /**
   * Extends the finite state grammar of the given mode with a recognized
   * word and reports a result once the grammar stops extending.
   * A null word completes the recognition with the words collected so far.
   *
   */
  public void partialResult( String cms, String mode )
  {
  	if (tl1.enabled) TraceSupport.e(2,this,"partialResult",tl1);
  	if (tl1.enabled) TraceSupport.t(2,this," word='"+cms+"' channel="+mode,tl1);
  	
    // Each mode has its own FSG in fsgs, so successive words of one mode extend the same grammar.
    FSG fsg = (FSG)fsgs.get( mode );

    // On the first word of a mode, the FSG comes from the current grammar scope. With no scope,
    // nothing is matched and no result is reported.
    if ( fsg == null ) {
      try {
        if ( scope == null ) return;
        fsg = scope.getGScope().getFSG( mode );
      } catch ( Event event ) {
        Log.log( event, true );
        throwException( event );
        return;
      }
      fsgs.put( mode, fsg );
    }

    // A null word ends recognition. If no words were collected, the tokens are reported as null,
    // and the result is complete only if the FSG accepts.
    if ( cms == null ) {
      String[] tokens = fsg.getWords();
      if ( tokens.length == 0 ) tokens = null;
      result(tokens, fsg.accepting(), mode, fsg.getStart(), fsg.getEnd());
    } else {
      fsg.extend( cms );
      if (tl1.enabled) TraceSupport.t(2,this," fsg.extending="+fsg.extending(),tl1);

      // A result is reported only once no further word can extend the grammar. Completeness is
      // then the FSG's accepting state, so both branches below pass true.
      if ( !fsg.extending() ) {
        if (tl1.enabled) TraceSupport.t(2,this," fsg.accepting="+fsg.accepting(),tl1);
        if ( fsg.accepting() ) {
          if ( !mode.equals("dtmf") ) {
            result( fsg.getWords(), true, mode,
                          fsg.getStart(), fsg.getEnd() );
          } else {
            result( fsg.getWords(), fsg.accepting(), mode,
                          fsg.getStart(), fsg.getEnd() );
          }
        } else {
          result( fsg.getWords(), false, mode,
                          fsg.getStart(), fsg.getEnd() );
        }
      }
    }
    if (tl1.enabled) TraceSupport.x(2,this,"partialResult",tl1);
  }
  
	/**
	 * Set the locale of this Platform.
	 *
	 * @param  locale  the locale to set
	 */
	public void setLocale(Locale locale) throws Event {
		setLocale(locale,null);
	}
	
	/**
	 * Set the locale of this Platform.
	 * The session document might change if one exists and it is not in this locale;
	 * the scopes are then re-parented to the new session and the rule grammars
	 * of the old session are removed from the recognizer.
	 *
	 * @param  locale  the locale to set
	 * @param  scope the scope currenly executing
	 * @returns  the scope after the switch of session/application documents
	 */
	public Scope setLocale(Locale locale, Scope scope) throws Event 
	{
		// Returns the scope the caller should continue in. This is the new session when the passed
		// scope was null or the old session, and otherwise the passed scope.
		if (tl1.enabled) TraceSupport.e(4,this,"setLocale",tl1);
		if (tl1.enabled) TraceSupport.t(5,this,"  current locale="+this.locale+" target locale="+locale+" interpreter="+interpreter,tl1);
		
		Scope newScope = scope;
		
		try {
			if (Log.dbg) Log.dbg("Setting platform locale to " + locale);
	    
			if (locale != null) {
				// Loading the bundle is the locale check. An unsupported locale throws
				// MissingResourceException before this.locale changes, so a failed call leaves the
				// platform locale as it was.
				this.resourceBundle = ResourceBundle.getBundle("com.ibm.speech.vxml."+(Main.mini?"mini":"vxml"), locale);
				this.locale = locale;
				if (recognizer != null) ((DTInChannel)recognizer).setLocale(locale);
				Locale currentLocale = this.locale;

				// Change the interpreter/session document if necessary
				if (tl1.enabled) TraceSupport.t(5,this," switching platform locale to="+this.locale,tl1);
				// Locales are compared by identity, not equals. resetSessionDocument reports
				// whether the session document really changed.
				if (interpreter != null && interpreter.getLocale() != currentLocale)
				{					
					if (tl1.enabled) TraceSupport.t(5,this," switching interpreter locale to="+this.locale,tl1);
	  			// Keep old session scope around
					Scope oldSession = interpreter.getSession();

					// If session is changed, fix up parent scopes
	  			if (interpreter.resetSessionDocument(locale)) {
	  				if (tl1.enabled) TraceSupport.t(5,this," session document changed, fixing up scopes",tl1);
						Scope newSession = interpreter.getSession();
						
						Document currentDocument = interpreter.getCurrentDocument();
						((Document)newSession).vScope = oldSession.getVScope();  // Share the named variable scope
		
						// Patch the parents of the new HScope, GScope and PScope
						if (scope == null) {
							// Walks up each chain from the current document to the link into the
							// old session, then relinks it to the new one. Each chain must reach
							// the old session's scope.
							HScope hElem = currentDocument.getHScope();
							while (hElem.parent != oldSession.getHScope()) hElem = hElem.parent;
							hElem.parent = newSession.getHScope();
							
							GScope gElem = currentDocument.getGScope();							
							while (gElem.parent != oldSession.getGScope()) gElem = gElem.parent;
							gElem.parent = newSession.getGScope();
							
							PScope pElem = currentDocument.getPScope();							
							while (pElem.parent != oldSession.getPScope()) pElem = pElem.parent;
							pElem.parent = newSession.getPScope();
							newScope = newSession;
						} else if (scope == oldSession) {
							currentDocument.getHScope().parent = newSession.getHScope();
							currentDocument.getGScope().parent = newSession.getGScope();
							currentDocument.getPScope().parent = newSession.getPScope();
							newScope = newSession;
						} else {
							scope.getHScope().parent = newSession.getHScope();
							scope.getGScope().parent = newSession.getGScope();
							scope.getPScope().parent = newSession.getPScope();
						}
		
						// Clean up the recognizer - remove rulegrammars
						if (recognizer != null) {
							// Rule grammars of the old session are removed from the recognizer so
							// they do not stay loaded next to the new session's.
							Enumeration grammars = oldSession.getGScope().grammars.elements();
							while (grammars.hasMoreElements()) {
								Grammar g = (Grammar)grammars.nextElement();
								IBMRuleGrammar rg = (IBMRuleGrammar)g.ruleGrammar;
								if (rg != null) {
									((IBMRecognizer)recognizer).removeRuleGrammar(rg);
								}
							}
						}
					}
				}
			} else {
				// A null locale clears the platform locale but leaves the resource bundle, the
				// recognizer and the session as they are.
				this.locale = null;
			}
		} catch (MissingResourceException mre) {
			// No ResourceBundle for this locale
			if (tl1.enabled) TraceSupport.t(3,this,"  Error.  Unsupported locale "+locale,tl1);
			throw Event.executionError("locale "+locale+" not supported");
		}
		
		if (tl1.enabled) TraceSupport.x(4,this,"setLocale",tl1);
		
		return newScope;
	}

	public Locale getLocale() {
		return locale;
	}
  
  /**
   * This value is passed to the owner when exit() runs.
   */
  public void setExitValue(String s) {
  	if (tl1.enabled) TraceSupport.e(4,this,"setExitValue",tl1);
  	if (tl1.enabled) TraceSupport.t(5,this," exitValue="+s,tl1);
  	exitValue = s;
  	if (tl1.enabled) TraceSupport.x(4,this,"setExitValue",tl1);
  }
}
