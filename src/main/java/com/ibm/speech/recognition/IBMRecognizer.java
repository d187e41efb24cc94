/*
 * Runs a speech recognizer that drives a remote Reco engine and reports back to the listeners of
 * the standard speech recognition interfaces. Its engine state is four separate fields, ORed into
 * one long by getEngineState, and every state setter changes them under the waiter monitor and
 * then calls notifyAll so that blocked waiters wake. Grammars live in hashtables keyed both by
 * application name and by the name the engine uses, and they are loaded from JSGF text, committed
 * to the engine, and then reached again through engine callbacks (firm, word, phrase, completed,
 * and others). Callbacks and state changes pass their listener work to sync.run, which runs it on
 * the AWTSync's thread. The order of calls is: useTDL, getSDL or useDataSource, then allocate,
 * before any grammar method, because those methods begin with waitForAllocated.
 */
package com.ibm.speech.recognition;

import com.ibm.speech.util.AWTSync;
import com.ibm.speech.util.FMT;
import com.ibm.speech.util.IBMEngineErrorEvent;
import com.ibm.speech.util.Log;
import com.ibm.speech.util.SDL;
import com.ibm.speech.util.TDL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.speech.AudioListener;
import javax.speech.AudioManager;
import javax.speech.EngineEvent;
import javax.speech.EngineListener;
import javax.speech.EngineModeDesc;
import javax.speech.EngineProperties;
import javax.speech.EngineStateError;
import javax.speech.VocabManager;
import javax.speech.recognition.DictationGrammar;
import javax.speech.recognition.Grammar;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RecognizerAudioEvent;
import javax.speech.recognition.RecognizerAudioListener;
import javax.speech.recognition.RecognizerEvent;
import javax.speech.recognition.RecognizerListener;
import javax.speech.recognition.RecognizerModeDesc;
import javax.speech.recognition.RecognizerProperties;
import javax.speech.recognition.Result;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.SpeakerManager;

public class IBMRecognizer extends UnicastRemoteObject
implements Callbacks, IBMRecognizerExt, AudioManager {
  public static final String sccsid = "@(#) com/ibm/speech/recognition/IBMRecognizer.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/10/05 18:37:50 extracted 02/05/31 23:09:55";
  public static final String SHORT_STRING =
  "(c) Copyright Example Speech Works 1998, 2000, 2001.";


  /**
   * Monitor for all engine state changes; waitEngineState and waitForAllocated sleep on it, and
   * allocate, deallocate, focus, audio, decoder and recognizing notify it after each change.
   */
  private Object waiter = this;
  /**
   * Each of these four fields holds one group of state bits, and getEngineState ORs them together;
   * a new recognizer starts as DEALLOCATED, PAUSED, SUSPENDED and FOCUS_OFF.
   */
  private long allocateState = DEALLOCATED;
  private long audioState = PAUSED;
  private long decoderState = SUSPENDED;
  private long focusState = FOCUS_OFF;

  /**
   * Set only by useTDL or getSDL; when it is non-null, allocate points the engine's audio at this
   * server's port.
   */
  private AudioServer audioServer;

  /**
   * For example, right after a successful allocate with no audio callback yet, this returns
   * ALLOCATED|PAUSED|SUSPENDED|FOCUS_OFF.
   */
  public long getEngineState() {
    return allocateState | audioState | decoderState | focusState;
  }

  /**
   * True only when every bit of state is set in the current state, so
   * testEngineState(ALLOCATED|RESUMED) is false while paused; an argument of zero always passes.
   */
  public boolean testEngineState(long state) {
    return (state & getEngineState()) == state;
  }

  /**
   * The loop tests again after each wake-up, because notifyAll fires on any state change and not
   * only on the one awaited; an interrupt ends the wait with InterruptedException.
   */
  public void waitEngineState(long state)
  throws InterruptedException {
    synchronized (waiter) {
      while (!(testEngineState(state))) {
	waiter.wait();
      }
    }
  }

  /**
   * Fails at once when deallocated or deallocating; while ALLOCATING_RESOURCES it blocks until
   * that ends, and fails unless ALLOCATED. On interrupt it keeps the interrupt flag and fails.
   */
  private void waitForAllocated() throws EngineStateError {
    if (testEngineState(DEALLOCATED)) throw new EngineStateError("Engine deallocated");
    if (testEngineState(DEALLOCATING_RESOURCES)) throw new EngineStateError("Engine deallocating");
    try {
      synchronized (waiter) {
        while (testEngineState(ALLOCATING_RESOURCES)) {
          waiter.wait();
        }
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new EngineStateError("Interrupted while waiting for allocation");
    }
    // If allocate failed during the wait, its catch block has reset the state to DEALLOCATED and
    // notified, so the caller gets this error instead of blocking forever.
    if (!testEngineState(ALLOCATED)) throw new EngineStateError("Engine not allocated");
  }

  /**
   * Copies the class-path resource into the directory path in 1 KB chunks; an IOException is not
   * thrown on but is reported only through the logged message.
   */
  private void copyAudioDll(String path) {
    String prefix = "com/ibm/speech/recognition/lib/";
    String name = "audjs.dll";
    String whatHappened = "copied "+name+" to "+path;
    
    try {
      InputStream in = ClassLoader.getSystemResourceAsStream(prefix+name);
      OutputStream out = null;
      try {
        out = new FileOutputStream
	  (new File(path+"/"+name));
        byte[] b = new byte[1024];
        int c;
        while (true) {
          c = in.read(b);
          // read returns -1 at end of stream, and only c bytes of each chunk are written, so a
          // short last chunk is not padded.
          if (c < 0) break;
          out.write(b, 0, c);
        }
      } finally {
        // The nested finally closes the input even when closing the output throws.
        try {
          if (out != null) out.close();
        } finally {
          if (in != null) in.close();
        }
      }
    }
      catch (IOException e) {
        whatHappened ="didn't copy "+name+" ("+e.toString()+")";
      }
    dbg(whatHappened);
    Log.aud("R",whatHappened);
  }

  public void allocate() {
    dbg("IBMRecognizer.allocate");

    if (testEngineState(DEALLOCATING_RESOURCES)) {
      throw new EngineStateError("allocate called while deallocating");
    }

    // A second call while ALLOCATING_RESOURCES or ALLOCATED returns at once, without waiting for
    // the first to finish.
    if (!testEngineState(DEALLOCATED)) return; // allocate at most once

    // Fresh tables and a fresh sync are built here because deallocate sets them to null; sync has
    // to exist before the event below, since deliverEngineEvent runs listeners through it.
    sync = new AWTSync();
    grammarsByEngineName = new Hashtable();
    rulesByEngineName = new Hashtable();
    grammarsByName = new Hashtable();
    deletedRuleGrammars = new Hashtable();

    dictationMode = false;
    calledSuspend = true;

    synchronized (waiter) {
      long oldState = getEngineState();
      allocateState = ALLOCATING_RESOURCES;
      deliverEngineEvent(EngineEvent.ENGINE_ALLOCATING_RESOURCES,
			 oldState,
			 null);
      waiter.notifyAll();
    }

    try {
      reco = RecoImpl.make();
      VV98 = reco.VV98();
      dbg("VV98 "+VV98);

      // Difference between wall-clock and engine clock; for example, a wall time of 1,000,500 and
      // an engine time of 500 give 1,000,000, which maps engine times to wall times.
      timeOffset = System.currentTimeMillis() - reco.engineTimeMillis();

      dbg("VVbin "+reco.VVbin());

      if(audioServer != null){
        copyAudioDll(reco.VVbin());

	Log.aud("T", new Date().toString());
        String host = "127.0.0.1:"+audioServer.getPort();
        String dll = "audjs.dll";
        String junk = "";

	long engineTimeMillis = Log.getStartTime();
	String engineTimeMillisString = String.valueOf(engineTimeMillis);
	// The log start time moved to the engine clock: a start of 1,000,700 and an offset of
	// 1,000,000 give "@700".
	String engineTimeMillisWrapped = ""
	                  + "@"
			  + String.valueOf(engineTimeMillis-timeOffset); 

        String audioHost = "wav"
			+";" + dll
			+";" + engineTimeMillisString
			+";" + host + engineTimeMillisWrapped
			;
	Log.aud("R","audioHost: "+audioHost);
        reco.audioHost(audioHost);
      }

      // This object is passed as the callbacks; its connected() method fills builtins, which
      // getDictationGrammar needs before any name can be accepted.
      reco.connect(userId, enrollId, task, this /* callbacks */);
    } catch (Exception e) {
      e.printStackTrace();
      synchronized (waiter) {
        long oldState = getEngineState();
        allocateState = DEALLOCATED;
        deliverEngineEvent(EngineEvent.ENGINE_DEALLOCATED,
			   oldState,
			   null);
        waiter.notifyAll();
      }
      throw new RuntimeException(e.getMessage());
    }

    synchronized (waiter) {
      long oldState = getEngineState();
      allocateState = ALLOCATED;
      deliverEngineEvent(EngineEvent.ENGINE_ALLOCATED,
			 oldState,
			 null);
      waiter.notifyAll();
    }
  }

  public void deallocate() {
    dbg("IBMRecognizer.deallocate");

    // Allocation and deallocation must not overlap, so this throws instead of waiting.
    if (testEngineState(ALLOCATING_RESOURCES)) {
      throw new EngineStateError("deallocate called while allocating");
    }

    // Returns without doing anything when already DEALLOCATED or DEALLOCATING_RESOURCES.
    if (!testEngineState(ALLOCATED)) return;

    synchronized (waiter) {
      long oldState = getEngineState();
      allocateState = DEALLOCATING_RESOURCES;
      deliverEngineEvent(EngineEvent.ENGINE_DEALLOCATING_RESOURCES,
			 oldState,
			 null);
      waiter.notifyAll();
    }

    try {
      reco.deallocate();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }

    // The DEALLOCATED event goes out before sync is set to null below, because delivery runs
    // through sync.
    synchronized (waiter) {
      long oldState = getEngineState();
      allocateState = DEALLOCATED;
      deliverEngineEvent(EngineEvent.ENGINE_DEALLOCATED,
			 oldState,
			 null);
      waiter.notifyAll();
    }

    // After this, grammar methods fail in waitForAllocated before they could touch the null
    // tables.
    reco = null;
    grammarsByEngineName = null;
    rulesByEngineName = null;
    grammarsByName = null;
    deletedRuleGrammars = null;

    currentDictationGrammar = null;

    sync = null;
  }
  /**
   * Only asks the engine to turn the microphone on; audioState changes when the engine calls
   * audio(true). Remote errors are printed and not thrown.
   */
  public void resume() {
    // state handled in audio()
    try {
      reco.micOn();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Like resume, the PAUSED state comes later, through the engine's audio(false) callback.
   */
  public void pause() {
    // state handled in audio()
    try {
      reco.micOff();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /*
    engine-specific stuff
    */

  void printGrammars() {
    // Debug dump of both grammar tables' keys, which shows the prefixed dictation keys next to the
    // bare engine names.
    dbg("grammarsByName:");
    for (Enumeration keys = grammarsByName.keys();
	 keys.hasMoreElements();) {
      String key = (String) keys.nextElement();
      dbg("  key '"+key+"'");
    }
    dbg("grammarsByEngineName:");
    for (Enumeration keys = grammarsByEngineName.keys();
	 keys.hasMoreElements();) {
      String key = (String) keys.nextElement();
      dbg("  key '"+key+"'");
    }
  }


  /**
   * Set to null by finalizeDictation; completed() does nothing while it is null.
   */
  IBMDictationGrammar currentDictationGrammar = null;
  /**
   * Vocabulary names from reco.queryVocabs in connected(); getDictationGrammar accepts only these
   * names.
   */
  String[] builtins;

  private void finalizeDictation() {
    if (currentDictationGrammar != null) {
      currentDictationGrammar.finalized();
    }

    currentDictationGrammar = null;
  }

  private static final String DICTATION_PREFIX = "dictation grammar ";
  private static final String DEFAULT_DICTATION_GRAMMAR = "text";

  /**
   * Returns null when mode says dictation is unsupported or the name is not in builtins, and a
   * null name means "text". The name "text" is cached in grammarsByName under "dictation grammar
   * text" but registered in grammarsByEngineName under "text", so engine callbacks that name
   * "text" find it. Later calls return the same cached object.
   */
  public DictationGrammar getDictationGrammar(String name) {
    DictationGrammar g;
    waitForAllocated();
    
    if (!mode.isDictationGrammarSupported()) return null;

    if (name == null) name = DEFAULT_DICTATION_GRAMMAR;

    // check for legal name
    boolean ok = false;
    // The loop always scans the whole array; ok only latches once a match is seen.
    for (int i = 0; i < builtins.length; i++) {
      if (!ok && builtins[i].equals(name)) {
	ok = true;
      }
    }

    if (!ok) return null;

    name = DICTATION_PREFIX+name;

    g = (DictationGrammar) grammarsByName.get(name);

    if (g == null) {
      g = new IBMDictationGrammar(this, name, name.substring(DICTATION_PREFIX.length()));
      grammarsByName.put(name, g);
      addGrammarEngineName(name.substring(DICTATION_PREFIX.length()),
			   (Grammar) g,
			   null);
    }

    return g;
  }

  public RuleGrammar newRuleGrammar(String name)
    throws IllegalArgumentException {
    waitForAllocated();

    // grammarsByName also holds dictation grammars under their prefixed keys, so a rule grammar
    // named "dictation grammar text" would collide with a dictation grammar made earlier.
    if (grammarsByName.get(name) != null) {
      throw new IllegalArgumentException("Grammar "+name+" already exists");
    }

    IBMRuleGrammar rg =
      new IBMRuleGrammar(this, name);

    addRuleGrammar(rg);

    return rg;
  }

  public RuleGrammar getRuleGrammar(String name) {
    waitForAllocated();

    return (RuleGrammar) grammarsByName.get(name);
  }

  /**
   * Parses the text and registers the grammar under the g.name set by the IBMRuleGrammar
   * constructor.
   */
  private RuleGrammar loadJSGF(Reader r, LoadArgs args)
    throws IOException, GrammarException, SyntaxError {
    IBMRuleGrammar g = new IBMRuleGrammar(this, r, null, args);
    
    addRuleGrammar(g);

    return g;
  }

  /**
   * Maps a dotted grammar name to a resource path, so "a.b.Menu" becomes "a/b/Menu.gram". Text is
   * loaded only when the grammar is absent and args.load is set, or when args.reload is set;
   * otherwise the existing grammar (or null) is returned.
   */
  RuleGrammar loadJSGF(String name, LoadArgs args)
    throws IOException, GrammarException, SyntaxError {
    dbg("loadJSGF("+name+","+args+")");

    RuleGrammar g = getRuleGrammar(name);

    if ((g==null && args.load) ||
	args.reload) {
      // The same args object goes to the parser below, now with load equal to loadImports.
      args.load = args.loadImports;
      String path = name.replace('.','/')+".gram";
      InputStream in = null;
      URL url = null;
      // The lookup tries the base URL first and then the system class path; any failure, including
      // a null URL from getSystemResource, counts as not found.
      if (args.url != null) {
	// first try via the given url
	try {
	  url = new URL(args.url, path);
	  in = url.openStream();
	} catch (Exception e1) {
	  in = null;
	  dbg("not found via "+url);
	}
      }
      if (in == null) {
	try {
	  // next try to find the resource somewhere
	  url = ClassLoader.getSystemResource(path);
	  in = url.openStream();
	} catch (Exception e2) {
	  in = null;
	  dbg("not found via system resource");
	}
      }

      // Null tells the public loadJSGF(URL, String, ...) to throw GrammarException.
      if (in == null)
	return null;
      dbg("found via "+url);
      
      try {
        g = loadJSGF(new InputStreamReader(in), args);
      } finally {
        in.close();
      }
      // args.gs collects only the grammars loaded by this call; a grammar already held and not
      // reloaded skips this block and is not added.
      if (g != null &&
	  args.gs != null) {
	args.gs.addElement(g);
      }
    }

    return g;
  }

  public RuleGrammar loadJSGF(Reader r)
    throws IOException, GrammarException, SyntaxError {
    waitForAllocated();

    return loadJSGF(r, LoadArgs.noLoad);
  }

  /**
   * Loads the grammar the URL names; its imports are looked up beside it.
   */
  public RuleGrammar loadJSGF(URL url)
    throws IOException, GrammarException {
    waitForAllocated();
    InputStream in = url.openStream();
    try {
      // The argument order is (url, load, loadImports, reload, gs): load is on, imports are on,
      // there is no reload and no collecting Vector.
      return loadJSGF(new InputStreamReader(in),
		      new LoadArgs(url, true, true, false, null));
    } finally {
      in.close();
    }
  }

  /**
   * Where a grammar referred to by URI comes from: the name of a grammar already held, a Reader
   * of its text, or null to load it from its URL. This recognizer knows no other source.
   */
  Object resolveURI(IBMRuleGrammar.URIRuleName name)
    throws Exception {
    return null;
  }

  public RuleGrammar loadJSGF(URL codebase, String name)
    throws MalformedURLException, IOException, GrammarException {
    waitForAllocated();
    // Defaults: load imports, do not reload, do not collect the grammars loaded.
    return loadJSGF(codebase, name, true, false, null);
  }

  public RuleGrammar loadJSGF(URL codebase, String name,
			       boolean loadImports,
			       boolean reload,
			       Vector grammarsLoaded)
    throws MalformedURLException, IOException, GrammarException {
    waitForAllocated();

    RuleGrammar result =
      loadJSGF(name, new LoadArgs(codebase, true, loadImports, reload, grammarsLoaded));

    // Only a grammar that was absent and could not be found gets here as null.
    if (result == null) throw new GrammarException("Grammar "+name+" not found.");

    return result;
  }

  public void deleteRuleGrammar(RuleGrammar g) {
    waitForAllocated();
    ((IBMRuleGrammar)g).delete();
  }

  /**
   * Two passes over the table, one to count and one to fill, size the array exactly; dictation
   * grammars are left out.
   */
  public RuleGrammar[] listRuleGrammars() {
    waitForAllocated();

    // count instances of RuleGrammar
    int count = 0;
    for (Enumeration vs = grammarsByName.elements();
	 vs.hasMoreElements(); ) {
      if (vs.nextElement() instanceof RuleGrammar) {
	count++;
      }
    }

    RuleGrammar[] gr = new RuleGrammar[count];
    int i = 0;
    for (Enumeration vs = grammarsByName.elements();
	 vs.hasMoreElements(); ) {
      Object stuff = vs.nextElement();
      if (stuff instanceof RuleGrammar) {
	gr[i++] = (RuleGrammar) stuff;
      }
    }

    return gr;
  }

  /**
   * True when decoderOff has been requested since the last decoderOn; it starts true, so suspend
   * does not call decoderOff before the first commit.
   */
  boolean calledSuspend = true;
  /**
   * After a commit it is deleted, with its ".tmp" companion, unless debug is on.
   */
  File fsgDir = null;
  /**
   * Recomputed at each commit: true when any enabled grammar is RECOGNIZER_MODAL.
   */
  boolean modal = false;
  /**
   * Last GrammarException of the latest commitChanges; decoder() also attaches it to the
   * CHANGES_COMMITTED event.
   */
  GrammarException exceptionOccurred;
  
  public void suspend() {
    // state handled in decoder()
    waitForAllocated();
    try {
      // decoderOff is sent at most once between commits; decoderState changes later, through the
      // decoder(false) callback.
      if (!calledSuspend) {
	reco.decoderOff();
	calledSuspend = true;
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * The order is: suspend, work out modal, commit dictation grammars, check rule vocabularies,
   * commit rule grammars, compute activation, then restart the decoder. A failure in one grammar
   * is remembered (the last one wins) while the rest are still committed, and it is thrown only
   * after the decoder has been restarted.
   */
  public synchronized void commitChanges() throws GrammarException {
    dbg("IBMRecognizer.commitChanges");
    waitForAllocated();

    exceptionOccurred = null;

    try {
      suspend();

      modal = false;

      for (Enumeration gs = grammarsByName.elements();
	   gs.hasMoreElements(); ) {
	// Every entry is cast to IBMGrammar, so the table must hold only such grammars.
	IBMGrammar g = (IBMGrammar) gs.nextElement();
	if (g.getActivationMode() == Grammar.RECOGNIZER_MODAL &&
	    g.isEnabled()) {
	  modal = true;
	}
      }

      // Cleared here; committing a grammar can set it again through setDictationMode.
      dictationMode = false;

      // dictation grammars are committed before rule grammars
      for (Enumeration gs = grammarsByName.elements();
	   gs.hasMoreElements(); ) {
	Object grammar = gs.nextElement();
	if (grammar instanceof IBMDictationGrammar) {
	  try {
	    ((IBMGrammar)grammar).commitChanges();
	  } catch (GrammarException e) {
	    exceptionOccurred = e;
	  }
	}
      }

      // verify that grammars don't mention other grammars' vocabs
      for (Enumeration gs = grammarsByName.elements();
	   gs.hasMoreElements(); ) {
	Object grammar = gs.nextElement();
	if (grammar instanceof IBMRuleGrammar) {
	  ((IBMRuleGrammar)grammar).checkEngineVocabsValid();
	}
      }

      // commit the rule grammars
      for (Enumeration gs = grammarsByName.elements();
	   gs.hasMoreElements(); ) {
	Object grammar = gs.nextElement();
	if (grammar instanceof IBMRuleGrammar) {
	  try {
	    ((IBMGrammar)grammar).commitChanges();
	  } catch (GrammarException e) {
	    exceptionOccurred = e;
	  }
        }
      }

      // Activation is computed after all commits so it sees the committed grammars and the new
      // modal flag.
      computeActivation();

      // This runs even when a grammar commit failed; the engine's decoder(true) callback then
      // delivers CHANGES_COMMITTED with exceptionOccurred.
      reco.decoderOn();
      calledSuspend = false;

      // remove these guys, unless dbg
      if (!dbgFlag)
	if (fsgDir != null) {
	  reco.delete(fsgDir);
	  reco.delete(new File(fsgDir+".tmp"));
	  fsgDir = null;
	}

    } catch (RemoteException e) {
      // A remote failure is printed and thrown as a GrammarException.
      e.printStackTrace();
      // When a remote call fails before decoderOn, calledSuspend stays true and the decoder stays
      // off.
      exceptionOccurred = new GrammarException(e.getMessage());
    } 

    if (exceptionOccurred != null) {
      throw exceptionOccurred;
    }
  }

  void computeActivation() {
    for (Enumeration gs = grammarsByName.elements();
	 gs.hasMoreElements(); )
      ((IBMGrammar)gs.nextElement()).computeActivation();
  }

  public void forceFinalize(boolean flush) {
    waitForAllocated();

    try {
      reco.forceFinalize(flush);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /*
    engine-agnostic state
    as opposed to the engine-specific stuff at the bottom of the file.
    */

  Vector engineListeners = new Vector();

  public void addEngineListener(EngineListener engineListener) {
    engineListeners.addElement(engineListener);
  }

  public void removeEngineListener(EngineListener engineListener) {
    engineListeners.removeElement(engineListener);
  }

  /**
   * Listener calls run later through sync.run; oldState is captured by the caller, but newState is
   * read when the Runnable runs, so it can include later changes. Only the first n listeners,
   * counted now, are called.
   */
  private void deliverEngineEvent(final int id, final long oldState, final GrammarException exception) {
    dbg("deliverEngineEvent "+id+" "+Thread.currentThread());

    final int n = engineListeners.size();

    // With no listeners, sync is never touched.
    if (n == 0) return;

    sync.run(new Runnable(){
      public void run() {
	long newState = getEngineState();

	RecognizerEvent event =
	new RecognizerEvent(IBMRecognizer.this,
			 id, newState, oldState, exception);

	for (int i = 0; i < n; i++) {
	  EngineListener el = (EngineListener)engineListeners.elementAt(i);

	  try {
	    if (id == EngineEvent.ENGINE_RESUMED) {
	      el.engineResumed(event);
	    } else
	    if (id == EngineEvent.ENGINE_PAUSED) {
	      el.enginePaused(event);
	    } else
	    if (id == EngineEvent.ENGINE_ALLOCATING_RESOURCES) {
	      el.engineAllocatingResources(event);
	    } else
	    if (id == EngineEvent.ENGINE_ALLOCATED) {
	      el.engineAllocated(event);
	    } else
	    if (id == EngineEvent.ENGINE_DEALLOCATING_RESOURCES) {
	      el.engineDeallocatingResources(event);
	    } else
	    if (id == EngineEvent.ENGINE_DEALLOCATED) {
	      el.engineDeallocated(event);
	    } else
	    if (id == RecognizerEvent.CHANGES_COMMITTED) {
	      ((RecognizerListener)el).changesCommitted(event);
	    } else
	    if (id == RecognizerEvent.RECOGNIZER_SUSPENDED) {
	      ((RecognizerListener)el).recognizerSuspended(event);
	    } else
	    if (id == RecognizerEvent.RECOGNIZER_PROCESSING) {
	      ((RecognizerListener)el).recognizerProcessing(event);
	    } else
	    if (id == RecognizerEvent.FOCUS_GAINED) {
	      ((RecognizerListener)el).focusGained(event);
	    } else
	    if (id == RecognizerEvent.FOCUS_LOST) {
	      ((RecognizerListener)el).focusLost(event);
	    }
	  }
	  catch (ClassCastException e) {
	    // this listener is not the right type, move on
	  } 
	}
      }
    });
  }

  Vector audioListeners = new Vector();
  /**
   * Last volume reported by the engine, in tenths; read when the audio event is delivered.
   */
  float level = 0;

  public AudioManager getAudioManager() {
    return this;
  }

  // AudioManager

  public void addAudioListener(AudioListener al) {
    audioListeners.addElement(al);
  }

  public void removeAudioListener(AudioListener al) {
    audioListeners.removeElement(al);
  }

  /**
   * Must come before allocate, which reads audioServer.
   */
  public void useTDL(TDL tdl)
  throws Exception {
    audioServer = new AudioServer(tdl);
  }

  public SDL getSDL()
  throws Exception {
    // An AudioServer without a TDL; the engine's audio is then whatever is written to the returned
    // SDL.
    audioServer = new AudioServer(null);
    return audioServer.getSDL();
  }

  /**
   * The engine hears the audio of the push source's stream, which it takes as from getSDL: each
   * buffer pushed is written to that SDL. Like useTDL and getSDL, this comes before allocate.
   */
  public void useDataSource(DataSource dataSource)
  throws Exception {
    final SDL sdl = getSDL();
    // Only the first stream is used; a source that is not a PushBufferDataSource fails this cast.
    PushBufferStream stream = ((PushBufferDataSource) dataSource).getStreams()[0];
    AudioFormat format = (AudioFormat) stream.getFormat();
    sdl.open(new FMT((float) format.getSampleRate(), format.getSampleSizeInBits()));
    stream.setTransferHandler(new BufferTransferHandler() {
      public void transferData(PushBufferStream s) {
	Buffer buffer = new Buffer();
	try {
	  s.read(buffer);
	} catch (IOException e) {
	  // A failed read is reported to engine listeners through error() and that buffer is dropped.
	  error(e);
	  return;
	}
	// the SDL writes from the start of the array, a count of 16-bit samples
	byte[] data = new byte[buffer.getLength()];
	if (data.length > 0) {
	  System.arraycopy((byte[]) buffer.getData(), buffer.getOffset(), data, 0, data.length);
	  // Sample count is bytes divided by two: 320 bytes give 160 samples, and with 321 bytes the
	  // last odd byte is not sent.
	  sdl.write(data, 0, data.length / 2);
	}
      }
    });
    dataSource.start();
  }

  /**
   * Like deliverEngineEvent, it counts listeners now and calls them later through sync; exceptions
   * from a listener are printed, and the other listeners are still called.
   */
  void deliverAudioEvent(final int id) {
    final int n = audioListeners.size();

    if (n == 0) return;

    sync.run(new Runnable(){
      public void run() {
	RecognizerAudioEvent e =
	new RecognizerAudioEvent(IBMRecognizer.this,
			id, level);
	for (int i = 0; i < n; i++) {
	  AudioListener el = (AudioListener)audioListeners.elementAt(i);

	  try {
	    if (id == RecognizerAudioEvent.AUDIO_LEVEL) {
	      ((RecognizerAudioListener)el).audioLevel(e);
	    } else if (id == RecognizerAudioEvent.SPEECH_STARTED) {
	      ((RecognizerAudioListener)el).speechStarted(e);
	    } else if (id == RecognizerAudioEvent.SPEECH_STOPPED) {
	      ((RecognizerAudioListener)el).speechStopped(e);
	    }
	  }
	  catch (ClassCastException ce) {
	    // this listener is not the right type, move on
	  }
	  catch (Exception ee) {
	    ee.printStackTrace();
	  }
	}
      }
    });
  }

  Vector resultListeners = new Vector();

  public void addResultListener(ResultListener rl) {
    resultListeners.addElement(rl);
  }

  public void removeResultListener(ResultListener rl) {
    resultListeners.removeElement(rl);
  }

  RecognizerModeDesc mode;

  /**
   * Null until setEngineModeDesc is called; getDictationGrammar reads mode.
   */
  public EngineModeDesc getEngineModeDesc() {
    return mode;
  }

  void setEngineModeDesc(RecognizerModeDesc md) {
    this.mode = md;
  }

  /**
   * No vocabulary or speaker manager is offered; callers get null.
   */
  public VocabManager getVocabManager() {
    return null;
  }

  public SpeakerManager getSpeakerManager() {
    return null;
  }

  /**
   * One object answers both getEngineProperties and getRecognizerProperties; connected() calls
   * properties.go(this).
   */
  Properties properties = new Properties();

  Reco reco;
  /**
   * Engine callbacks use this name; a dictation grammar is stored under its bare vocabulary name,
   * and a rule grammar under g.name.
   */
  Hashtable grammarsByEngineName;
  /**
   * Has an entry only when addGrammarEngineName received a non-null rule.
   */
  Hashtable rulesByEngineName;
  /**
   * Keyed by application name; dictation grammars use the "dictation grammar " prefix.
   */
  Hashtable grammarsByName;
  Hashtable deletedRuleGrammars;

  AWTSync sync;

  public EngineProperties getEngineProperties() {
    return properties;
  }

  public RecognizerProperties getRecognizerProperties() {
    return properties;
  }

  public void writeVendorGrammar(OutputStream out, Grammar g)
    throws IOException {
    
    waitForAllocated();
    ((IBMGrammar)g).writeVendorGrammar(out);
  }

  public Grammar readVendorGrammar(InputStream in) {
    waitForAllocated();
    X.ni();
    return null;
  }

  public Result readVendorResult(InputStream in) {
    waitForAllocated();
    X.ni();
    return null;
  }

  public void writeVendorResult(OutputStream out, Result r) {
    waitForAllocated();
    X.ni();
  }

  /**
   * Set only through setDictationMode, and cleared at the start of each commitChanges.
   */
  boolean dictationMode = false;

  long timeOffset;
  boolean VV98 = false;

  String userId;
  String enrollId;
  String task;
  
  /**
   * A rule grammar's application name and engine name are the same string.
   */
  void addRuleGrammar(IBMRuleGrammar g) {
    grammarsByName.put(g.name, g);
    addGrammarEngineName(g.name, g, null);
  }

  public void removeRuleGrammar(IBMRuleGrammar g) {
    grammarsByName.remove(g.name);
    grammarsByEngineName.remove(g.name);
  }

  /**
   * Remove all RuleGrammars from the Recognizer.
   */
  protected void removeAllRuleGrammars() {
    // Every key of grammarsByName is removed from both tables, dictation grammars included.
    for (Enumeration names = grammarsByName.keys();
	 names.hasMoreElements();){
      String name = (String) names.nextElement();
      grammarsByName.remove(name);
      grammarsByEngineName.remove(name);
    }
  }

  void addGrammarEngineName(String engineName, Grammar g, String rule) {
    // A later grammar with the same engine name replaces the earlier one.
    grammarsByEngineName.put(engineName, g);
    if (rule != null)
      rulesByEngineName.put(engineName, rule);
  }

  IBMGrammar getGrammarByEngineName(final String engineName) {
    IBMGrammar grammar = (IBMGrammar) grammarsByEngineName.get(engineName);

    // Each callback that gets null drops its event.
    if (grammar == null) {
      dbg("unknown source '"+engineName+"'");
    }

    return grammar;
  }

  String getRuleByEngineName(String engineName) {
    return (String) rulesByEngineName.get(engineName);
  }

  void setDictationMode(boolean flag) {
    // Only ever sets the flag, and has no effect when VV98 is true.
    if (flag && !VV98)
      dictationMode = true;
  }

  public void requestFocus() {
    waitForAllocated();
    try {
      reco.requestFocus();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public void releaseFocus() {
    waitForAllocated();
    try {
      reco.releaseFocus();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Keeps the ids that allocate passes to reco.connect; the tables stay null and the state stays
   * DEALLOCATED until allocate builds them.
   */
  IBMRecognizer(String userId, String enrollId, String task)
    throws RemoteException, NotBoundException, MalformedURLException {
    this.userId = userId;
    this.enrollId = enrollId;
    this.task = task;
  }

  /**
   * Builds the tables and marks the engine ALLOCATED without calling allocate, so reco stays null
   * and grammar methods pass waitForAllocated.
   */
  public IBMRecognizer()
  {
    sync = new AWTSync();
    grammarsByEngineName = new Hashtable();
    rulesByEngineName = new Hashtable();
    grammarsByName = new Hashtable();
    deletedRuleGrammars = new Hashtable();
    dictationMode = false;
    calledSuspend = true;
    allocateState = ALLOCATED;
  }

  /**
   * Sends an IBMEngineErrorEvent built from e to each listener counted now; an exception from one
   * listener is printed, and the others still get the event.
   */
  public void error(final Throwable e) {
    dbg("error("+e+")");

    final int n = engineListeners.size();

    if (n == 0) return;

    sync.run(new Runnable(){
      public void run() {
	IBMEngineErrorEvent event = 
	new IBMEngineErrorEvent(IBMRecognizer.this,
	550, e, 0, 0);

	for (int i = 0; i < n; i++) {
	  EngineListener el = (EngineListener)engineListeners.elementAt(i);

	  try {
	    el.engineError(event);
	  }
	  catch (Exception e) {
	    e.printStackTrace();
	  }
	}
      }
    });
  }

  public void connected(Thread t) {
    dbg("connected("+t+")");

    // The engine hands over its callback thread, and sync is given that thread.
    sync.setSyncThread(t);

    builtins = reco.queryVocabs();

    dbg(builtins.length + " builtins:");
    for (int i = 0; i < builtins.length; i++)
      dbg("  "+builtins[i]);

    // Filled now so that getDM(String) can answer lookups afterward.
    getDM(); // fills DMs

    properties.go(this);
  }

  public void setSyncThread(Thread t) {
    sync.setSyncThread(t);
  }

  public void ping() {}

  public void focus(boolean on) {
    synchronized (waiter) {
      long oldState = getEngineState();
      // Activation is recomputed while still holding the lock, because focus changes which
      // grammars are active.
      focusState = (on ? FOCUS_ON : FOCUS_OFF);
      deliverEngineEvent((on ? RecognizerEvent.FOCUS_GAINED : RecognizerEvent.FOCUS_LOST),
			 oldState,
			 null);
      computeActivation();
      waiter.notifyAll();
    }
  }

  public void audio(boolean on) {
    synchronized (waiter) {
      long oldState = getEngineState();
      audioState = (on ? RESUMED : PAUSED);
      deliverEngineEvent((on ?
                          EngineEvent.ENGINE_RESUMED :
                          EngineEvent.ENGINE_PAUSED),
			 oldState,
			 null);
      waiter.notifyAll();
    }
  }

  public void volume(int level) {
    // The engine reports whole numbers, so 7 becomes 0.7.
    this.level = ((float)level)/10;
    deliverAudioEvent(RecognizerAudioEvent.AUDIO_LEVEL);
  }

  public void decoder(boolean on) {
    synchronized (waiter) {
      long oldState = getEngineState();
      decoderState = (on ? LISTENING : SUSPENDED);
      // Going on reports CHANGES_COMMITTED, because commitChanges restarts the decoder only after
      // committing.
      deliverEngineEvent((on ?
                         RecognizerEvent.CHANGES_COMMITTED :
                         RecognizerEvent.RECOGNIZER_SUSPENDED),
			 oldState,
			 exceptionOccurred);
      try {
        waiter.notifyAll();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void speech(boolean started) {
    deliverAudioEvent(
      started ?
        RecognizerAudioEvent.SPEECH_STARTED :
	RecognizerAudioEvent.SPEECH_STOPPED
    );
  }

  /**
   * The grammar is looked up at once, and the tokens are finalized later on the sync thread;
   * tokens with empty spoken text are skipped.
   */
  public void firm(final String engineName, final IBMResultToken[] tokens) {
    final IBMGrammar grammar = getGrammarByEngineName(engineName);

    if (grammar == null) return;

    sync.run(new Runnable(){
      public void run() {
	for (int i = 0; i < tokens.length; i++) {
          if (tokens[i].getSpokenText().equals(""))
	    continue;
	    grammar.finalized(tokens[i]);
	}
      }
    });
  }

  public void word(final String engineName, final String word) {
    // Empty words are dropped before any lookup.
    if (word.equals("")) return;

    final IBMGrammar grammar = getGrammarByEngineName(engineName);

    if (grammar == null) return;

    sync.run(new Runnable(){
      public void run() {
	// Whitespace splits the text, so "new york" gives two tokens, "new" and "york".
	StringTokenizer wst = new StringTokenizer(word);
	while (wst.hasMoreTokens()) {
	  String w = wst.nextToken();
	  grammar.finalized(new IBMResultToken(w));
	}
      }
    });
  }

  public void infirm(String engineName, final String text) {
    // The engine name must belong to a dictation grammar, or this cast fails.
    final IBMDictationGrammar grammar = (IBMDictationGrammar)
      getGrammarByEngineName(engineName);

    if (grammar == null) return;

    sync.run(new Runnable(){
      public void run() {
	grammar.unfinalized(text);
      }
    });
  }

  public void text(String engineName) {
    final IBMDictationGrammar grammar = (IBMDictationGrammar)
      getGrammarByEngineName(engineName);

    if (grammar == null) return;

    sync.run(new Runnable(){
      public void run() {
	grammar.text();
      }
    });
  }

  /**
   * Ends any dictation, hands the grammar the rule mapped from the engine name (null if none),
   * then commits all grammars again, which restarts the decoder; commit errors are printed.
   */
  public void phrase(final String engineName, final boolean accepted) {
    final IBMRuleGrammar grammar = (IBMRuleGrammar)
      getGrammarByEngineName(engineName);

    if (grammar == null) return;

    sync.run(new Runnable(){
      public void run() {
	finalizeDictation();

	grammar.phrase(getRuleByEngineName(engineName), accepted);
	try {
	  commitChanges();
	} catch (GrammarException e) {
	  e.printStackTrace();
	}
      }
    });
  }

  public void completed() {
    // Nothing to finish when no dictation grammar is current.
    if (currentDictationGrammar == null) return;

    sync.run(new Runnable(){
      public void run() {
	finalizeDictation();
	try {
	  commitChanges();
	} catch (GrammarException e) {
	  e.printStackTrace();
	}
      }
    });
  }

  void recognizing() {
    synchronized (waiter) {
      long oldState = getEngineState();
      // PROCESSING replaces LISTENING until the next decoder() callback sets it again.
      decoderState = PROCESSING;
      deliverEngineEvent(RecognizerEvent.RECOGNIZER_PROCESSING,
			 oldState,
			 null);
      waiter.notifyAll();
    }
  }

  public void finalize() {
    dbg("IBMRecognizer.finalize()");
  }

  /**
   * Maps each entry's inputText to the entry; a later entry with the same inputText replaces an
   * earlier one.
   */
  private Hashtable DMs = new Hashtable();

  static boolean dbgFlag = false;

  static {
    // Either system property turns debug output on, whatever its value; it is read once when the
    // class loads.
    dbgFlag =
    System.getProperty("com.ibm.speech.debug") != null ||
    System.getProperty("com.ibm.speech.recognition.debug") != null;
  }

  private void getDM() {
    try {
      DM[] dms = reco.getDM();

      for (int i = 0; i < dms.length; i++) {
	DMs.put(dms[i].inputText, dms[i]);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  DM getDM(String name) {
    return (DM) DMs.get(name);
  }

  /**
   * Prints only when dbgFlag is set; dbgx does the same without a line break.
   */
  static void dbg(String s) {
    if (dbgFlag) System.out.println(s);
  }

  static void dbgx(String s) {
    if (dbgFlag) System.out.print(s);
  }
}
