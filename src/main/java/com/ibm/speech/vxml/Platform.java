/*
 * Runs a voice dialog session over Java Speech API engines: it builds the synthesizer, recognizer,
 * media and optional manager, and wires its listeners into them. Each turn, collect() asks the
 * interpreter for the next scope, applies that scope's timeout and input-mode properties and
 * commits the grammars. Prompts then play, and when the synthesizer's queue empties, recording and
 * the noinput timer begin. Spoken results, key presses gathered in per-source FSGs, and timeout()
 * all funnel into the synchronized result(), which feeds the interpreter and then collects the
 * next turn unless an exit event is pending. go() blocks on the done monitor until exitWith() or
 * exit() signals it, and the engines must be created before init().
 */
package com.ibm.speech.vxml;

import com.ibm.speech.synthesis.IBMSpeakable;
import com.ibm.speech.synthesis.IBMSynthesizerExt;
import com.ibm.speech.util.Install;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.Central;
import javax.speech.Engine;
import javax.speech.EngineCentral;
import javax.speech.EngineCreate;
import javax.speech.EngineErrorEvent;
import javax.speech.EngineEvent;
import javax.speech.EngineModeDesc;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerAdapter;
import javax.speech.recognition.RecognizerAudioAdapter;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerAudioListener;
import javax.speech.recognition.RecognizerEvent;
import javax.speech.recognition.RecognizerListener;
import javax.speech.recognition.RecognizerModeDesc;
import javax.speech.recognition.RecognizerProperties;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultAdapter;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.SpeakerProfile;
import javax.speech.synthesis.JSMLException;
import javax.speech.synthesis.SpeakableAdapter;
import javax.speech.synthesis.SpeakableEvent;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerAdapter;
import javax.speech.synthesis.SynthesizerEvent;
import javax.speech.synthesis.SynthesizerListener;

import org.xml.sax.Locator;

class Platform implements Debuggee, Timer.Listener, Manager.Listener, MediaListener {
	

	public static final String sccsid = "@(#) com/ibm/speech/vxml/Platform.java, Browser, Regent, updtIY31637 SID=1.28 modified 02/05/14 10:43:07 extracted 02/06/13 11:56:09";
	public static final String copyright = "Licensed Materials - Property of Northwind Labs 5648-A79 (C) Copyright Northwind Labs 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.";

	protected Synthesizer synthesizer;
	protected Recognizer recognizer;
	protected Manager manager;
	/**
	 * Chosen by createMedia(), which falls back to NoMedia, so the field is non-null once that
	 * call returns normally.
	 */
	private Media media;
	protected Interpreter interpreter;
	protected Scope scope;

	// hashtable of FSGs for each source
	protected Hashtable fsgs = new Hashtable(5);

	/**
	 * go() waits on this monitor; exit() and exitWith() notify it after changing callCollect or
	 * exitEvent.
	 */
	private Object done = new Object();

	/**
	 * Set by exitWith() only when go() ran with keepgoing; once it is non-null, result() ignores
	 * input and collectAndProcess() does nothing.
	 */
	protected Event exitEvent = null;

	/**
	 * Copied from go()'s keepgoing; when it is false, exitWith() records nothing, so exit events
	 * do not stop later turns.
	 */
	private boolean doExit;

	private boolean isPaused = true; // true until resume() is first called

	/**
	 * Compared with System.currentTimeMillis(); okToInterrupt() pushes it 3000 ms past each
	 * rejected result it lets through.
	 */
	private long ehOK = 0; // ok to interrupt eh event at this time

	protected ResourceBundle resourceBundle;

	private boolean installed = false;

	/**
	 * Passed to Main.exit() when an engine can't be made, so that exit uses -1 unless running()
	 * has already set it to 0.
	 */
	protected int status = -1;

	/**
	 * While this is true, stop() ends the session even when the stop was not requested.
	 */
	protected boolean quiescent = true;

	Log log = new Log();

	private Config config = new Config();

	/** The noinput, interdigit and term timer; made when first set. */
	private Timer timer;

	/**
	 * Held while the timer is set, by keys and by the synthesizer's queueEmptied; not the platform
	 * itself, which a turn holds while it waits for the synthesizer's queue to take its prompts.
	 */
	private final Object timerLock = new Object();

	private Locale locale = Locale.getDefault();

	/** The value of the &lt;exit&gt; that ended the session, if it gave one. */
	protected String exitValue;

	/**
	 * Main.locale is split on '_' or '-', so "en_US" and "en-US" both give language en, country
	 * US. It becomes the JVM default, so drives the bundle lookup below, and the platform's locale.
	 */
	Platform() throws Exception {
		if (Main.locale != null) {
			StringTokenizer st = new StringTokenizer(Main.locale, "_-");
			// A single token such as "de" gives a language only; a third token becomes the
			// variant, and any missing token is an empty string.
			String language = st.hasMoreTokens() ? st.nextToken() : "";
			String country = st.hasMoreTokens() ? st.nextToken() : "";
			String variant = st.hasMoreTokens() ? st.nextToken() : "";
			Locale locale = new Locale(language, country, variant);
			Locale.setDefault(this.locale = locale);
			if (Log.dbg) Log.dbg("requested locale " + locale);
		}
		try {
			// Main.mini picks the mini bundle instead of vxml; the first lookup uses the JVM
			// default locale that may have just been set above.
			String bundle = "com.ibm.speech.vxml." + (Main.mini ? "mini" : "vxml");
			// fall back to US English when the default locale has no bundle
			try {
				resourceBundle = ResourceBundle.getBundle(bundle);
			}
			catch (MissingResourceException e) {
				resourceBundle = ResourceBundle.getBundle(bundle, Locale.US);
			}
		}
		catch (MissingResourceException e) {
			// Reached only when the US English fallback bundle is also missing.
			throw Event.executionError("locale " + Locale.getDefault() + " not supported");
		}
		// gcThread is a field initializer, so it already exists here; once started, it waits for
		// doGC().
		if (Main.gc) gcThread.start();
	}

	/**
	 * With no class name, the engines are installed once and Central picks a synthesizer;
	 * otherwise the named EngineCentral class is loaded. A null engine logs the available
	 * synthesizers and calls Main.exit(status).
	 */
	public void createSynthesizer(String clazz) throws Exception {
		if (clazz == null) installIBMEngines();
		EngineModeDesc emd = null;
		if (clazz != null) synthesizer = (Synthesizer) createEngine(clazz, emd);
		else synthesizer = Central.createSynthesizer(emd);
		if (synthesizer == null) {
			Log.log("E", "Can't create synthesizer");
			Log.prt("default locale is " + Locale.getDefault());
			Enumeration e = Central.availableSynthesizers(null).elements();
			Log.prt("available synthesizers: ");
			while (e.hasMoreElements()) Log.prt("    " + e.nextElement());
			Main.exit(status);
		}
		synthesizer.addEngineListener(synthesizerListener);
	}

	/**
	 * Works like createSynthesizer(); a Main.vvUser adds a speaker profile to the requested mode.
	 * The created recognizer gets the result, engine and audio listeners that drive each turn.
	 */
	public void createRecognizer(String clazz) throws Exception {
		if (clazz == null) installIBMEngines();
		RecognizerModeDesc rmd = null;
		if (Main.vvUser != null) {
			if (rmd == null) rmd = new RecognizerModeDesc();
			rmd.addSpeakerProfile(new SpeakerProfile(null,
				Main.vvUser, null));
		}
		if (clazz != null) recognizer = (Recognizer) createEngine(clazz, rmd);
		else recognizer = Central.createRecognizer(rmd);
		if (recognizer == null) {
			Log.log("E", "Can't create recognizer");
			if (rmd != null && rmd.getLocale() != null)
				Log.prt("requested locale is " + rmd.getLocale());
			else Log.prt("default locale is " + Locale.getDefault());
			Enumeration e = Central.availableRecognizers(null).elements();
			Log.prt("available recognizers: ");
			while (e.hasMoreElements()) Log.prt("    " + e.nextElement());
			Main.exit(status);
		}
		recognizer.addResultListener(resultListener);
		recognizer.addEngineListener(recognizerListener);
		recognizer.getAudioManager().addAudioListener(audioListener);
		// The engine is asked to keep result audio only when audio debugging is on outside mini
		// mode.
		if (Log.dbgAudio && !Main.mini) {
			recognizer.getRecognizerProperties().setResultAudioProvided(true);
		}
	}

	/**
	 * Loads the EngineCentral class by name, asks it for engines matching desired, and creates the
	 * first one; an empty list yields null, which both callers treat as failure.
	 */
	private Engine createEngine(String eclass, EngineModeDesc desired) throws Exception {
		Class c = Class.forName(eclass);
		EngineCentral ec = (EngineCentral) c.newInstance();
		Vector v = ec.createEngineList(desired);
		if (v.size() > 0) return ((EngineCreate) v.elementAt(0)).createEngine();
		return null;
	}

	/**
	 * Runs Install.main at most once per platform; a missing Install class is logged and still
	 * counts as installed, so it is not tried again.
	 */
	private void installIBMEngines() {
		if (!installed) {
			try {
				Install.main(null);
			}
			catch (NoClassDefFoundError e) {
				if (Log.dbg) Log.dbg("Install class not found so not installing");
			}
			installed = true;
		}
	}

	/**
	 * Instantiates the named Media class; a class that is missing or can't be linked is logged and
	 * replaced by NoMedia. Other failures, such as a class that isn't a Media, propagate.
	 */
	public void createMedia(String name) throws Exception {
		try {
			media = (Media) Class.forName(name).newInstance();
		}
		catch (ClassNotFoundException e) {
			Log.log("S", e.getMessage());
			media = new NoMedia();
		}
		catch (LinkageError e) {
			Log.log("S", e.getMessage());
			media = new NoMedia();
		}
	}

	/**
	 * A null name leaves manager null, and so does a class that can't be found or linked, after it
	 * is logged. The manager reports back to this platform as its listener.
	 */
	public void createManager(String name) throws Exception {
		if (name == null) return;
		try {
			manager = (Manager) Class.forName(name).newInstance();
			manager.setManagerListener(this);
		}
		catch (ClassNotFoundException e) {
			Log.log("!", e.getMessage());
		}
		catch (LinkageError e) {
			Log.log("!", e.getMessage());
		}
	}

	// set up media, synthesizer, recognizer for use,
	// start threads and resources
	public void init() throws Exception {
		// Must follow createMedia, createSynthesizer and createRecognizer. Media is wired to both
		// engines before they are allocated; the timeout setters read recognizer properties, so
		// they come after allocate(), and initResume() then starts both engines.
		getMedia().setSynthesizer(synthesizer);
		getMedia().setRecognizer(recognizer);
		getMedia().setCall(this);
		getMedia().setMediaListener(this);
		getMedia().connect();
		Log.initTime("set up media connections");
		synthesizer.allocate();
		Log.initTime("allocated synthesizer");
		recognizer.allocate();
		Log.initTime("allocated recognizer");
		incompletetimeoutSetter.init();
		completetimeoutSetter.init();
		initResume();
		// vxml.debug.gui opens the DTMF keypad; its keys come back through the Debuggee methods.
		if (Log.dbgGUI) Log.setDebugger(new DebugGUI(this));
	}

	public void stopRecording() {
		// Feeds "*" as a key press: it ends the digits when termchar is "*" and otherwise extends
		// them.
		dtmfPartialResult("*");
	}

	public void setBargein(boolean bargein) {
		this.bargein = bargein;
	}

	public void audioAvailable(){
	}

	public void packetGap(long time) {
	}

	public void bufferGap(long time) {
	}

	public void stop(boolean requested) {
		// Ends the session when requested or while quiescent; otherwise the stop is ignored.
		if (quiescent || requested) exit();
	}

	// initially paused until the first resume()
	protected void initResume() throws Exception {
		if (Log.dbg) Log.dbg("Platform.resume()");
		resume();
	}

	protected void exit() {
		// Wakes go() without setting an exit event; clearing callCollect ends go()'s wait loop.
		synchronized(done) {
			callCollect = false;
			done.notify();
		}
	}

	protected void resume() throws Exception {
		// isPaused is cleared first so that resumeSynthesizer() actually resumes. In half-duplex
		// or push-to-talk mode the recognizer stays paused here; in half duplex without
		// push-to-talk, queueEmptied resumes it.
		isPaused = false;
		if (!Main.halfDuplex && !Main.pushToTalk) {
			if (Log.dbg) Log.dbg("recognizer.resume()");
			recognizer.resume();
		}
		resumeSynthesizer();
	}

	// system ready for user
	public void running() {
		Log.log("S", "running");
		status = 0; // got here without error
	}

	/**
	 * Evaluated once, when the class loads, from Main.features and Main.mini; when it is true,
	 * collect() leaves the synthesizer speaking while grammars compile.
	 */
	static boolean compileWhileSpeaking = "advanced".equals(Main.features) && !Main.mini;

	private void pauseSynthesizerIfNeeded() {
		if (Log.dbg) Log.dbg("compileWhileSpeaking " + compileWhileSpeaking);
		if (!compileWhileSpeaking) synthesizer.pause();
	}

	private void resumeSynthesizer() throws Event {
		// A no-op until resume() has run; engine failures become execution error events.
		if (!isPaused) {
			try {
				if (Log.dbg) Log.dbg("synthesizer.resume()");
				synthesizer.resume();
			}
			catch (Exception e) {
				throw Event.executionError(e);
			}
		}
	}


	// keeps a recognizer timeout property in sync with a scope property

	protected  abstract class Setter {
		private long currentValue;
		private long defaultValue;

		protected RecognizerProperties properties;

		abstract float doGet();

		abstract void doSet(float value) throws Exception;

		void init() {
			// Must run after the recognizer is allocated; null properties make this and set()
			// no-ops. The engine's starting value becomes the default that is restored when a
			// scope leaves the property unset.
			properties = recognizer.getRecognizerProperties();
			if (properties == null) return;
			defaultValue = currentValue = (long) (doGet() * 1000);
		}

		void set(PScope pscope, String name) throws Event  {
			if (properties == null) return;
			// getTime returns -1 for an unset property, so the default is restored. The engine is
			// touched only when the value changes, and currentValue moves only after doSet
			// succeeds, so a failed set is retried next turn. Example: with a default of 1000,
			// scope values 2000 and then unset set 2.0 and then 1.0.
			long time = pscope.getTime(name);
			if (time == -1) time = defaultValue;
			if (time != currentValue) {
				try {
					doSet((float) time / 1000.0f);
					currentValue = time;
				}
				catch (Exception e) {
					Log.log(e);
				}
			}
		}
	}

	private Setter incompletetimeoutSetter = new Setter() {
		float doGet() { return properties.getIncompleteTimeout(); }
		void doSet(float value) throws Exception {
			properties.setIncompleteTimeout(value);
		}
	};

	private Setter completetimeoutSetter = new Setter() {
		float doGet() { return properties.getCompleteTimeout(); }
		void doSet(float value) throws Exception {
			properties.setCompleteTimeout(value);
		}
	};

	private void speechProperties(PScope pscope) throws Event {
		// Unset (-1) properties fall back to 7000 ms for noinput, 1000 ms incomplete and 500 ms
		// complete; timeout feeds the noinput timer that queueEmptied sets.
		timeout = pscope.getTime("timeout");
		if (timeout == -1) timeout = 7000;
		incompletetimeout = pscope.getTime("incompletetimeout");
		if (incompletetimeout == -1) incompletetimeout = 1000;
		completetimeout = pscope.getTime("completetimeout");
		if (completetimeout == -1) completetimeout = 500;
	}

	private void dtmfProperties(PScope pscope) throws Event {
		// termchar may be null, in which case no key ends the input early.
		termchar = pscope.getProperty("termchar");
		interdigittimeout = pscope.getTime("interdigittimeout");
		termtimeout = pscope.getTime("termtimeout");
		inputModeDTMF = true;
		inputModeVoice = true;
		String mode = pscope.getProperty("inputmodes");
		// inputmodes is matched by substring after lowercasing: "DTMF" keeps dtmf only, "dtmf
		// voice" keeps both, and a null or empty value keeps both.
		if (mode != null && !mode.equals("")) {
			mode = mode.toLowerCase();
			if (mode.indexOf("dtmf") == -1) inputModeDTMF = false;
			if (mode.indexOf("voice") == -1) inputModeVoice = false;
		}
	}

	private void clearFSGState() {
	}

	private synchronized void collect() throws Event {
		// The previous grammar scope is disabled before the interpreter builds the next one; the
		// new one is enabled and committed so that the recognizer listens with it.
		if (scope != null) scope.getGScope().setEnabled(false);
		try {
			pauseSynthesizerIfNeeded();
			// A null scope leaves every grammar disabled and the previous turn's properties in
			// force.
			scope = interpreter.collect();
			if (scope != null) scope.getGScope().setEnabled(true);
			if (scope != null) {
				PScope pscope = scope.getPScope();
				dtmfProperties(pscope);
				speechProperties(pscope);
				incompletetimeoutSetter.set(pscope, "incompletetimeout");
				completetimeoutSetter.set(pscope, "completetimeout");
			}
			if (Log.dbg) Log.dbg("commit starts");
			recognizer.commitChanges();
			if (Log.dbg) Log.dbg("commit ends");
		}
		catch (GrammarException e) { throw Event.executionError(e); }
		finally {
			// With no TTS no prompt starts, so the start-of-speaking and next-turn bookkeeping
			// runs here; resumeSynthesizer() then lets prompts queued meanwhile play, on success
			// or error.
			if (Main.notts) {
				speakingStarted();
				nextUserTurn();
			}
			// release either if error or before start of speaking
			resumeSynthesizer();
		}
	}

	// process an event, exiting if that raises another event
	private void process(Event e) {
		if (Log.dbg) Log.dbg("in listener got " + e);
		// An Event raised while handling another is not processed further; it becomes the exit
		// event.
		try { e.process(scope, interpreter); }
		catch (Event err) { exitWith(err); }
	}

	// generate an exit event
	void exitWith(Event eret) {
		if (Log.dbg) Log.dbg("exitWith(" + eret + ")");
		// Without keepgoing, nothing is recorded or signalled.
		if (doExit) {
			synchronized(done) {
				exitEvent = eret;
				callCollect = false;
				done.notify();
			}
		}
	}

	/**
	 * Runs the interpreter: start() begins the session, and each input then starts the next
	 * one. With keepgoing this returns only after an exit event or exit(), else at once.
	 */
	void go(Interpreter in, boolean keepgoing) {
		// doExit must be set before start(), so that exit events raised by the first turn reach
		// go()'s wait.
		doExit = keepgoing;
		interpreter = in;
		callCollect = true;
		start();
		running();
		if (keepgoing) {
			synchronized(done) {
				// The loop guards against wakeups that change neither field; an interrupt ends the
				// wait early.
				while (exitEvent == null && callCollect) {
					try { done.wait(); }
					catch (InterruptedException e) { break; }
				}
			}
			// exit() clears callCollect again and notifies; this is harmless once the wait has
			// ended.
			exit();
			callCollect = false;
		}
	}

	/** Starts the session: the first turn is collected at once. */
	void start() {
		collectAndProcess();
	}

	/** Collects the next turn, processing any event that raises. */
	void collectAndProcess() {
		// After an exit event, no further turn is collected.
		if (exitEvent != null) return;
		try { collect(); }
		catch (Event e) { process(e); }
	}

	/** Ends the session, as the end of the caller's input does. */
	void requestPendingExit() {
		exitWith(Event.exitEvent);
	}

	/** A plain platform has no call to transfer. */
	boolean canTransfer() {
		return false;
	}

	void requestPendingTransfer(String dest) throws Event {
		// Always fails here with an unsupported event.
		throw Event.unsupported("transfer", "transfer to " + dest + " not supported");
	}

	Log getLog() { return log; }

	Config getConfig() { return config; }

	public Locale getLocale() { return locale; }

	public void setLocale(Locale locale) throws Event {
		setLocale(locale, null);
	}

	/** Returns the scope to go on in; only a DTPlatform may change the session document. */
	public Scope setLocale(Locale locale, Scope scope) throws Event {
		this.locale = locale;
		return scope;
	}

	public void setExitValue(String s) {
		exitValue = s;
	}

	/**
	 * Logs engine state; a pause is reported as "not listening" only when it was not caused by
	 * isPaused.
	 */
	RecognizerListener recognizerListener = new RecognizerAdapter() {
			public void enginePaused(EngineEvent e) {
				if (!isPaused) Log.log("A", "not listening");
			}
			public void engineResumed(EngineEvent e) {
				Log.log("A", "listening");
			}
			public void engineError(EngineErrorEvent e) {
				Log.log("E", "recognizer engine error " + e);
				Throwable t = e.getEngineError();
				if (t != null) Log.log(t);
			}
			public void changesCommitted(RecognizerEvent e) {
				if (Log.dbg) Log.dbg("RecognizerListener.changesCommitted");
			}
			public void focusGained(RecognizerEvent e) {
				if (Log.dbg) Log.dbg("RecognizerListener.focusGained");
			}
			public void focusLost(RecognizerEvent e) {
				if (Log.dbg) Log.dbg("RecognizerListener.focusLost");
			}
			public void recognizerProcessing(RecognizerEvent e) {
				if (Log.dbg) Log.dbg("RecognizerListener.recognizerProcessing");
			}
			public void recognizerSuspended(RecognizerEvent e) {
				if (Log.dbg) Log.dbg("RecognizerListener.recognizerSuspended");
			}
	};

	/**
	 * Called when the user's turn begins; it arms a one-shot log of the next speakingStarted().
	 */
	private void nextUserTurn() {
		if (Log.timeCPU) {
			Log.CPUtime("jvm", null);
			Log.CPUtime("engine", "engine.exe");
		}
		// log the next start of speaking
		logNextStartSpeaking = true;
	}


	/**
	 * Created with the platform, but started only when Main.gc is set.
	 */
	Thread gcThread = new GcThread(this);

	// wake the gc thread at the end of a turn
	protected void doGC() {
		// notify() wakes the thread only if it is already waiting in wait(), so each turn triggers
		// at most one collection.
		if (Main.gc) {
			synchronized(gcThread) {
				gcThread.notify();
			}
		}
	}

	SynthesizerListener synthesizerListener = new SynthesizerAdapter() {
			public void queueEmptied(SynthesizerEvent e) {
				// The prompts have finished: half duplex reopens the recognizer paused in speak(),
				// recording starts, and the user's turn begins. Errors are logged rather than
				// thrown back into the synthesizer.
				if (Log.dbg) Log.dbg("SynthesizerListener.queueEmptied");
				try {
					if (Main.halfDuplex && !Main.pushToTalk) {
						if (Log.dbg) Log.dbg("recognizer.resume()");
						recognizer.resume();
					}
					getMedia().startRecording();
					// the user's turn: listen until the timeout, unless keys pressed during the
					// prompts have begun it and their own timers run
					if (fsgs.isEmpty()) setTimeout(timeout);

					nextUserTurn();
					doGC();
				} catch (Throwable t) {
					Log.log(t);
					Log.log("E", t.toString());
				}
			}
			public void engineError(EngineErrorEvent e) {
				Log.log("E", "synthesizer engine error " + e);
				Throwable t = e.getEngineError();
				if (t != null) Log.log(t);
			}
	};

	private boolean logNextStartSpeaking;

	public void speakingStarted() {
		// Logs startSpeaking once per user turn.
		if (logNextStartSpeaking) Log.elapsedTime("startSpeaking");
		logNextStartSpeaking = false;
	}

	SpeakableListener timingListener = new SpeakableAdapter() {
		public void speakableStarted(SpeakableEvent e) {
			speakingStarted();
		}
	};

	/**
	 * Used for prompts that may not be interrupted: bargein is off while the prompt plays, so
	 * result() drops whatever is heard then.
	 */
	SpeakableListener noBargein = new SpeakableAdapter() {
		public void speakableStarted(SpeakableEvent e) {
			speakingStarted();
			setBargein(false);
		}
		public void speakableEnded(SpeakableEvent e) {
			setBargein(true);
		}
	};

	// queue a prompt to be spoken
	public void speak(String prompt, boolean bargein) throws Event {
		// Null or blank prompts are skipped; with no TTS, the prompt is only logged.
		if (prompt == null) return;
		prompt = prompt.trim();
		if (prompt.equals("")) return;
		Log.log("C", prompt);
		if (Log.dbg) Log.dbg("speak(" + prompt + ")");
		if (Main.notts) return;
		// Half duplex pauses the recognizer so it won't hear the prompt; queueEmptied resumes it.
		if (Main.halfDuplex) {
			recognizer.pause();
		}
		try {
			synthesizer.speak(prompt, (bargein) ? timingListener : noBargein);
		}
		catch (JSMLException e) { throw Event.executionError(e); }
	}

	/** An audio clip to speak, with the place in the document it comes from. */
	interface LocatorSpeakable extends IBMSpeakable {
		Locator getLocator();
	}

	/** Queues an audio clip on a synthesizer that speaks IBMSpeakables, as speak(String, ...). */
	public void speak(IBMSpeakable speakable, boolean bargein) throws Event {
		if (Main.halfDuplex) {
			recognizer.pause();
		}
		// A synthesizer that isn't an IBMSynthesizerExt throws ClassCastException here; unlike
		// speak(String), nothing is logged, trimmed or skipped.
		try {
			((IBMSynthesizerExt) synthesizer).speak(speakable, (bargein) ? timingListener : noBargein);
		}
		catch (JSMLException e) { throw Event.executionError(e); }
	}

	public void cancel(IBMSpeakable speakable) {
		synthesizer.cancel(speakable);
	}

	/** The recognizer reads the input line as it comes, so there is no audio clock to realign. */
	void reSyncAudio() {
	}

	/**
	 * Per-turn input settings, copied from the scope by dtmfProperties() and speechProperties();
	 * the times are in ms.
	 */
	String termchar;
	long interdigittimeout;
	long termtimeout;
	long incompletetimeout;
	long timeout;
	long completetimeout;
	boolean inputModeDTMF;
	boolean inputModeVoice;

	/**
	 * Timer kinds for setTimeout(); timeout() sends interdigit and term expiries to the key buffer
	 * and treats every other kind as noinput.
	 */
	static final int TIMEOUT_NOTYPE = 0,
		TIMEOUT_NOINPUT = 1,
		TIMEOUT_INTERDIGIT = 2,
		TIMEOUT_TERM = 3;

	/**
	 * True while turns continue; result() recomputes it each turn, and go() waits while it stays
	 * true and no exit event is set.
	 */
	boolean callCollect = true;

	/**
	 * Cleared while a no-bargein prompt plays; result() then discards input.
	 */
	private boolean bargein = true;

	/**
	 * The single funnel for all input: null words mean a noinput timeout, and good false means a
	 * rejected result. It is synchronized with collect() and timeout(), so one turn is handled at
	 * a time.
	 */
	synchronized void result(String[] words, boolean good, String source, long begin, long end) {
		if (exitEvent != null) {
			if (Log.dbg) Log.dbg("ignoring input received after exit event");
			return;
		}
		if (!bargein) {
			String utterance = (words != null) ? Util.join(words, " ") : "";
			String level = (good) ? "H" : "?";
			if (!utterance.equals("")) utterance += " ";
			Log.log(level, utterance + "(no bargein)");
			// just throw it away
			return;
		}
		// Kills the timer and forgets the per-source key buffers so the next turn starts fresh,
		// and cancels prompts that are still queued.
		if (timer != null) timer.kill();
		fsgs.clear();
		try {
			synthesizer.cancelAll();
			pauseSynthesizerIfNeeded();
			if (words != null) {
				String utterance = Util.join(words, " ");
				if (Log.debugger != null) Log.debugger.echo(words, source);
				if (good) {
					// A null Input means no grammar in scope took the words, so they are treated
					// as a no match.
					Input input = GScope.process(scope, words, source);
					if (input != null) {
						Log.log("H", utterance); // actual words heard
						input.setStart(begin);
						input.setEnd(end);
						input.setUtterance(utterance);
						input.setChannel(source);
						interpreter.process(input);
					} else good = false;
				}
				if (!good) {
					// rejected input
					Log.log("?", (utterance.equals("")) ? "(not understood)" : utterance);
					Event.noMatch(utterance).process(scope, interpreter);
				}
			} else { // timeout
				Log.log("E", "timeout");
				Event.noInput("timeout").process(scope, interpreter);
			}
		}
		catch (Event e) { process(e); }
		finally {
			try {
				// This is an assignment: the next turn is collected while no exit event is pending;
				// otherwise the synthesizer is released and go() returns.
				if (callCollect = (exitEvent == null)) collectAndProcess();
				else {
					resumeSynthesizer();
					callCollect = false;
				}
			}
			catch (Event e) { process(e); }
		}
	}

	public synchronized void timeout(int type) {
		// Interdigit and term expiries submit the key digits gathered so far; any other type
		// becomes noinput.
		Log.logMemory();
		// send the dtmf buffer if interdigit/termtimeout
		if (type == TIMEOUT_TERM || type == TIMEOUT_INTERDIGIT) partialResult(null, "dtmf");
		else result(null, false, null, 0, 0);
		Log.logMemory();
	}

	public void setTimeout(long t, int type) {
		// The timer is made on first use, with this platform as its listener, and is rearmed on
		// each call under timerLock.
		synchronized (timerLock) {
			if (timer == null) timer = new Timer(this, log);
			timer.set(t, type);
			timer.start();
		}
	}

	public void setTimeout(long t) {
		setTimeout(t, TIMEOUT_NOINPUT);
	}

	public void partialResult(String digit, String source) {
		// Each source has one FSG per turn, taken from the scope's grammars on its first input and
		// cached in fsgs until result() clears them. Example with termchar "#": keys 1, 2 and #
		// submit the digits 1 2, marked by whether the FSG accepts them.
		FSG fsg = (FSG) fsgs.get(source);
		if (fsg == null) {
			try {
				// Before the first collect there is no scope, so the key is dropped.
				if (scope == null) return;
				fsg = scope.getGScope().getFSG(source);
			} catch (Event e) { Log.log(e, true); return; }
			fsgs.put(source, fsg);
		}
		if (digit == null) {
			// termchar or timeout
			result(fsg.getWords(), fsg.accepting(), source, fsg.getStart(), fsg.getEnd());
		} else {
			fsg.extend(digit);
			// While the FSG can still extend, it waits for more keys or for the interdigit timer
			// set by dtmfPartialResult().
			if (!fsg.extending()) {
				if (!fsg.accepting()) {
					result(fsg.getWords(), false, source, fsg.getStart(), fsg.getEnd());
				}
				else if (!source.equals("dtmf")) {
					// can't be extended at all and accepting
					result(fsg.getWords(), true, source, fsg.getStart(), fsg.getEnd());
				} else {
					// wait for the term timeout
					setTimeout(termtimeout, TIMEOUT_TERM);
				}
			}
		}
	}

	protected void dtmfPartialResult(String digit) {
		// Every key restarts the interdigit timer before it is buffered; the termchar key becomes
		// null so that partialResult() submits.
		Log.logMemory();
		Log.log("T", digit);
		if (digit.equals(termchar)) digit = null;
		setTimeout(interdigittimeout, TIMEOUT_INTERDIGIT);
		partialResult(digit, "dtmf");
		Log.logMemory();
	}

	// accept a rejected result only if it is long enough, the synthesizer
	// is idle, it is not too soon after the last one and not recording
	private boolean okToInterrupt(ResultToken[] tokens, String[] words) {
		// With no tokens, the result is allowed unless recording is on, so an empty rejection
		// becomes a no match.
		if (tokens.length == 0) {
			return !getMedia().isRecording();
		}
		// too short utterance
		if (tokens[tokens.length - 1].getEndTime() - tokens[0].getStartTime() < 400) {
			Log.log("?", Util.join(words, " ") + " (too short)");
			return false;
		}
		if (!synthesizer.testEngineState(Synthesizer.QUEUE_EMPTY)) {
			Log.log("?", Util.join(words, " ") + " (still speaking)");
			return false;
		}
		long now = System.currentTimeMillis();
		if (now < ehOK) {
			Log.log("?", Util.join(words, " ") + " (too soon)");
			return false;
		}
		if (getMedia().isRecording()) {
			Log.log("?", Util.join(words, " ") + " (recording)");
			return false;
		}
		// Each rejection that passes blocks the next for 3 s: passing at now 10000 sets ehOK to
		// 13000, so one at 11000 is too soon.
		if (now + 3000 > ehOK) ehOK = now + 3000;
		return true;
	}

	void voiceResult(ResultEvent e, boolean accept) {
		// Accepted results always go on; rejected ones go on only when okToInterrupt() allows, and
		// then as bad input. Start and end come from the first and last tokens, or 0 when there
		// are none.
		Result r = (Result) e.getSource();
		ResultToken[] tokens = r.getBestTokens();
		String[] words = new String[tokens.length];
		for (int i = 0; i < tokens.length; i++) words[i] = tokens[i].getSpokenText();
		long start = (tokens.length > 0) ? tokens[0].getStartTime() : 0;
		long end = (tokens.length > 0) ? tokens[tokens.length - 1].getEndTime() : 0;
		if (accept || okToInterrupt(tokens, words)) {
			if (Main.ifile == null) Log.startTime(end);
			Log.elapsedTime(end, "stopResult");
			Log.elapsedTime("result");
			result(words, accept, "voice", start, end);
		}
	}

	private ResultListener resultListener = new ResultAdapter() {
			public void resultRejected(ResultEvent e) {
			    Log.logMemory();
				if (Log.dbg) Log.dbg("resultRejected begins");
				voiceResult(e, false);
				if (Log.dbg) Log.dbg("resultRejected ends");
			    Log.logMemory();
			}
			public void resultAccepted(ResultEvent e) {
			    Log.logMemory();
				if (Log.dbg) Log.dbg("resultAccepted begins");
				voiceResult(e, true);
				if (Log.dbg) Log.dbg("resultAccepted ends");
			    Log.logMemory();
			}
	};

	/**
	 * Tracks audio level peaks: a fall after a rise logs the previous level as too quiet below
	 * 0.25, too loud above 0.75, or ordinary otherwise. Levels 0.2, 0.5, 0.4 log "Audio level
	 * (0.5)", and equal readings keep a rise going.
	 */
	private RecognizerAudioListener audioListener = new RecognizerAudioAdapter() {
			float lastVolume = 0;
			boolean wasRising = false;
			public void audioLevel(RecognizerAudioEvent e) {
				if (Log.dbg) Log.dbg("volume " + e.getAudioLevel());
				float presentVolume = e.getAudioLevel();
				if (presentVolume < lastVolume && wasRising) { // local maxima
					if (lastVolume < 0.25) {
						Log.log("A", "Too quiet (" + lastVolume + ")");
					} else if (lastVolume > 0.75) {
						Log.log("A", "Too loud (" + lastVolume + ")");
					} else {
						Log.log("A", "Audio level (" + lastVolume + ")");
					}
				}
				wasRising = presentVolume > lastVolume || (wasRising && presentVolume == lastVolume);
				lastVolume = presentVolume;
			}
			long started;
			public void speechStarted(RecognizerAudioEvent e) {
				Log.elapsedTime("startSpeech");
				started = System.currentTimeMillis();
				// With Main.bargein set to "recognition", prompts are cut only when a result
				// arrives; otherwise detected speech cuts them when bargein is allowed.
				if (!Main.bargein.equals("recognition")) {
					Log.log("A", "speech detected");
					if (bargein) synthesizer.cancelAll();
				}
			}
			public void speechStopped(RecognizerAudioEvent e) {
				Log.elapsedTime("stopSpeech");
				long ms = System.currentTimeMillis() - started;
				if (Log.dbg) Log.dbg("speechStopped " + ms);
			}
		};

	public void visit(URL url) throws Event {
		// Moves the interpreter to url and collects a turn there at once, cutting prompts only
		// when bargein is allowed.
		if (bargein) synthesizer.cancelAll();
		pauseSynthesizerIfNeeded();
		interpreter.next(url, null);
		try { collect(); }
		catch (Event e) { process(e); }
	}

	public Recognizer getRecognizer() { return recognizer; }

	public Synthesizer getSynthesizer() { return synthesizer; }

	public ResourceBundle getResourceBundle() { return resourceBundle; }

	public Media getMedia() { return media; }

	// Debuggee interface

	public void microphone(boolean on) {
	}

	public void dtmfInput(String digit) {
		// Keys from the debugger take the same path as real DTMF, and voiceInput() words are taken
		// as accepted, with no timing.
		dtmfPartialResult(digit);
	}

	public void voiceInput(String[] words) {
		result(words, true, "voice", 0, 0);
	}

}
