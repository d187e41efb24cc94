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
 * Every public entry point locks on queue. serviceQueue runs the flags set here, always with that
 * lock held, including while audio is sent out.
 */
public class IBMSynthesizer extends UnicastRemoteObject implements IBMSynthesizerExt, Callbacks, AudioManager {
    class IBMSynthesizerQueueItem extends SynthesizerQueueItem {

        IBMSynthesizerQueueItem(Object obj, String s, boolean flag, SpeakableListener speakablelistener,
                                String nat1) {
            super(obj, s, flag, speakablelistener);
            nat = nat1;
            tdl = tdl;
        }

        IBMSynthesizerQueueItem(TDL tdl1, SpeakableListener speakablelistener) {
            super(tdl1, null, true, speakablelistener);
            tdl = tdl1;
        }

        IBMSynthesizerQueueItem(InputStream stream, SpeakableListener speakablelistener) {
            this(stream, stream, speakablelistener);
        }

        IBMSynthesizerQueueItem(Object obj, InputStream stream, SpeakableListener speakablelistener) {
            super(obj, null, true, speakablelistener);
            is = stream;
        }

        String nat;
        TDL tdl;
        InputStream is;
    }

    /**
     * Holds the queued items and the request flags that serviceQueue acts on. Every read and write
     * of these fields happens while holding the queue monitor.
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

        boolean speaking;
        boolean resetting;
        boolean pausing;
        boolean resuming;
        String phonemeRequest;
        String phonemeAnswer;
        boolean workaround;
        private final IBMSynthesizer synthesizer;
    }

    static class SynthThread extends Thread {

        public void run() {
            try {
                synthesizer.synth.coInit();
                synthesizer.synth.allocate();
                synthesizer.synth.select(synthesizer.converter.apiParms.voice.guid);
                synthesizer.converter.resetParms = synthesizer.converter.apiParms.voice.parms;
                // allocateState becomes 4L (the value allocate() and waitForAllocated() wait for)
                // under the queue lock, so notifyAll wakes those waiters. events() is called only
                // after they are released.
                synchronized (synthesizer.queue) {
                    long l = synthesizer.getEngineState();
                    synthesizer.allocateState = 4L;
                    synthesizer.deliverEngineEvent(501, l);
                    synthesizer.queue.notifyAll();
                }
                synthesizer.synth.events(synthesizer);
            } catch (RemoteException remoteexception) {
                remoteexception.printStackTrace();
                synchronized (synthesizer.queue) {
                    if (synthesizer.allocateState == 2L) {
                        long l = synthesizer.getEngineState();
                        synthesizer.allocateState = 1L;
                        synthesizer.deliverEngineEvent(502, l);
                        synthesizer.queue.notifyAll();
                    }
                }
                return;
            } finally {
                IBMSynthesizer.dbg("finally in SynthThread");
                IBMSynthesizer.dbg("isAlive(): " + isAlive());
            }
        }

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
     * Starts deallocated (1L) and resumed (512L); mark numbers start at 1.
     */
    IBMSynthesizer(IBMSynthesizerModeDesc ibmsynthesizermodedesc)
            throws IOException, NotBoundException, MalformedURLException {
        queue = new Queue(this);
        allocateState = 1L;
        audioState = 512L;
        sendTimer = new Object();
        marks = new Hashtable();
        markNumber = 1;
        speakableListeners = new Vector();
        engineListeners = new Vector();
        dbg("IBMSynthesizer()");
        mode = ibmsynthesizermodedesc;
        converter = new Converter(this, ibmsynthesizermodedesc.initialVoice);
    }

    public void finalize() {
        dbg("IBMSynthesizer.finalize()");
    }

    public void allocate() {
        dbg("IBMSynthesizer.allocate");
        // Only a deallocated engine (1L) starts allocation. A caller arriving while allocation is
        // in progress skips the block and just waits for 4L below.
        if (testEngineState(8L))
            throw new EngineStateError("allocate called while deallocating");
        synchronized (queue) {
            if (testEngineState(1L)) {
                long l = getEngineState();
                allocateState = 2L;
                deliverEngineEvent(503, l);
                queue.notifyAll();
                try {
                    synth = SynthImpl.make();
                    dbg("synth type is " + synth.synthType());
                    if (synth.synthType().equals("sapi"))
                        converter.useSAPI = true;
                    dbg("sdl " + sdl);
                    if (sdl != null) {
                        dbg("sdl.getFormat() " + sdl.getFormat());
                        synth.setAudio((int) sdl.getFormat().getRate());
                    }
                    // When both are set, the stream's rate is applied after the SDL's. Each is
                    // read only here, so useSDL or getPushBufferStream must come before allocate
                    // to affect the rate.
                    if (stream != null)
                        synth.setAudio(stream.getRate());
                    synthThread = new SynthThread(this);
                    synthThread.start();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    l = getEngineState();
                    allocateState = 1L;
                    deliverEngineEvent(502, l);
                    queue.notifyAll();
                    throw new RuntimeException(exception.getMessage());
                }
            }
            // wait() releases the queue lock, so SynthThread can take it to publish 4L. On
            // interrupt the stack trace is printed and the method returns without throwing.
            try {
                for (; !testEngineState(4L) && !testEngineState(1L); queue.wait()) ;
                if (testEngineState(1L))
                    throw new EngineStateError("allocation failed");
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
        return;
    }

    public EngineModeDesc getEngineModeDesc() {
        return mode;
    }

    public Enumeration enumerateQueue() {
        waitForAllocated();
        Enumeration enumeration;
        // The clone is taken under the lock, so the enumeration is a snapshot and later queue
        // changes do not show through it.
        synchronized (queue) {
            enumeration = ((Vector) queue.clone()).elements();
        }
        return enumeration;
    }

    /**
     * The queue must not be empty here. The state is captured before removal so the event carries
     * the pre-removal state. Sends 700 (queueEmptied) when this was the last item, otherwise 701
     * (queueUpdated). Then asks for another pass to start the next item.
     */
    private void doneWithTopOfQueue() throws RemoteException {
        synchronized (queue) {
            long l = getEngineState();
            queue.speaking = false;
            queue.removeElementAt(0);
            if (queue.size() == 0)
                deliverEngineEvent(700, l, true);
            else
                deliverEngineEvent(701, l, true);
            synth.requestServiceQueue();
            queue.notifyAll();
        }
    }

    /**
     * Order matters. A reset is handled first, then at most one of phoneme, pause or resume
     * (phoneme wins), then the top item is started, and a pending deallocation runs last, after
     * any reset from cancelAll.
     */
    public void serviceQueue() {
        try {
            synchronized (queue) {
                long l = getEngineState();
                // A reset cancels and removes only the top item; cancelAll has already dropped the
                // rest.
                if (queue.resetting) {
                    synth.audioReset();
                    queue.resetting = false;
                    if (queue.size() > 0) {
                        deliverSpeakableEvent(0, 606);
                        doneWithTopOfQueue();
                    }
                    queue.notifyAll();
                }
                if (queue.phonemeRequest != null) {
                    queue.phonemeAnswer = synth.phoneme(queue.phonemeRequest);
                    queue.phonemeRequest = null;
                    queue.notifyAll();
                } else if (queue.pausing) {
                    synth.audioPause();
                    queue.pausing = false;
                    audioState = 256L;
                    deliverEngineEvent(505, l);
                    deliverSpeakableEvent(0, 604);
                    queue.notifyAll();
                } else if (queue.resuming) {
                    synth.audioResume();
                    queue.resuming = false;
                    audioState = 512L;
                    deliverEngineEvent(506, l);
                    deliverSpeakableEvent(0, 605);
                    queue.notifyAll();
                }
                // Nothing starts while paused (256L), while the queue is empty, or while the top
                // item is already speaking.
                if (audioState == 256L || queue.size() <= 0 || queue.speaking) {
                    queue.notifyAll();
                } else {
                    IBMSynthesizerQueueItem ibmsynthesizerqueueitem = (IBMSynthesizerQueueItem)
                            queue.elementAt(0);
                    // After a phoneme() call, workaround is set, so this start leaves speaking
                    // false and only clears the flag.
                    if (!queue.workaround)
                        queue.speaking = true;
                    else
                        queue.workaround = false;
                    // Word positions in wordPosition are searched from here, so each new top item
                    // starts at offset 0.
                    lastPosition = 0;
                    deliverSpeakableEvent(0, 601);
                    try {
                        if (ibmsynthesizerqueueitem.nat != null)
                            synth.speak(ibmsynthesizerqueueitem.nat);
                        else if (ibmsynthesizerqueueitem.tdl != null) {
                            sendTDL(ibmsynthesizerqueueitem);
                        } else if (ibmsynthesizerqueueitem.is != null)
                            sendIS(ibmsynthesizerqueueitem);
                    } catch (Exception exception) {
                        dbg("speak threw exception");
                        error(exception);
                        doneWithTopOfQueue();
                    }
                    queue.notifyAll();
                }
                if (allocateState == 8L) {
                    synth.deallocate();
                    synth = null;
                    allocateState = 1L;
                    deliverEngineEvent(502, l);
                    queue.notifyAll();
                }
            }
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

    public String phoneme(String s) {
        waitForAllocated();
        String s1 = null;
        try {
            synchronized (queue) {
                // Only one phoneme request is outstanding at a time. A second caller waits until
                // the first request has been taken. Exceptions are printed and null is returned.
                for (; queue.phonemeRequest != null; queue.wait()) ;
                queue.phonemeAnswer = null;
                queue.phonemeRequest = s;
                synth.requestServiceQueue();
                for (; queue.phonemeAnswer == null; queue.wait()) ;
                s1 = converter.nat2ipa(queue.phonemeAnswer);
                queue.workaround = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return s1;
    }

    public void pause() {
        try {
            synchronized (queue) {
                queue.resuming = false;
                // Pause and resume cancel each other's pending request. A request is raised only
                // if the engine is not already in the target audio state.
                if (!testEngineState(256L)) {
                    queue.pausing = true;
                    synth.requestServiceQueue();
                }
            }
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

    public void resume() {
        try {
            synchronized (queue) {
                queue.pausing = false;
                if (!testEngineState(512L)) {
                    queue.resuming = true;
                    synth.requestServiceQueue();
                }
            }
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

    public void cancel() {
        // stopSending is called before taking the queue lock. A running sendTDL/sendIS holds that
        // lock while it waits on sendTimer, and waking it is what lets the lock go.
        stopSending();
        waitForAllocated();
        try {
            synchronized (queue) {
                queue.resetting = true;
                synth.requestServiceQueue();
            }
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

    public void cancel(Object obj) {
        waitForAllocated();
        synchronized (queue) {
            for (int j = 0; j < queue.size(); j++) {
                IBMSynthesizerQueueItem ibmsynthesizerqueueitem = (IBMSynthesizerQueueItem)
                        queue.elementAt(j);
                // Items match by identity of their source, and only the first match is cancelled.
                // Throws IllegalArgumentException when nothing matches.
                if (ibmsynthesizerqueueitem.getSource() == obj) {
                    // The top item may be speaking, so it goes through the reset path. Others are
                    // removed directly after a cancelled (606) event.
                    if (j == 0)
                        cancel();
                    else {
                        deliverSpeakableEvent(ibmsynthesizerqueueitem, 606);
                        queue.removeElementAt(j);
                    }
                    return;
                }
            }
            throw new IllegalArgumentException("item not found");
        }
    }

    private void cancelAll(boolean flag) {
        stopSending();
        // deallocate passes false because waitForAllocated would throw once the state is 8L.
        if (flag)
            waitForAllocated();
        try {
            synchronized (queue) {
                getEngineState();
                marks.clear();
                if (queue.size() > 1) {
                    // Cancels from the back down to index 1. Example: size 4 sends 606 for items
                    // 3, 2, 1, then truncates to 1. The top item is left for the reset pass.
                    for (int i = queue.size() - 1; i >= 1; i--)
                        deliverSpeakableEvent(i, 606);

                    queue.setSize(1);
                }
                queue.resetting = true;
                synth.requestServiceQueue();
                queue.notifyAll();
            }
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

    public void cancelAll() {
        cancelAll(true);
    }

    public void deallocate() {
        dbg("IBMSynthesizer.deallocate");
        if (testEngineState(2L))
            throw new EngineStateError("deallocate called while allocating");
        synchronized (queue) {
            if (testEngineState(4L)) {
                long l = getEngineState();
                allocateState = 8L;
                deliverEngineEvent(504, l);
                queue.notifyAll();
                // Runs while still holding the queue lock. The actual synth.deallocate happens
                // later in serviceQueue, and waitEngineState(1L) blocks until then.
                cancelAll(false);
            }
            try {
                waitEngineState(1L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
                throw new RuntimeException(interruptedexception.getMessage());
            }
        }
        return;
    }

    public EngineProperties getEngineProperties() {
        return converter;
    }

    public SynthesizerProperties getSynthesizerProperties() {
        return converter;
    }

    public void speak(Speakable speakable, SpeakableListener speakablelistener) throws JSMLException {
        waitForAllocated();
        try {
            speak(speakable, speakable.getJSMLText(), false, speakablelistener);
        } catch (JSML.IBMJSMLException ibmjsmlexception) {
            throw new JSMLException(ibmjsmlexception.getMessage());
        }
    }

    public void speak(String s, SpeakableListener speakablelistener) throws JSMLException {
        waitForAllocated();
        try {
            speak(s, s, false, speakablelistener);
        } catch (JSML.IBMJSMLException ibmjsmlexception) {
            throw new JSMLException(ibmjsmlexception.getMessage());
        }
    }

    /** A String is spoken as JSML, an InputStream of 16-bit PCM is sent as it is. */
    public void speak(IBMSpeakable speakable, SpeakableListener speakablelistener) throws JSMLException {
        waitForAllocated();
        Object obj = speakable.getObject();
        if (obj instanceof InputStream)
            queue(new IBMSynthesizerQueueItem(speakable, (InputStream) obj, speakablelistener));
        else
            try {
                speak(speakable, (String) obj, false, speakablelistener);
            } catch (JSML.IBMJSMLException ibmjsmlexception) {
                throw new JSMLException(ibmjsmlexception.getMessage());
            }
    }

    public void speakPlainText(String s, SpeakableListener speakablelistener) {
        waitForAllocated();
        speak(s, s, true, speakablelistener);
    }

    public void speak(URL url, SpeakableListener speakablelistener) throws IOException, JSMLException {
        waitForAllocated();
        InputStream inputstream = null;
        try {
            inputstream = url.openStream();
            speak(inputstream, null, false, speakablelistener);
        } catch (JSML.IBMJSMLException ibmjsmlexception) {
            throw new JSMLException(ibmjsmlexception.getMessage());
        } finally {
            if (inputstream != null)
                inputstream.close();
        }
    }

    private void queue(IBMSynthesizerQueueItem ibmsynthesizerqueueitem) {
        try {
            synchronized (queue) {
                long l = getEngineState();
                // New items wait out a pending reset. Otherwise the reset could remove and cancel
                // the item just added, if it had become the top of the queue.
                for (; queue.resetting; queue.wait())
                    dbg("waiting for reset");

                dbg("queueing " + ibmsynthesizerqueueitem);
                queue.addElement(ibmsynthesizerqueueitem);
                deliverEngineEvent(701, l, true);
                synth.requestServiceQueue();
            }
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
    }

    private void speak(Object obj, String s, boolean flag, SpeakableListener speakablelistener) {
        dbg("speak(" + s + ")");
        String s1 = converter.jsml2nat(obj, s, flag);
        queue(new IBMSynthesizerQueueItem(obj, s, flag, speakablelistener, s1));
    }

    public void queue(TDL tdl, SpeakableListener speakablelistener) throws Exception {
        // Requires useSDL to have been called first, since sdl is dereferenced here.
        tdl.open(sdl.getFormat());
        queue(new IBMSynthesizerQueueItem(tdl, speakablelistener));
    }

    public void queue(InputStream inputstream, SpeakableListener speakablelistener) throws Exception {
        queue(new IBMSynthesizerQueueItem(inputstream, speakablelistener));
    }

    /**
     * Example: allocated, resumed and empty gives 4 | 512 | 0x10000 = 0x10204.
     */
    public long getEngineState() {
        return allocateState | audioState | (queue.size() != 0 ? 0x20000L : 0x10000L);
    }

    String hex(long l) {
        return Long.toString(l, 16);
    }

    /**
     * True only if every bit of l is set. For example, testEngineState(4L) is true for 0x10204.
     */
    public boolean testEngineState(long l) {
        return (l & getEngineState()) == l;
    }

    public void waitEngineState(long l) throws InterruptedException {
        synchronized (queue) {
            for (; !testEngineState(l); queue.wait()) ;
        }
    }

    /**
     * Throws if deallocated or deallocating. Otherwise it blocks while allocation is still in
     * progress.
     */
    private void waitForAllocated() throws EngineStateError {
        if (testEngineState(1L))
            throw new EngineStateError("Engine deallocated");
        if (testEngineState(8L))
            throw new EngineStateError("Engine deallocating");
        try {
            synchronized (queue) {
                for (; !testEngineState(4L) && !testEngineState(1L); queue.wait()) ;
                if (testEngineState(1L))
                    throw new EngineStateError("Engine deallocated");
            }
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
    }

    public AudioManager getAudioManager() {
        return this;
    }

    public void addAudioListener(AudioListener audiolistener) {
    }

    public void removeAudioListener(AudioListener audiolistener) {
    }

    public void useSDL(SDL sdl1) throws Exception {
        sdl = sdl1;
        // Without a format, the SDL is opened at 22050 Hz with 16 bits.
        if (sdl1.getFormat() == null)
            sdl1.open(new FMT(22050F, 16));
    }

    /**
     * Replaces any earlier stream. Its rate reaches the synth only at the next allocate.
     */
    public Object getPushBufferStream(Object obj) {
        dbg("getPushBufferStream(" + obj + ")");
        stream = new Stream(obj);
        return stream;
    }

    public javax.media.protocol.PushBufferStream getPushBufferStream(javax.media.format.AudioFormat format,
                                                                    int minNumOfBufferRead) {
        return (Stream) getPushBufferStream(format);
    }

    public void releasePushBufferStream() {
        stream = null;
    }

    /** Events are delivered on the engine's own threads. */
    public void useEventQueue(EventQueue eq) {
    }

    public void setMonitor(IBMSynthesizerExt.Monitor monitor1) {
        monitor = monitor1;
    }

    /**
     * Runs inside serviceQueue with the queue lock held. Only stopSending, which takes just
     * sendTimer, can end it early.
     */
    private void sendTDL(IBMSynthesizerQueueItem ibmsynthesizerqueueitem) throws Exception {
        dbg("sendTDL(...)");
        ibmsynthesizerqueueitem.tdl.open(sdl.getFormat());
        sdl.start();
        byte abyte0[] = new byte[960];
        int i = 0;
        stopSending = false;
        long l = System.currentTimeMillis();
        int j;
        // Each read asks for half the 960-byte buffer, which is 480.
        while (!stopSending && (j = ibmsynthesizerqueueitem.tdl.read(abyte0, 0, abyte0.length / 2)) > 0) {
            sdl.write(abyte0, 0, j);
            i += j;
        }
        synchronized (sendTimer) {
            if (!stopSending) {
                dbg("sendTDL waiting");
                // Waits out the playback time still pending, so the ended event (603) is not sent
                // before the audio plays. Example: i = 22050 at 22050 Hz gives 1000 ms minus the
                // time already spent writing.
                long l1 = (long) (i * 1000 / sdl.getFormat().getRate()) - (System.currentTimeMillis() - l);
                if (l1 > 0L)
                    sendTimer.wait(l1);
            }
        }
        // A stopped send leaves the item on the queue. The reset pass in serviceQueue cancels and
        // removes it.
        if (stopSending) {
            dbg("sendTDL flushing");
            sdl.flush();
        } else {
            dbg("sendTDL finishing");
            deliverSpeakableEvent(ibmsynthesizerqueueitem, 603);
            doneWithTopOfQueue();
        }
        dbg("sendTDL returns");
        return;
    }

    private void sendIS(IBMSynthesizerQueueItem ibmsynthesizerqueueitem) throws Exception {
        dbg("sendIS(...)");
        byte abyte0[] = new byte[960];
        int i = 0;
        stopSending = false;
        long l = System.currentTimeMillis();
        int j;
        while (!stopSending && (j = ibmsynthesizerqueueitem.is.read(abyte0, 0, abyte0.length)) > 0) {
            audioData(abyte0, j);
            // With 2 bytes per sample, i counts samples. A full 960-byte read adds 480.
            i += j / 2;
        }
        synchronized (sendTimer) {
            if (!stopSending) {
                dbg("sendIS waiting");
                // Example: 44100 bytes read is 22050 samples; at 22050 Hz that is 1000 ms, less
                // the time elapsed.
                long l1 = (long) ((1000 * i) / stream.getRate()) - (System.currentTimeMillis() - l);
                if (l1 > 0L)
                    sendTimer.wait(l1);
            }
        }
        if (stopSending) {
            dbg("sendIS NOT flushing");
        } else {
            dbg("sendIS finishing");
            deliverSpeakableEvent(ibmsynthesizerqueueitem, 603);
            doneWithTopOfQueue();
        }
        dbg("sendIS returns");
        return;
    }

    /**
     * Sets the flag and wakes a send waiting on sendTimer, so the wait ends before its full
     * playback time.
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

    static void ni() {
        throw new RuntimeException("not implemented");
    }

    public void setSyncThread(Thread thread) {
    }

    /**
     * Mark numbers start at 1 and grow by one each time. bookmark(n) looks the event up by this
     * number and removes it.
     */
    int addMark(SpeakableEvent speakableevent) {
        marks.put(new Integer(markNumber), speakableevent);
        return markNumber++;
    }

    public void bookmark(int i) {
        try {
            Integer integer = new Integer(i);
            SpeakableEvent speakableevent = (SpeakableEvent) marks.get(integer);
            marks.remove(integer);
            deliverSpeakableEvent(speakableevent);
            // A stored end event (603) also finishes the top item.
            if (speakableevent.getId() == 603)
                doneWithTopOfQueue();
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
    }

    /**
     * Delivers a wordStarted SpeakableEvent for the word that begins at the given
     * position in the native text of the item at the top of the queue.
     *
     * @param i start position of the current word in the native text
     **/

    public void wordPosition(int i) {
        IBMSynthesizerQueueItem ibmsynthesizerqueueitem = (IBMSynthesizerQueueItem)
                queue.elementAt(0);
        String s = ibmsynthesizerqueueitem.nat;
        int j;
        // The word runs from i to the next space or backslash. Example: nat "hello world", i = 6
        // gives "world".
        for (j = i + 1; j < s.length() && " \\".indexOf(s.charAt(j)) < 0; j++) ;
        String s1 = s.substring(i, j);
        j = 0;
        int k = 0;
        String s2 = ibmsynthesizerqueueitem.getText();
        if (s2 != null) {
            // Searching from lastPosition keeps repeated words in order. The end offset becomes
            // the start point for the next word.
            j = s2.indexOf(s1, lastPosition);
            k = lastPosition = j + s1.length();
        }
        SpeakableEvent speakableevent = new SpeakableEvent(ibmsynthesizerqueueitem.getSource(), 607, s1, j,
                k);
        deliverSpeakableEvent(ibmsynthesizerqueueitem.getSpeakableListener(), speakableevent);
    }

    public void audioData(byte abyte0[], int i) {
        if (sdl != null)
            sdl.write(abyte0, 0, i / 2);
        if (stream != null) {
            if (monitor != null)
                monitor.sending(i);
            stream.write(abyte0, 0, i);
        }
    }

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
        int i = engineListeners.size();
        if (i <= 0)
            return;
        IBMEngineErrorEvent ibmengineerrorevent = new IBMEngineErrorEvent(this, 550, throwable, 0L, 0L);
        // Each listener's exception is printed and the loop goes on, so the remaining listeners
        // still get the error (550).
        for (int j = 0; j < i; j++) {
            EngineListener enginelistener = (EngineListener) engineListeners.elementAt(j);
            try {
                enginelistener.engineError(ibmengineerrorevent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    public void addSpeakableListener(SpeakableListener speakablelistener) {
        speakableListeners.addElement(speakablelistener);
    }

    public void removeSpeakableListener(SpeakableListener speakablelistener) {
        speakableListeners.removeElement(speakablelistener);
    }

    private void deliverSpeakableEvent(int i, int j) {
        if (queue.size() <= i)
            return;
        IBMSynthesizerQueueItem ibmsynthesizerqueueitem = (IBMSynthesizerQueueItem)
                queue.elementAt(i);
        deliverSpeakableEvent(ibmsynthesizerqueueitem, j);
    }

    private void deliverSpeakableEvent(IBMSynthesizerQueueItem ibmsynthesizerqueueitem, int i) {
        SpeakableEvent speakableevent = new SpeakableEvent(ibmsynthesizerqueueitem.getSource(), i,
                ibmsynthesizerqueueitem.getText(), 0);
        deliverSpeakableEvent(ibmsynthesizerqueueitem.getSpeakableListener(), speakableevent);
    }

    private void deliverSpeakableEvent(SpeakableEvent speakableevent) {
        if (queue.size() <= 0)
            return;
        IBMSynthesizerQueueItem ibmsynthesizerqueueitem = (IBMSynthesizerQueueItem)
                queue.elementAt(0);
        deliverSpeakableEvent(ibmsynthesizerqueueitem.getSpeakableListener(), speakableevent);
    }

    /**
     * The item's own listener is called first, then every listener added through
     * addSpeakableListener. Null listeners are skipped.
     */
    private void deliverSpeakableEvent(SpeakableListener speakablelistener, SpeakableEvent speakableevent) {
        deliverSpeakableEventOnce(speakablelistener, speakableevent);
        for (int i = 0; i < speakableListeners.size(); i++) {
            SpeakableListener speakablelistener1 = (SpeakableListener) speakableListeners.elementAt(i);
            deliverSpeakableEventOnce(speakablelistener1, speakableevent);
        }

    }

    private void deliverSpeakableEventOnce(SpeakableListener speakablelistener, SpeakableEvent speakableevent) {
        if (speakablelistener == null)
            return;
        try {
            int i = speakableevent.getId();
            if (i == 602)
                speakablelistener.speakableStarted(speakableevent);
            else if (i == 606)
                speakablelistener.speakableCancelled(speakableevent);
            else if (i == 603)
                speakablelistener.speakableEnded(speakableevent);
            else if (i == 608)
                speakablelistener.markerReached(speakableevent);
            else if (i == 604)
                speakablelistener.speakablePaused(speakableevent);
            else if (i == 605)
                speakablelistener.speakableResumed(speakableevent);
            else if (i == 607)
                speakablelistener.wordStarted(speakableevent);
            else if (i == 601)
                speakablelistener.topOfQueue(speakableevent);
        } finally {
        }
    }

    public void addEngineListener(EngineListener enginelistener) {
        engineListeners.addElement(enginelistener);
    }

    public void removeEngineListener(EngineListener enginelistener) {
        engineListeners.removeElement(enginelistener);
    }

    private void deliverEngineEvent(int i, long l) {
        deliverEngineEvent(i, l, false);
    }

    /**
     * Does nothing without engine listeners. The listener count is read once, before the loop.
     */
    private void deliverEngineEvent(int i, long l, boolean flag) {
        int j = engineListeners.size();
        if (j <= 0)
            return;
        // Read after the caller changed the state; l is the state the caller captured before its
        // change.
        long l1 = getEngineState();
        SynthesizerEvent synthesizerevent = new SynthesizerEvent(this, i, flag, l1, l);
        for (int k = 0; k < j; k++) {
            EngineListener enginelistener = (EngineListener) engineListeners.elementAt(k);
            try {
                try {
                    // 700 and 701 go only to SynthesizerListener instances; other listeners fail
                    // the cast and are skipped.
                    if (i == 506)
                        enginelistener.engineResumed(synthesizerevent);
                    else if (i == 505)
                        enginelistener.enginePaused(synthesizerevent);
                    else if (i == 503)
                        enginelistener.engineAllocatingResources(synthesizerevent);
                    else if (i == 501)
                        enginelistener.engineAllocated(synthesizerevent);
                    else if (i == 504)
                        enginelistener.engineDeallocatingResources(synthesizerevent);
                    else if (i == 502)
                        enginelistener.engineDeallocated(synthesizerevent);
                    else if (i == 700)
                        ((SynthesizerListener) enginelistener).queueEmptied(synthesizerevent);
                    else if (i == 701)
                        ((SynthesizerListener) enginelistener).queueUpdated(synthesizerevent);
                } catch (ClassCastException classcastexception) {
                }
            } finally {
            }
        }
    }

    static void dbg(String s) {
        if (dbgFlag)
            System.out.println(s);
    }

    static void dbgx(String s) {
        if (dbgFlag)
            System.out.print(s);
    }

    Synth synth;
    Converter converter;
    IBMSynthesizerModeDesc mode;
    int lastPosition;
    Thread synthThread;
    SDL sdl;
    Queue queue;
    long allocateState;
    long audioState;
    Stream stream;
    IBMSynthesizerExt.Monitor monitor;
    private boolean stopSending;
    private Object sendTimer;
    Hashtable marks;
    int markNumber;
    Vector speakableListeners;
    Vector engineListeners;
    static final int bytesPerSample = 2;
    static boolean dbgFlag;

    static {
        dbgFlag = false;
        // Debug output is on when either system property is set when the class loads.
        dbgFlag = System.getProperty("com.ibm.speech.debug") != null
                || System.getProperty("com.ibm.speech.synthesis.debug") != null;
    }
}
