/*
 * Implements a speech synthesizer that is exported as a remote object and passes queued work to a
 * Synth engine one item at a time. Each item is JSML or plain text converted to native text, an
 * audio line, or a PCM input stream. Public calls mostly set request flags on the shared Queue
 * under its lock and then call synth.requestServiceQueue. serviceQueue then handles those requests
 * in a fixed order, starts the top item and completes deallocation. The Queue is also the monitor
 * for allocateState and audioState, and callers block on it with wait until notifyAll reports a
 * state change. Allocation starts a SynthThread that sets up the engine and then passes this
 * object to synth.events as its callback target.
 */
package com.ibm.speech.synthesis;

import com.ibm.speech.util.FMT;
import com.ibm.speech.util.IBMEngineErrorEvent;
import com.ibm.speech.util.SDL;
import com.ibm.speech.util.TDL;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.speech.AudioListener;
import javax.speech.AudioManager;
import javax.speech.Engine;
import javax.speech.EngineErrorEvent;
import javax.speech.EngineEvent;
import javax.speech.EngineListener;
import javax.speech.EngineModeDesc;
import javax.speech.EngineProperties;
import javax.speech.EngineStateError;
import javax.speech.VocabManager;
import javax.speech.synthesis.JSMLException;
import javax.speech.synthesis.Speakable;
import javax.speech.synthesis.SpeakableEvent;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerEvent;
import javax.speech.synthesis.SynthesizerListener;
import javax.speech.synthesis.SynthesizerProperties;
import javax.speech.synthesis.SynthesizerQueueItem;

/**
 * Acts as its own AudioManager: getAudioManager returns this object.
 */
public class IBMSynthesizer extends UnicastRemoteObject implements IBMSynthesizerExt, Callbacks, AudioManager {
    /**
     * Carries one payload, which is native text, a TDL line or an input stream. serviceQueue
     * checks them in that order and sends the first that is non-null.
     */
    class IBMSynthesizerQueueItem extends SynthesizerQueueItem {

        /**
         * For text items, nativeText is what synth.speak receives and what wordPosition scans for
         * word boundaries.
         */
        IBMSynthesizerQueueItem(Object source, String text, boolean plainText, SpeakableListener listener,
                                String nativeText) {
            super(source, text, plainText, listener);
            nat = nativeText;
            tdl = tdl;
        }

        /**
         * The line itself is the source, text is null and plainText is true.
         */
        IBMSynthesizerQueueItem(TDL line, SpeakableListener listener) {
            super(line, null, true, listener);
            tdl = line;
        }

        /**
         * The stream is its own source, so cancel(Object) matches on the stream reference.
         */
        IBMSynthesizerQueueItem(InputStream stream, SpeakableListener listener) {
            this(stream, stream, listener);
        }

        /**
         * Lets an IBMSpeakable stay the source while its stream supplies the audio.
         */
        IBMSynthesizerQueueItem(Object source, InputStream stream, SpeakableListener listener) {
            super(source, null, true, listener);
            is = stream;
        }

        String nat;
        TDL tdl;
        InputStream is;
    }

    /**
     * Index 0 is the top item, the one that is playing or next to play. The flags are requests
     * that serviceQueue consumes, and every field is read and written under this object's lock.
     */
    static class Queue extends Vector {

        Queue(IBMSynthesizer synthesizer) {
            this.synthesizer = synthesizer;
            speaking = false;
            resetting = false;
            pausing = false;
            resuming = false;
            phonemeRequest = null;
            phonemeAnswer = null;
            workaround = false;
        }

        /**
         * Set when serviceQueue starts the top item and cleared by doneWithTopOfQueue. While it is
         * true, serviceQueue starts nothing new.
         */
        boolean speaking;
        /**
         * Set by cancel and cancelAll and cleared by the next service pass. queue(item) waits
         * while it is set.
         */
        boolean resetting;
        /**
         * pause clears resuming and resume clears pausing, so at most one of the two is pending.
         */
        boolean pausing;
        boolean resuming;
        /**
         * phoneme posts text here and waits until serviceQueue fills phonemeAnswer and sets the
         * request back to null.
         */
        String phonemeRequest;
        String phonemeAnswer;
        /**
         * Set by phoneme. On the next start, serviceQueue clears it instead of marking the queue
         * as speaking.
         */
        boolean workaround;
        private final IBMSynthesizer synthesizer;
    }

    /**
     * Sets up the engine off the caller's thread and then stays in synth.events, which receives
     * this synthesizer as its callback target.
     */
    static class SynthThread extends Thread {

        public void run() {
            try {
                // Order of setup: coInit, allocate, select the voice by the converter's current
                // voice guid, then record that voice's parms as resetParms.
                synthesizer.synth.coInit();
                synthesizer.synth.allocate();
                synthesizer.synth.select(synthesizer.converter.apiParms.voice.guid);
                synthesizer.converter.resetParms = synthesizer.converter.apiParms.voice.parms;
                // allocateState becomes ALLOCATED (the value allocate() and waitForAllocated() wait
                // for) under the queue lock, so notifyAll wakes those waiters. events() is called
                // only after they are released.
                synchronized (synthesizer.queue) {
                    long oldState = synthesizer.getEngineState();
                    synthesizer.allocateState = Engine.ALLOCATED;
                    synthesizer.deliverEngineEvent(EngineEvent.ENGINE_ALLOCATED, oldState);
                    synthesizer.queue.notifyAll();
                }
                synthesizer.synth.events(synthesizer);
            } catch (RemoteException e) {
                e.printStackTrace();
                synchronized (synthesizer.queue) {
                    if (synthesizer.allocateState == Engine.ALLOCATING_RESOURCES) {
                        long oldState = synthesizer.getEngineState();
                        synthesizer.allocateState = Engine.DEALLOCATED;
                        synthesizer.deliverEngineEvent(EngineEvent.ENGINE_DEALLOCATED, oldState);
                        synthesizer.queue.notifyAll();
                    }
                }
                return;
            } finally {
                IBMSynthesizer.dbg("finally in SynthThread");
                IBMSynthesizer.dbg("isAlive(): " + isAlive());
            }
        }

        /**
         * Only logs, including whether the thread is still running.
         */
        public void finalize() {
            IBMSynthesizer.dbg("SynthThread.finalize()");
            IBMSynthesizer.dbg("isAlive(): " + isAlive());
        }

        SynthThread(IBMSynthesizer synthesizer) {
            super("SynthThread");
            this.synthesizer = synthesizer;
        }

        private final IBMSynthesizer synthesizer;
    }

    /**
     * Starts deallocated and resumed; mark numbers start at 1.
     */
    IBMSynthesizer(IBMSynthesizerModeDesc modeDesc)
            throws IOException, NotBoundException, MalformedURLException {
        queue = new Queue(this);
        allocateState = Engine.DEALLOCATED;
        audioState = Engine.RESUMED;
        // Lock for stopSending and for the timed waits in sendTDL and sendIS. It is separate from
        // the queue lock, so a send can be stopped while the queue lock is held.
        sendTimer = new Object();
        marks = new Hashtable();
        markNumber = 1;
        speakableListeners = new Vector();
        engineListeners = new Vector();
        dbg("IBMSynthesizer()");
        mode = modeDesc;
        // The converter also serves as the engine and synthesizer properties object and turns JSML
        // into native text.
        converter = new Converter(this, modeDesc.initialVoice);
    }

    public void finalize() {
        dbg("IBMSynthesizer.finalize()");
    }

    public void allocate() {
        dbg("IBMSynthesizer.allocate");
        // Only a deallocated engine starts allocation. A caller arriving while allocation is
        // in progress skips the block and just waits for ALLOCATED below.
        if (testEngineState(Engine.DEALLOCATING_RESOURCES))
            throw new EngineStateError("allocate called while deallocating");
        synchronized (queue) {
            if (testEngineState(Engine.DEALLOCATED)) {
                long oldState = getEngineState();
                allocateState = Engine.ALLOCATING_RESOURCES;
                deliverEngineEvent(EngineEvent.ENGINE_ALLOCATING_RESOURCES, oldState);
                queue.notifyAll();
                try {
                    // A "sapi" engine switches the converter to SAPI mode before any text is
                    // converted.
                    synth = SynthImpl.make();
                    dbg("synth type is " + synth.synthType());
                    if (synth.synthType().equals("sapi"))
                        converter.useSAPI = true;
                    dbg("sdl " + sdl);
                    // The engine's audio rate comes from the SDL format and from the push stream.
                    // If both are set, the stream's rate is applied last.
                    if (sdl != null) {
                        dbg("sdl.getFormat() " + sdl.getFormat());
                        synth.setAudio((int) sdl.getFormat().getRate());
                    }
                    if (stream != null)
                        synth.setAudio(stream.getRate());
                    synthThread = new SynthThread(this);
                    synthThread.start();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    oldState = getEngineState();
                    allocateState = Engine.DEALLOCATED;
                    deliverEngineEvent(EngineEvent.ENGINE_DEALLOCATED, oldState);
                    queue.notifyAll();
                    throw new RuntimeException(exception.getMessage());
                }
            }
            // wait() releases the queue lock, so SynthThread can take it to publish ALLOCATED. On
            // interrupt the stack trace is printed and the method returns without throwing.
            try {
                for (; !testEngineState(Engine.ALLOCATED) && !testEngineState(Engine.DEALLOCATED); queue.wait()) ;
                if (testEngineState(Engine.DEALLOCATED))
                    throw new EngineStateError("allocation failed");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return;
    }

    public EngineModeDesc getEngineModeDesc() {
        return mode;
    }

    /**
     * Blocks until the engine is allocated. The clone is taken under the lock, so later queue
     * changes do not alter the returned enumeration, which includes the top item.
     */
    public Enumeration enumerateQueue() {
        waitForAllocated();
        Enumeration snapshot;
        synchronized (queue) {
            snapshot = ((Vector) queue.clone()).elements();
        }
        return snapshot;
    }

    /**
     * The queue must not be empty here. The state is captured before removal so the event carries
     * the pre-removal state. Sends queueEmptied when this was the last item, otherwise
     * queueUpdated. Then asks for another pass to start the next item.
     */
    private void doneWithTopOfQueue() throws RemoteException {
        synchronized (queue) {
            long oldState = getEngineState();
            queue.speaking = false;
            queue.removeElementAt(0);
            if (queue.size() == 0)
                deliverEngineEvent(SynthesizerEvent.QUEUE_EMPTIED, oldState, true);
            else
                deliverEngineEvent(SynthesizerEvent.QUEUE_UPDATED, oldState, true);
            synth.requestServiceQueue();
            queue.notifyAll();
        }
    }

    /**
     * One pass runs entirely under the queue lock. A reset runs first, then one of phoneme, pause
     * or resume (phoneme takes priority), then a start of the top item if allowed, and finally the
     * end of deallocation. oldState is captured once, so every engine event in the pass carries
     * the state from its beginning.
     */
    public void serviceQueue() {
        try {
            synchronized (queue) {
                long oldState = getEngineState();
                // A reset stops the engine's audio, then sends a cancelled event for the top item
                // and removes it. doneWithTopOfQueue also asks for another pass.
                if (queue.resetting) {
                    synth.audioReset();
                    queue.resetting = false;
                    if (queue.size() > 0) {
                        deliverSpeakableEvent(0, SpeakableEvent.SPEAKABLE_CANCELLED);
                        doneWithTopOfQueue();
                    }
                    queue.notifyAll();
                }
                // Wakes the phoneme caller waiting for the answer. Pause and resume requests wait
                // for a later pass.
                if (queue.phonemeRequest != null) {
                    queue.phonemeAnswer = synth.phoneme(queue.phonemeRequest);
                    queue.phonemeRequest = null;
                    queue.notifyAll();
                } else if (queue.pausing) {
                    synth.audioPause();
                    queue.pausing = false;
                    audioState = Engine.PAUSED;
                    deliverEngineEvent(EngineEvent.ENGINE_PAUSED, oldState);
                    deliverSpeakableEvent(0, SpeakableEvent.SPEAKABLE_PAUSED);
                    queue.notifyAll();
                } else if (queue.resuming) {
                    synth.audioResume();
                    queue.resuming = false;
                    audioState = Engine.RESUMED;
                    deliverEngineEvent(EngineEvent.ENGINE_RESUMED, oldState);
                    deliverSpeakableEvent(0, SpeakableEvent.SPEAKABLE_RESUMED);
                    queue.notifyAll();
                }
                // Nothing starts while paused, while the queue is empty, or while the top
                // item is already speaking.
                if (audioState == Engine.PAUSED || queue.size() <= 0 || queue.speaking) {
                    queue.notifyAll();
                } else {
                    // TOP_OF_QUEUE goes out before the payload is sent. lastPosition is reset so
                    // that wordPosition searches the new item's text from its beginning.
                    IBMSynthesizerQueueItem item = (IBMSynthesizerQueueItem)
                            queue.elementAt(0);
                    if (!queue.workaround)
                        queue.speaking = true;
                    else
                        queue.workaround = false;
                    lastPosition = 0;
                    deliverSpeakableEvent(0, SpeakableEvent.TOP_OF_QUEUE);
                    try {
                        // sendTDL and sendIS return only after writing all data and waiting out
                        // the playback time, and the queue lock is held throughout. They end early
                        // only through stopSending, which takes a different lock.
                        if (item.nat != null)
                            synth.speak(item.nat);
                        else if (item.tdl != null) {
                            sendTDL(item);
                        } else if (item.is != null)
                            sendIS(item);
                    } catch (Exception exception) {
                        dbg("speak threw exception");
                        error(exception);
                        doneWithTopOfQueue();
                    }
                    queue.notifyAll();
                }
                // Finishes what deallocate started: cancelAll has already asked for a reset pass,
                // and this releases the engine and wakes the thread waiting in deallocate for
                // DEALLOCATED.
                if (allocateState == Engine.DEALLOCATING_RESOURCES) {
                    synth.deallocate();
                    synth = null;
                    allocateState = Engine.DEALLOCATED;
                    deliverEngineEvent(EngineEvent.ENGINE_DEALLOCATED, oldState);
                    queue.notifyAll();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any earlier request must clear first. The method then posts the text, requests a pass and
     * waits for the answer, and each wait releases the lock so serviceQueue can run. The native
     * answer is converted to IPA. Any exception is printed and the result is null.
     */
    public String phoneme(String text) {
        waitForAllocated();
        String ipa = null;
        try {
            synchronized (queue) {
                for (; queue.phonemeRequest != null; queue.wait()) ;
                queue.phonemeAnswer = null;
                queue.phonemeRequest = text;
                synth.requestServiceQueue();
                for (; queue.phonemeAnswer == null; queue.wait()) ;
                ipa = converter.nat2ipa(queue.phonemeAnswer);
                queue.workaround = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return ipa;
    }

    /**
     * Only a request: the PAUSED state and its events appear when serviceQueue handles it. A
     * pending resume is dropped even if the engine is already paused.
     */
    public void pause() {
        try {
            synchronized (queue) {
                queue.resuming = false;
                if (!testEngineState(Engine.PAUSED)) {
                    queue.pausing = true;
                    synth.requestServiceQueue();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of pause: the state changes to RESUMED only in serviceQueue, and a pending pause is
     * always dropped.
     */
    public void resume() {
        try {
            synchronized (queue) {
                queue.pausing = false;
                if (!testEngineState(Engine.RESUMED)) {
                    queue.resuming = true;
                    synth.requestServiceQueue();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * stopSending runs first and outside the queue lock. It ends a sendTDL or sendIS that holds
     * the lock inside serviceQueue, and only then can this thread take the lock. Only the top item
     * is cancelled.
     */
    public void cancel() {
        stopSending();
        waitForAllocated();
        try {
            synchronized (queue) {
                queue.resetting = true;
                synth.requestServiceQueue();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by reference, not equals, and acts only on the first match. When nothing matches it
     * throws IllegalArgumentException.
     */
    public void cancel(Object source) {
        waitForAllocated();
        synchronized (queue) {
            for (int j = 0; j < queue.size(); j++) {
                IBMSynthesizerQueueItem item = (IBMSynthesizerQueueItem)
                        queue.elementAt(j);
                if (item.getSource() == source) {
                    // The top item may be speaking, so it goes through the reset path. Others are
                    // removed directly after a cancelled event.
                    if (j == 0)
                        cancel();
                    else {
                        deliverSpeakableEvent(item, SpeakableEvent.SPEAKABLE_CANCELLED);
                        queue.removeElementAt(j);
                    }
                    return;
                }
            }
            throw new IllegalArgumentException("item not found");
        }
    }

    private void cancelAll(boolean requireAllocated) {
        stopSending();
        // deallocate passes false because waitForAllocated would throw once the state is
        // DEALLOCATING_RESOURCES.
        if (requireAllocated)
            waitForAllocated();
        try {
            synchronized (queue) {
                getEngineState();
                // Pending marks are dropped, since the items whose text held them are being
                // cancelled.
                marks.clear();
                if (queue.size() > 1) {
                    // Cancels from the back down to index 1. Example: size 4 sends cancelled for
                    // items 3, 2, 1, then truncates to 1. The top item is left for the reset pass.
                    for (int i = queue.size() - 1; i >= 1; i--)
                        deliverSpeakableEvent(i, SpeakableEvent.SPEAKABLE_CANCELLED);

                    queue.setSize(1);
                }
                queue.resetting = true;
                synth.requestServiceQueue();
                queue.notifyAll();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cancelAll() {
        cancelAll(true);
    }

    /**
     * Throws while allocation is in progress. An engine that is already deallocated passes
     * straight through the wait. An interrupt while waiting becomes a RuntimeException.
     */
    public void deallocate() {
        dbg("IBMSynthesizer.deallocate");
        if (testEngineState(Engine.ALLOCATING_RESOURCES))
            throw new EngineStateError("deallocate called while allocating");
        synchronized (queue) {
            if (testEngineState(Engine.ALLOCATED)) {
                long oldState = getEngineState();
                allocateState = Engine.DEALLOCATING_RESOURCES;
                deliverEngineEvent(EngineEvent.ENGINE_DEALLOCATING_RESOURCES, oldState);
                queue.notifyAll();
                // Runs while still holding the queue lock. The actual synth.deallocate happens
                // later in serviceQueue, and waitEngineState(DEALLOCATED) blocks until then.
                cancelAll(false);
            }
            try {
                waitEngineState(Engine.DEALLOCATED);
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }
        return;
    }

    /**
     * One converter object serves as both the engine and the synthesizer properties.
     */
    public EngineProperties getEngineProperties() {
        return converter;
    }

    public SynthesizerProperties getSynthesizerProperties() {
        return converter;
    }

    /**
     * The Speakable is the source and getJSMLText supplies the text. A conversion error becomes a
     * checked JSMLException.
     */
    public void speak(Speakable speakable, SpeakableListener listener) throws JSMLException {
        waitForAllocated();
        try {
            speak(speakable, speakable.getJSMLText(), false, listener);
        } catch (JSML.IBMJSMLException e) {
            throw new JSMLException(e.getMessage());
        }
    }

    /**
     * The string is both source and text, so cancel(Object) needs that same string reference.
     */
    public void speak(String jsmlText, SpeakableListener listener) throws JSMLException {
        waitForAllocated();
        try {
            speak(jsmlText, jsmlText, false, listener);
        } catch (JSML.IBMJSMLException e) {
            throw new JSMLException(e.getMessage());
        }
    }

    /** A String is spoken as JSML, an InputStream of 16-bit PCM is sent as it is. */
    public void speak(IBMSpeakable speakable, SpeakableListener listener) throws JSMLException {
        waitForAllocated();
        Object content = speakable.getObject();
        if (content instanceof InputStream)
            queue(new IBMSynthesizerQueueItem(speakable, (InputStream) content, listener));
        else
            try {
                // Any content that is not a stream is cast to String and treated as JSML, not
                // plain text.
                speak(speakable, (String) content, false, listener);
            } catch (JSML.IBMJSMLException e) {
                throw new JSMLException(e.getMessage());
            }
    }

    /**
     * Marked as plain text, so no JSMLException is declared.
     */
    public void speakPlainText(String text, SpeakableListener listener) {
        waitForAllocated();
        speak(text, text, true, listener);
    }

    /**
     * The opened stream is the source and the text is null. The stream is closed in finally, after
     * the item has been queued or after conversion has failed.
     */
    public void speak(URL url, SpeakableListener listener) throws IOException, JSMLException {
        waitForAllocated();
        InputStream in = null;
        try {
            in = url.openStream();
            speak(in, null, false, listener);
        } catch (JSML.IBMJSMLException e) {
            throw new JSMLException(e.getMessage());
        } finally {
            if (in != null)
                in.close();
        }
    }

    /**
     * Waits out any pending reset, since a reset pass cancels whatever sits at index 0, including
     * an item just added to an empty queue. An interrupt or remote failure is printed and the
     * method returns.
     */
    private void queue(IBMSynthesizerQueueItem item) {
        try {
            synchronized (queue) {
                long oldState = getEngineState();
                for (; queue.resetting; queue.wait())
                    dbg("waiting for reset");

                dbg("queueing " + item);
                queue.addElement(item);
                deliverEngineEvent(SynthesizerEvent.QUEUE_UPDATED, oldState, true);
                synth.requestServiceQueue();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Conversion runs before the queue lock is taken, so a slow conversion does not block other
     * queue operations.
     */
    private void speak(Object source, String text, boolean plainText, SpeakableListener listener) {
        dbg("speak(" + text + ")");
        String nativeText = converter.jsml2nat(source, text, plainText);
        queue(new IBMSynthesizerQueueItem(source, text, plainText, listener, nativeText));
    }

    /**
     * Needs sdl set by useSDL, because the line is opened with that SDL's format.
     */
    public void queue(TDL tdl, SpeakableListener listener) throws Exception {
        tdl.open(sdl.getFormat());
        queue(new IBMSynthesizerQueueItem(tdl, listener));
    }

    /**
     * The stream is its own source. Unlike the speak methods, this does not wait for allocation.
     */
    public void queue(InputStream in, SpeakableListener listener) throws Exception {
        queue(new IBMSynthesizerQueueItem(in, listener));
    }

    /**
     * Combines three separate bit groups: allocation state, audio state, and whether the queue is
     * empty.
     */
    public long getEngineState() {
        return allocateState | audioState | (queue.size() != 0 ? Synthesizer.QUEUE_NOT_EMPTY : Synthesizer.QUEUE_EMPTY);
    }

    /**
     * Base 16 with no prefix: 255 gives "ff".
     */
    String hex(long value) {
        return Long.toString(value, 16);
    }

    /**
     * True only if every bit of state is set. For example, testEngineState(4L) is true for 0x10204.
     */
    public boolean testEngineState(long state) {
        return (state & getEngineState()) == state;
    }

    /**
     * Works only because every state change is followed by notifyAll on the queue.
     */
    public void waitEngineState(long state) throws InterruptedException {
        synchronized (queue) {
            for (; !testEngineState(state); queue.wait()) ;
        }
    }

    /**
     * The checks before the lock fail fast. An interrupt is printed and the method returns
     * normally, even if the engine is not yet allocated.
     */
    private void waitForAllocated() throws EngineStateError {
        if (testEngineState(Engine.DEALLOCATED))
            throw new EngineStateError("Engine deallocated");
        if (testEngineState(Engine.DEALLOCATING_RESOURCES))
            throw new EngineStateError("Engine deallocating");
        try {
            synchronized (queue) {
                for (; !testEngineState(Engine.ALLOCATED) && !testEngineState(Engine.DEALLOCATED); queue.wait()) ;
                if (testEngineState(Engine.DEALLOCATED))
                    throw new EngineStateError("Engine deallocated");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public AudioManager getAudioManager() {
        return this;
    }

    /**
     * Audio listeners are neither stored nor notified.
     */
    public void addAudioListener(AudioListener listener) {
    }

    public void removeAudioListener(AudioListener listener) {
    }

    /**
     * A line without a format is opened at 22050 Hz and 16 bits. Its rate reaches the engine only
     * when allocate runs.
     */
    public void useSDL(SDL line) throws Exception {
        sdl = line;
        if (line.getFormat() == null)
            line.open(new FMT(22050F, 16));
    }

    /**
     * Each call replaces the current stream. Its rate is passed to the engine only at allocate.
     */
    public Object getPushBufferStream(Object format) {
        dbg("getPushBufferStream(" + format + ")");
        stream = new Stream(format);
        return stream;
    }

    /**
     * minNumOfBufferRead is not used.
     */
    public javax.media.protocol.PushBufferStream getPushBufferStream(javax.media.format.AudioFormat format,
                                                                    int minNumOfBufferRead) {
        return (Stream) getPushBufferStream(format);
    }

    /**
     * After release, audioData stops writing to a stream and stops notifying the monitor.
     */
    public void releasePushBufferStream() {
        stream = null;
    }

    /** Events are delivered on the engine's own threads. */
    public void useEventQueue(EventQueue eq) {
    }

    /**
     * The monitor is told each chunk's byte count before that chunk is written to the push stream.
     */
    public void setMonitor(IBMSynthesizerExt.Monitor newMonitor) {
        monitor = newMonitor;
    }

    /**
     * Each read asks for half the buffer, 480 bytes. The count read is written to the SDL and
     * added to written.
     */
    private void sendTDL(IBMSynthesizerQueueItem item) throws Exception {
        dbg("sendTDL(...)");
        item.tdl.open(sdl.getFormat());
        sdl.start();
        byte buffer[] = new byte[960];
        int written = 0;
        // Cleared at the start of every send, so a stopSending that came before this send does not
        // stop it.
        stopSending = false;
        long start = System.currentTimeMillis();
        int count;
        while (!stopSending && (count = item.tdl.read(buffer, 0, buffer.length / 2)) > 0) {
            sdl.write(buffer, 0, count);
            written += count;
        }
        synchronized (sendTimer) {
            if (!stopSending) {
                dbg("sendTDL waiting");
                // Waits out the playback time still pending, so the ended event is not sent
                // before the audio plays. Example: written = 22050 at 22050 Hz gives 1000 ms minus
                // the time already spent writing.
                long remainingMs = (long) (written * 1000 / sdl.getFormat().getRate()) - (System.currentTimeMillis() - start);
                if (remainingMs > 0L)
                    sendTimer.wait(remainingMs);
            }
        }
        // When stopped, buffered audio is flushed and the item stays at the top. The reset pass
        // then cancels and removes it.
        if (stopSending) {
            dbg("sendTDL flushing");
            sdl.flush();
        } else {
            dbg("sendTDL finishing");
            deliverSpeakableEvent(item, SpeakableEvent.SPEAKABLE_ENDED);
            doneWithTopOfQueue();
        }
        dbg("sendTDL returns");
        return;
    }

    /**
     * Chunks go through audioData, so they reach the SDL, the push stream and the monitor alike.
     */
    private void sendIS(IBMSynthesizerQueueItem item) throws Exception {
        dbg("sendIS(...)");
        byte buffer[] = new byte[960];
        int samples = 0;
        stopSending = false;
        long start = System.currentTimeMillis();
        int count;
        while (!stopSending && (count = item.is.read(buffer, 0, buffer.length)) > 0) {
            audioData(buffer, count);
            // A full 960-byte read adds 480.
            samples += count / bytesPerSample;
        }
        synchronized (sendTimer) {
            if (!stopSending) {
                dbg("sendIS waiting");
                // Example: 22050 samples at a stream rate of 22050 gives 1000 ms, minus the time
                // already spent sending.
                long remainingMs = (long) ((1000 * samples) / stream.getRate()) - (System.currentTimeMillis() - start);
                if (remainingMs > 0L)
                    sendTimer.wait(remainingMs);
            }
        }
        // When stopped, nothing is flushed. The reset pass cancels the item.
        if (stopSending) {
            dbg("sendIS NOT flushing");
        } else {
            dbg("sendIS finishing");
            deliverSpeakableEvent(item, SpeakableEvent.SPEAKABLE_ENDED);
            doneWithTopOfQueue();
        }
        dbg("sendIS returns");
        return;
    }

    /**
     * notify wakes a timed wait in sendTDL or sendIS early. The read loops check the flag between
     * chunks.
     */
    private void stopSending() {
        dbg("stopSending()");
        synchronized (sendTimer) {
            stopSending = true;
            sendTimer.notify();
        }
        dbg("stopSending returns");
    }

    public VocabManager getVocabManager() {
        return null;
    }

    /**
     * Always throws RuntimeException.
     */
    static void ni() {
        throw new RuntimeException("not implemented");
    }

    public void setSyncThread(Thread thread) {
    }

    /**
     * The first call stores the event under 1 and returns 1, leaving markNumber at 2. bookmark
     * later looks the event up by that number and removes it.
     */
    int addMark(SpeakableEvent event) {
        marks.put(new Integer(markNumber), event);
        return markNumber++;
    }

    /**
     * The stored event goes to the top item's listener and then to every registered listener.
     */
    public void bookmark(int mark) {
        try {
            Integer key = new Integer(mark);
            SpeakableEvent event = (SpeakableEvent) marks.get(key);
            marks.remove(key);
            deliverSpeakableEvent(event);
            // A stored end event also finishes the top item.
            if (event.getId() == SpeakableEvent.SPEAKABLE_ENDED)
                doneWithTopOfQueue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers a wordStarted SpeakableEvent for the word that begins at the given
     * position in the native text of the item at the top of the queue.
     *
     * @param position start position of the current word in the native text
     **/

    public void wordPosition(int position) {
        IBMSynthesizerQueueItem item = (IBMSynthesizerQueueItem)
                queue.elementAt(0);
        String nativeText = item.nat;
        int offset;
        // The word runs from position to the next space or backslash. Example: nat "hello world",
        // position = 6 gives "world".
        for (offset = position + 1; offset < nativeText.length() && " \\".indexOf(nativeText.charAt(offset)) < 0; offset++) ;
        String word = nativeText.substring(position, offset);
        offset = 0;
        int endOffset = 0;
        String text = item.getText();
        if (text != null) {
            // The search starts from lastPosition, so repeated words map to successive
            // occurrences. In "go go", the first "go" gives 0 to 2 and the next gives 3 to 5. With
            // null text, both offsets stay 0.
            offset = text.indexOf(word, lastPosition);
            endOffset = lastPosition = offset + word.length();
        }
        SpeakableEvent event = new SpeakableEvent(item.getSource(), SpeakableEvent.WORD_STARTED, word, offset,
                endOffset);
        deliverSpeakableEvent(item.getSpeakableListener(), event);
    }

    public void audioData(byte data[], int length) {
        // The SDL receives half the length, while the stream and monitor receive the full length.
        if (sdl != null)
            sdl.write(data, 0, length / 2);
        if (stream != null) {
            if (monitor != null)
                monitor.sending(length);
            stream.write(data, 0, length);
        }
    }

    /**
     * These affect only the SDL. The push stream is not touched.
     */
    public void audioStart() {
        if (sdl != null)
            sdl.start();
    }

    public void audioStop() {
        if (sdl != null)
            sdl.stop();
    }

    public void audioFlush() {
        if (sdl != null)
            sdl.flush();
    }

    public void error(Throwable throwable) {
        dbg("error(" + throwable + ")");
        // The listener count is read once before delivery.
        int count = engineListeners.size();
        if (count <= 0)
            return;
        IBMEngineErrorEvent event = new IBMEngineErrorEvent(this, EngineErrorEvent.ENGINE_ERROR, throwable, 0L, 0L);
        // Each listener's exception is printed and the loop goes on, so the remaining listeners
        // still get the error.
        for (int j = 0; j < count; j++) {
            EngineListener listener = (EngineListener) engineListeners.elementAt(j);
            try {
                listener.engineError(event);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    public void addSpeakableListener(SpeakableListener listener) {
        speakableListeners.addElement(listener);
    }

    public void removeSpeakableListener(SpeakableListener listener) {
        speakableListeners.removeElement(listener);
    }

    /**
     * An index beyond the end of the queue is ignored. The event carries the item's text at offset
     * 0.
     */
    private void deliverSpeakableEvent(int index, int id) {
        if (queue.size() <= index)
            return;
        IBMSynthesizerQueueItem item = (IBMSynthesizerQueueItem)
                queue.elementAt(index);
        deliverSpeakableEvent(item, id);
    }

    private void deliverSpeakableEvent(IBMSynthesizerQueueItem item, int id) {
        SpeakableEvent event = new SpeakableEvent(item.getSource(), id,
                item.getText(), 0);
        deliverSpeakableEvent(item.getSpeakableListener(), event);
    }

    private void deliverSpeakableEvent(SpeakableEvent event) {
        if (queue.size() <= 0)
            return;
        IBMSynthesizerQueueItem item = (IBMSynthesizerQueueItem)
                queue.elementAt(0);
        deliverSpeakableEvent(item.getSpeakableListener(), event);
    }

    /**
     * The item's own listener is called first, then each registered listener. A listener that is
     * both registered and attached to an item is called twice.
     */
    private void deliverSpeakableEvent(SpeakableListener listener, SpeakableEvent event) {
        deliverSpeakableEventOnce(listener, event);
        for (int i = 0; i < speakableListeners.size(); i++) {
            SpeakableListener registered = (SpeakableListener) speakableListeners.elementAt(i);
            deliverSpeakableEventOnce(registered, event);
        }

    }

    /**
     * Null listeners and ids outside this list are skipped. A listener's exception is not caught,
     * so it reaches the caller.
     */
    private void deliverSpeakableEventOnce(SpeakableListener listener, SpeakableEvent event) {
        if (listener == null)
            return;
        try {
            int id = event.getId();
            if (id == SpeakableEvent.SPEAKABLE_STARTED)
                listener.speakableStarted(event);
            else if (id == SpeakableEvent.SPEAKABLE_CANCELLED)
                listener.speakableCancelled(event);
            else if (id == SpeakableEvent.SPEAKABLE_ENDED)
                listener.speakableEnded(event);
            else if (id == SpeakableEvent.MARKER_REACHED)
                listener.markerReached(event);
            else if (id == SpeakableEvent.SPEAKABLE_PAUSED)
                listener.speakablePaused(event);
            else if (id == SpeakableEvent.SPEAKABLE_RESUMED)
                listener.speakableResumed(event);
            else if (id == SpeakableEvent.WORD_STARTED)
                listener.wordStarted(event);
            else if (id == SpeakableEvent.TOP_OF_QUEUE)
                listener.topOfQueue(event);
        } finally {
        }
    }

    public void addEngineListener(EngineListener listener) {
        engineListeners.addElement(listener);
    }

    public void removeEngineListener(EngineListener listener) {
        engineListeners.removeElement(listener);
    }

    private void deliverEngineEvent(int id, long oldState) {
        deliverEngineEvent(id, oldState, false);
    }

    /**
     * Listeners are fetched by index up to the count read at entry.
     */
    private void deliverEngineEvent(int id, long oldState, boolean topOfQueueChanged) {
        int count = engineListeners.size();
        if (count <= 0)
            return;
        // Read after the caller changed the state; oldState is the state the caller captured before
        // its change.
        long newState = getEngineState();
        SynthesizerEvent event = new SynthesizerEvent(this, id, topOfQueueChanged, newState, oldState);
        for (int k = 0; k < count; k++) {
            EngineListener listener = (EngineListener) engineListeners.elementAt(k);
            try {
                try {
                    // QUEUE_EMPTIED and QUEUE_UPDATED go only to SynthesizerListener instances; other
                    // listeners fail the cast and are skipped.
                    if (id == EngineEvent.ENGINE_RESUMED)
                        listener.engineResumed(event);
                    else if (id == EngineEvent.ENGINE_PAUSED)
                        listener.enginePaused(event);
                    else if (id == EngineEvent.ENGINE_ALLOCATING_RESOURCES)
                        listener.engineAllocatingResources(event);
                    else if (id == EngineEvent.ENGINE_ALLOCATED)
                        listener.engineAllocated(event);
                    else if (id == EngineEvent.ENGINE_DEALLOCATING_RESOURCES)
                        listener.engineDeallocatingResources(event);
                    else if (id == EngineEvent.ENGINE_DEALLOCATED)
                        listener.engineDeallocated(event);
                    else if (id == SynthesizerEvent.QUEUE_EMPTIED)
                        ((SynthesizerListener) listener).queueEmptied(event);
                    else if (id == SynthesizerEvent.QUEUE_UPDATED)
                        ((SynthesizerListener) listener).queueUpdated(event);
                } catch (ClassCastException e) {
                }
            } finally {
            }
        }
    }

    /**
     * Output appears only when either debug system property is set, whatever its value.
     */
    static void dbg(String message) {
        if (dbgFlag)
            System.out.println(message);
    }

    static void dbgx(String message) {
        if (dbgFlag)
            System.out.print(message);
    }

    Synth synth;
    Converter converter;
    IBMSynthesizerModeDesc mode;
    /**
     * End offset of the last word matched in the top item's text. It is reset when each item
     * starts.
     */
    int lastPosition;
    Thread synthThread;
    SDL sdl;
    Queue queue;
    /**
     * Holds only allocation bits. getEngineState adds the audio and queue bits.
     */
    long allocateState;
    /**
     * PAUSED or RESUMED, changed only by serviceQueue.
     */
    long audioState;
    Stream stream;
    IBMSynthesizerExt.Monitor monitor;
    private boolean stopSending;
    private Object sendTimer;
    /**
     * Pending mark events keyed by the numbers that addMark returns.
     */
    Hashtable marks;
    int markNumber;
    Vector speakableListeners;
    Vector engineListeners;
    /**
     * 16-bit PCM: sendIS divides bytes by this to count samples.
     */
    static final int bytesPerSample = 2;
    static boolean dbgFlag;

    static {
        dbgFlag = false;
        // Either the package-wide or the synthesis-only property turns debug output on.
        dbgFlag = System.getProperty("com.ibm.speech.debug") != null
                || System.getProperty("com.ibm.speech.synthesis.debug") != null;
    }
}
