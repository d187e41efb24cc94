/*
 * A javax.speech Synthesizer that is also its own EngineCentral and EngineCreate, so an engine
 * lookup returns this very instance. Each speak method wraps its input in a SynthesizerQueueItem
 * and calls queue, which appends the item and runs speakQueue on the caller's thread. For each
 * item, speakQueue fires TOP_OF_QUEUE and SPEAKABLE_STARTED, prints the item, fires
 * SPEAKABLE_ENDED, removes it and fires a queue event. The lock on the queue Vector guards both
 * the queue and the speaking flag, and the engine state is worked out on demand from the
 * allocation bit, the pause bit and the queue's emptiness.
 */
package com.ibm.speech.vxml.mini;

import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.speech.AudioManager;
import javax.speech.Engine;
import javax.speech.EngineCentral;
import javax.speech.EngineCreate;
import javax.speech.EngineList;
import javax.speech.EngineListener;
import javax.speech.EngineModeDesc;
import javax.speech.EngineProperties;
import javax.speech.EngineStateError;
import javax.speech.VocabManager;
import javax.speech.synthesis.Speakable;
import javax.speech.synthesis.SpeakableEvent;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerEvent;
import javax.speech.synthesis.SynthesizerListener;
import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.SynthesizerProperties;
import javax.speech.synthesis.SynthesizerQueueItem;

/**
 * The mini browser's synthesizer, for a device that shows its prompts rather than speaking them:
 * each queued text is written, without its JSML markup, as a line to standard output. Texts
 * queued while paused are written on resume; the speakable and queue events follow each one in the
 * JSAPI order.
 */
public class MiniSynthesizer implements Synthesizer, EngineCentral, EngineCreate {

    private final PrintStream out = System.out;
    private final Vector queue = new Vector();
    private final Vector engineListeners = new Vector();
    private final Vector speakableListeners = new Vector();
    /**
     * The engine starts deallocated, so allocate must be called before any speak, or queue throws
     * EngineStateError.
     */
    private long allocateState = DEALLOCATED;
    private long audioState = RESUMED;
    private boolean speaking;
    private final SynthesizerModeDesc mode = new SynthesizerModeDesc("Mini", null, null, Boolean.FALSE, null);

    public EngineList createEngineList(EngineModeDesc require) {
	EngineList list = new EngineList();
	list.addElement(this);
	return list;
    }

    public Engine createEngine() {
	return this;
    }

    // speaking

    public void speak(String jsml, SpeakableListener l) {
	// A JSML string is its own source and text and is not plain, so its markup is stripped when
	// printed.
	queue(new SynthesizerQueueItem(jsml, jsml, false, l));
    }

    public void speak(Speakable s, SpeakableListener l) {
	queue(new SynthesizerQueueItem(s, s.getJSMLText(), false, l));
    }

    public void speak(URL url, SpeakableListener l) {
	// The URL is marked as plain text, so its string form is printed as is.
	queue(new SynthesizerQueueItem(url, url.toString(), true, l));
    }

    public void speakPlainText(String text, SpeakableListener l) {
	queue(new SynthesizerQueueItem(text, text, true, l));
    }

    private void queue(SynthesizerQueueItem item) {
	if (testEngineState(DEALLOCATED)) throw new EngineStateError("Engine deallocated");
	synchronized (queue) {
	    queue.addElement(item);
	}
	// The caller's own thread does the printing, and the call returns only once the queue drains
	// or the engine is paused.
	speakQueue();
    }

    /** Writes out the queue, unless paused. */
    private void speakQueue() {
	synchronized (queue) {
	    // The speaking flag lets only one thread run the loop; a speak from another thread or from
	    // a listener callback just appends and returns, and the running loop picks the item up.
	    if (speaking) return;
	    speaking = true;
	}
	try {
	    while (true) {
		SynthesizerQueueItem item;
		synchronized (queue) {
		    // Pause is checked before each item, so the head item stays queued until resume.
		    if (audioState == PAUSED || queue.isEmpty()) {
			speaking = false;
			return;
		    }
		    // The item is read but not removed, so enumerateQueue and QUEUE_NOT_EMPTY still show
		    // it while it is being printed.
		    item = (SynthesizerQueueItem) queue.elementAt(0);
		}
		speakable(item, SpeakableEvent.TOP_OF_QUEUE);
		speakable(item, SpeakableEvent.SPEAKABLE_STARTED);
		String text = item.getText();
		// Every tag is removed, so "<EMP>Hello</EMP> world" prints as "Hello world".
		out.println(item.isPlainText() ? text : text.replaceAll("<[^>]*>", "").trim());
		speakable(item, SpeakableEvent.SPEAKABLE_ENDED);
		long old;
		synchronized (queue) {
		    // The old state is taken before the removal, so the event shows the change, for
		    // example from QUEUE_NOT_EMPTY to QUEUE_EMPTY.
		    old = getEngineState();
		    queue.removeElement(item);
		}
		engine(queue.isEmpty() ? SynthesizerEvent.QUEUE_EMPTIED : SynthesizerEvent.QUEUE_UPDATED, old);
	    }
	} catch (RuntimeException e) {
	    // If a listener throws, speaking is reset so that a later speak or resume can start the
	    // loop again.
	    synchronized (queue) {
		speaking = false;
	    }
	    throw e;
	}
    }

    public Enumeration enumerateQueue() {
	// The clone lets the caller walk a snapshot while the queue changes.
	return ((Vector) queue.clone()).elements();
    }

    public void cancel() {
	synchronized (queue) {
	    if (!queue.isEmpty()) cancel(queue.elementAt(0));
	}
    }

    public void cancel(Object source) {
	synchronized (queue) {
	    for (int i = 0; i < queue.size(); i++) {
		SynthesizerQueueItem item = (SynthesizerQueueItem) queue.elementAt(i);
		// An item matches either itself or the source that was passed to speak, such as the
		// String, Speakable or URL.
		if (item == source || item.getSource() == source) {
		    queue.removeElementAt(i);
		    // Only SPEAKABLE_CANCELLED is fired, inside the lock; no queue event follows a cancel.
		    speakable(item, SpeakableEvent.SPEAKABLE_CANCELLED);
		    return;
		}
	    }
	}
	throw new IllegalArgumentException("item not found");
    }

    public void cancelAll() {
	synchronized (queue) {
	    while (!queue.isEmpty()) cancel(queue.elementAt(0));
	}
    }

    public String phoneme(String text) {
	return null;
    }

    // engine states

    public void allocate() {
	long old = getEngineState();
	allocateState = ALLOCATED;
	engine(SynthesizerEvent.ENGINE_ALLOCATED, old);
    }

    public void deallocate() {
	// Items are cancelled first, so each listener gets its cancelled event before the engine
	// becomes deallocated.
	cancelAll();
	long old = getEngineState();
	allocateState = DEALLOCATED;
	engine(SynthesizerEvent.ENGINE_DEALLOCATED, old);
    }

    public void pause() {
	long old = getEngineState();
	audioState = PAUSED;
	// The event fires only when the state really changed, so a second pause fires nothing.
	if (old != getEngineState()) engine(SynthesizerEvent.ENGINE_PAUSED, old);
    }

    public void resume() {
	long old = getEngineState();
	audioState = RESUMED;
	if (old != getEngineState()) engine(SynthesizerEvent.ENGINE_RESUMED, old);
	// Texts queued during the pause are printed here, and this runs even when the engine was
	// already resumed.
	speakQueue();
    }

    public long getEngineState() {
	// For example, after allocate with nothing queued the state is ALLOCATED | RESUMED |
	// QUEUE_EMPTY.
	return allocateState | audioState | (queue.isEmpty() ? QUEUE_EMPTY : QUEUE_NOT_EMPTY);
    }

    public boolean testEngineState(long state) {
	// Every bit of state must be set, so ALLOCATED | PAUSED holds only when both hold.
	return (getEngineState() & state) == state;
    }

    /**
     * The state is polled every 10 ms.
     */
    public void waitEngineState(long state) throws InterruptedException {
	while (!testEngineState(state)) Thread.sleep(10);
    }

    public EngineModeDesc getEngineModeDesc() {
	return mode;
    }

    public AudioManager getAudioManager() {
	return null;
    }

    public VocabManager getVocabManager() {
	return null;
    }

    public EngineProperties getEngineProperties() {
	return null;
    }

    public SynthesizerProperties getSynthesizerProperties() {
	return null;
    }

    // events

    public void addEngineListener(EngineListener l) {
	engineListeners.addElement(l);
    }

    public void removeEngineListener(EngineListener l) {
	engineListeners.removeElement(l);
    }

    public void addSpeakableListener(SpeakableListener l) {
	speakableListeners.addElement(l);
    }

    public void removeSpeakableListener(SpeakableListener l) {
	speakableListeners.removeElement(l);
    }

    private void engine(int id, long old) {
	// The top-of-queue-changed flag is set only for the two queue events.
	SynthesizerEvent e = new SynthesizerEvent(this, id, id == SynthesizerEvent.QUEUE_EMPTIED
	    || id == SynthesizerEvent.QUEUE_UPDATED, old, getEngineState());
	// Listeners are walked on a clone, so one may add or remove listeners while being called.
	for (Enumeration en = ((Vector) engineListeners.clone()).elements(); en.hasMoreElements(); ) {
	    EngineListener l = (EngineListener) en.nextElement();
	    if (id == SynthesizerEvent.ENGINE_ALLOCATED) l.engineAllocated(e);
	    else if (id == SynthesizerEvent.ENGINE_DEALLOCATED) l.engineDeallocated(e);
	    else if (id == SynthesizerEvent.ENGINE_PAUSED) l.enginePaused(e);
	    else if (id == SynthesizerEvent.ENGINE_RESUMED) l.engineResumed(e);
	    else if (l instanceof SynthesizerListener) {
		if (id == SynthesizerEvent.QUEUE_EMPTIED) ((SynthesizerListener) l).queueEmptied(e);
		else ((SynthesizerListener) l).queueUpdated(e);
	    }
	}
    }

    private void speakable(SynthesizerQueueItem item, int id) {
	SpeakableEvent e = new SpeakableEvent(item.getSource(), id);
	Vector all = (Vector) speakableListeners.clone();
	// The item's own listener is called first, before the registered ones.
	if (item.getSpeakableListener() != null) all.insertElementAt(item.getSpeakableListener(), 0);
	for (Enumeration en = all.elements(); en.hasMoreElements(); ) {
	    SpeakableListener l = (SpeakableListener) en.nextElement();
	    if (id == SpeakableEvent.TOP_OF_QUEUE) l.topOfQueue(e);
	    else if (id == SpeakableEvent.SPEAKABLE_STARTED) l.speakableStarted(e);
	    else if (id == SpeakableEvent.SPEAKABLE_ENDED) l.speakableEnded(e);
	    else if (id == SpeakableEvent.SPEAKABLE_CANCELLED) l.speakableCancelled(e);
	}
    }
}
