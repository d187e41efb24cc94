/*
 * Acts as a speech synthesizer engine that never synthesizes, serving as its own engine list and
 * factory. Speak requests are queued and a worker thread, started by allocate, takes the top item;
 * for InputStream items it writes the bytes to the PushBufferStream handed out by
 * getPushBufferStream, then sleeps for about the audio's play time before removing the item. The
 * Queue object is the one lock and wait point for the queue, its request flags and the engine
 * state, so callers set flags and notify while the worker applies them. allocate must run before
 * any speak, and getPushBufferStream before stream items are sent.
 */
package com.ibm.speech.vxml;

import com.ibm.speech.synthesis.IBMSpeakable;
import com.ibm.speech.synthesis.IBMSynthesizerExt;

import java.awt.EventQueue;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferStream;
import javax.speech.AudioManager;
import javax.speech.Engine;
import javax.speech.EngineCentral;
import javax.speech.EngineCreate;
import javax.speech.EngineEvent;
import javax.speech.EngineList;
import javax.speech.EngineListener;
import javax.speech.EngineModeDesc;
import javax.speech.EngineProperties;
import javax.speech.EngineStateError;
import javax.speech.VocabManager;
import javax.speech.synthesis.JSMLException;
import javax.speech.synthesis.Speakable;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerEvent;
import javax.speech.synthesis.SynthesizerListener;
import javax.speech.synthesis.SynthesizerProperties;
import javax.speech.synthesis.SynthesizerQueueItem;

/**
 * Implement a Synthesizer engine which delivers its audio to a PushBufferStream without actually doing any synthesis.
 */

class NullSynth implements IBMSynthesizerExt, EngineCentral, EngineCreate {
	/**
	 * Used only to turn byte counts into sample counts when pacing sendIS; the AudioFormat is not
	 * consulted for it.
	 */
	private static final int bytesPerSample = 2; // PCM

	private Vector engineListeners;

	/**
	 * Holds Engine.ALLOCATED or DEALLOCATED, while audioState holds PAUSED or RESUMED;
	 * getEngineState ORs both with a queue bit.
	 */
	private long allocateState;
    long audioState;
	Thread queueThread;
	private Runnable queueRun;
	/**
	 * Set by allocate and cleared by the worker when it exits on deallocation, so a later allocate
	 * starts a fresh thread instead of a second one.
	 */
	private boolean queueRunning;
	private Stream stream;

	// Send buffer for is mark
	private boolean stopSending;
    /**
     * Lock and wait object shared by sendIS and stopSending, so a stop either lands before the
     * pacing wait or cuts it short.
     */
    private Object sendTimer;
	private byte[] sendISbuf;
    private AudioFormat format;

	// Override EngineCentral to just return this
	public EngineList createEngineList(EngineModeDesc require) {
		EngineList el = new EngineList();
		el.addElement(this);
		return el;
	}
	public Engine createEngine() {
		return this;
	}

    /**
     * Pending items with index 0 as the current one; the flags are requests set by callers and
     * consumed by the worker under this object's lock.
     */
    static class Queue extends Vector {
        boolean speaking;
        boolean resetting;
        boolean pausing;
        boolean resuming;
        String phonemeRequest;
        String phonemeAnswer;
        Vector addWordRequests;
        private final NullSynth owner;
        Queue(NullSynth owner) {
            this.owner = owner;
            speaking = false;
            resetting = false;
            pausing = false;
            resuming = false;
            phonemeRequest = null;
            phonemeAnswer = null;
            addWordRequests = new Vector();
        }
    }
	/**
	 * It's important to synchronize on queue when the queue or the state of the recognizer or synthesizer is being
     * observed.
	 */
    Queue queue;

	/**
	 * Precondition: the queue is not empty, since removeElementAt(0) throws otherwise. Clearing
	 * speaking lets the worker start the next item, and notifyAll wakes both it and any
	 * waitEngineState callers.
	 */
	final void doneWithTopOfQueue() {
		synchronized(queue) {
			long oldState = getEngineState();
			queue.speaking = false;
			queue.removeElementAt(0);
			if (queue.size()==0) {
				deliverEngineEvent(SynthesizerEvent.QUEUE_EMPTIED, oldState, true);
			}
			else {
				deliverEngineEvent(SynthesizerEvent.QUEUE_UPDATED, oldState, true);
			}
			queue.notifyAll();
		}
	}

	/**
	 * Only records the request; the worker thread sets PAUSED and fires ENGINE_PAUSED. Clearing
	 * resuming makes the last of pause or resume win.
	 */
	public void pause() {
		synchronized (queue) {
			queue.resuming = false;
            // Only request a pause if not already paused
			if (!testEngineState(Engine.PAUSED))
			{
				queue.pausing = true;
				queue.notifyAll();
			}
			return;
		}
	}
 
	public void resume() {
		synchronized (queue) {
			queue.pausing = false;
            // Only request a resume if not already resumed
			if (!testEngineState(Engine.RESUMED))
			{
				queue.resuming = true;
				queue.notifyAll();
			}
			return;
	   }
	}
 
	/**
	 * Stops any send in progress, then asks the worker to drop the top item through the resetting
	 * flag.
	 */
	public void cancel() {
		stopSending();
		waitForAllocated();
		synchronized (queue) {
			queue.resetting = true;
			queue.notifyAll();
		}
	}
 
	/**
	 * Matches by identity, not equals. Removing the top item goes through cancel so a running send
	 * is stopped; any other position is removed directly. A source not in the queue throws
	 * IllegalArgumentException.
	 */
	public void cancel(Object /* ( Speakable or String ) */ source) {
		waitForAllocated();
		synchronized (queue) {
			for (int index = 0; index < queue.size(); index++) {
				if (((QueueItem) queue.elementAt(index)).getSource() == source) {
					if (index == 0) {
						cancel();
					}
					else {
						// Called only when we know there are other items in the queue, and only the top item can be
						// speaking, so don't need to test for speaking or send an emptied event.
						queue.removeElementAt(index);
					}
					queue.notifyAll();
					return;
				}
			}
			throw new IllegalArgumentException("item not found");
		}
	}
 
	/**
	 * Trims the queue to its top item, then sets resetting so the worker removes that last one,
	 * leaving the queue empty; for example three queued items become one here and zero after the
	 * worker runs.
	 */
	private void cancelAll(boolean empty) {
		stopSending();
		if (empty)
			waitForAllocated();
		synchronized (queue) {
            long oldState = getEngineState();
			if (queue.size()>1)
				queue.setSize(1);
				// Need to leave it as it might be running on a native thread
			queue.resetting = true;  // Clear it, then doneWithTopOfQueue() later.
			queue.notifyAll();
		}
	}
 
    public void cancelAll() {
        cancelAll(true);
    }
 
	/**
	 * Dispatches on the wrapped object: a String becomes a text item, an InputStream a stream
	 * item, anything else throws IllegalArgumentException.
	 */
	public void speak(IBMSpeakable s, SpeakableListener l)
    throws JSMLException {
		waitForAllocated();
		Object o = s.getObject();
		if (o instanceof String)
			speak(s, (String) o, /* isJSML= */ false, l);
		else if (o instanceof InputStream)
			speak(s, (InputStream) o, l);
		else
			throw new IllegalArgumentException("speakable object " + o);
	}

	public void speak(String phrase, SpeakableListener l)
    throws JSMLException {
		waitForAllocated();
		speak(phrase, phrase, false, l);
	}

	// Called after checking allocation
	private void queue(QueueItem item) {
		try {
			synchronized(queue) {
				long oldState = getEngineState();
				while (queue.resetting)
					queue.wait();
				queue.addElement(item);
				deliverEngineEvent(SynthesizerEvent.QUEUE_UPDATED, oldState, true);
				queue.notifyAll();
			}
		}
		catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}
 
	private void speak(Object o, String text, boolean isJSML, SpeakableListener l) {
		queue(new QueueItem(this, o, text, isJSML, l,text));
	}
 
	private void speak(Object o, InputStream is, SpeakableListener l) {
		queue(new QueueItem(this, o, is, l));
	}
 
	public void useEventQueue(EventQueue q) {
        // Not used
	}

	public void setMonitor(IBMSynthesizerExt.Monitor m) {
        // Not used
	}

	/**
	 * For example, allocated, resumed and one queued item gives ALLOCATED | RESUMED |
	 * QUEUE_NOT_EMPTY.
	 */
	public long getEngineState() {
		return allocateState | audioState | (queue.size()==0
            ? Synthesizer.QUEUE_EMPTY
            : Synthesizer.QUEUE_NOT_EMPTY);
	}
 
	/**
	 * True only when every bit of s is set, so testing ALLOCATED | PAUSED is false while the
	 * engine is resumed.
	 */
	public boolean testEngineState(long s) {
		return (s & getEngineState()) == s;
	}
 
	public void waitEngineState(long s)
    throws InterruptedException {
		synchronized(queue) {
			while (!testEngineState(s)) {
				queue.wait();
			}
		}
	}

	/**
	 * Fails at once rather than waiting when the engine is deallocated, which is the starting
	 * state, so speak before allocate throws EngineStateError.
	 */
	private void waitForAllocated()
    throws EngineStateError {
		if (testEngineState(Engine.DEALLOCATED))
			throw new EngineStateError("Engine deallocated");
		else if (testEngineState(Engine.DEALLOCATING_RESOURCES))
			throw new EngineStateError("Engine deallocating");
 
		try {
			waitEngineState(Engine.ALLOCATED);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// For Engine interface
	public void allocate() {
		synchronized (queue) {
			allocateState = Engine.ALLOCATED;
			if (!queueRunning) {
				queueThread = new Thread(queueRun);
				queueRunning = true;
				queueThread.start();
			}
		}
	}
 
	/**
	 * Only marks the state and wakes the worker, which then exits its loop on its next pass.
	 */
	public void deallocate() {
		synchronized (queue) {
			allocateState = Engine.DEALLOCATED;
			queue.notifyAll();
		}
	}
 
	// These methods are only implemented for EngineListener; if the listener is a SynthesizerListener, it is also
	// called for SynthesizerListeners.
	public void addEngineListener(EngineListener l) {
		engineListeners.addElement(l);
	}

	public void removeEngineListener(EngineListener l) {
		engineListeners.removeElement(l);
	}

	final void deliverEngineEvent(int id, long oldState) {
		deliverEngineEvent(id, oldState, false);
	}
 
	/**
	 * Builds one event with the state after the change and gives it to every listener; queue
	 * events cast to SynthesizerListener, and listeners of another type are skipped through the
	 * ClassCastException.
	 */
	private void deliverEngineEvent(int id, long oldState, boolean hasQueue) {
		int size = engineListeners.size();
		if (size > 0) {
			long newState = getEngineState();
			SynthesizerEvent e = new SynthesizerEvent(this, id, hasQueue, newState, oldState);
			for (int i = 0; i < size; i ++) {
				EngineListener l = (EngineListener) engineListeners.elementAt(i);
				try {
					try {
						if (id == SynthesizerEvent.ENGINE_RESUMED) {
							l.engineResumed(e);
						}
						else if (id == SynthesizerEvent.ENGINE_PAUSED) {
							l.enginePaused(e);
						}
						else if (id == EngineEvent.ENGINE_ALLOCATING_RESOURCES) {
							l.engineAllocatingResources(e);
						}
						else if (id == EngineEvent.ENGINE_ALLOCATED) {
							l.engineAllocated(e);
						}
						else if (id == EngineEvent.ENGINE_DEALLOCATING_RESOURCES) {
							l.engineDeallocatingResources(e);
						}
						else if (id == EngineEvent.ENGINE_DEALLOCATED) {
							l.engineDeallocated(e);
						}
						else if (id == SynthesizerEvent.QUEUE_EMPTIED) {
							((SynthesizerListener) l).queueEmptied(e);
						}
						else if (id == SynthesizerEvent.QUEUE_UPDATED) {
							((SynthesizerListener) l).queueUpdated(e);
						}
					}
					catch (ClassCastException ce) {
						// Multiple listeners types in this list; skip any that are not the type of the listener
						// expected for the one event sent.
					}
				}
				catch (Throwable e_1) {
					throw e_1;
				}
			}
		}
	}

	static class QueueItem extends SynthesizerQueueItem {
		private final NullSynth owner;
		String nat;
		InputStream is;
		QueueItem(NullSynth owner, Object source, String jsml, boolean isJSML, SpeakableListener l, String nat) {
			super(source, jsml, isJSML, l);
			this.owner = owner;
			this.nat = nat;
		}

		QueueItem(NullSynth owner, Object source, InputStream is, SpeakableListener l) {
			super(source, null, true, l);
			this.owner = owner;
			this.is = is;
		}
	}

	/**
	 * Holds only the last written chunk; each write stores it and hands this stream to the
	 * transfer handler, which collects it through read.
	 */
	class Stream implements PushBufferStream {
		BufferTransferHandler handler;
		int seq = 0;
		byte[] buf;
		int off, len;

		// Won't be set yet when the constructor runs
		public void setTransferHandler(BufferTransferHandler handler) {
			this.handler = handler;
		}

		/**
		 * setTransferHandler must have been called first, since handler is used without a check.
		 */
		void write(byte[] buf, int off, int len) {
			this.buf = buf;
			this.off = off;
			this.len = len;

			handler.transferData(this);
		}

		public void read(Buffer buffer)
        {
			buffer.setData(buf);
			buffer.setOffset(off);
			buffer.setLength(len);
			buffer.setFormat(format);
			buffer.setSequenceNumber(seq++);
			// A null buffer marks the end of the audio
			if (buf == null) {
				buffer.setFlags(buffer.getFlags() | 0x200);
			}
			else {
				buffer.setFlags(buffer.getFlags() & ~0x200);
			}
		}

		public boolean endOfStream()
        {throw ni();}

		public ContentDescriptor getContentDescriptor()
        {throw ni();}

		public long getContentLength()
        {throw ni();}

		public Format getFormat()
        {throw ni();}

		public Object getControl(String s)
        {throw ni();}

		public Object[] getControls()
        {throw ni();}
	}

	/**
	 * Sets the chunk size and format that sendIS uses; a preferredSize of zero makes every stream
	 * read return nothing, so no audio is sent.
	 */
	public PushBufferStream getPushBufferStream(AudioFormat f,
                                                int preferredSize) {
		sendISbuf = new byte[preferredSize];
		format = f;

		stream = new Stream();
		return stream;
	}

	public void releasePushBufferStream() {
		stream = null;
	}

    public void audioData(byte[] data, int size) {
		if (stream != null)
			stream.write(data, 0, size);
    }

    public void audioFlush() {
		if (stream != null)
			stream.write(null, 0, 0);
    }

	/**
	 * Runs on the worker thread without the queue lock. For example 32000 bytes are 16000 samples,
	 * which at 16000 Hz play for 1000 ms; if 200 ms have passed since the first chunk, it waits
	 * 800 ms unless stopSending wakes it.
	 */
	final void sendIS(QueueItem item)
    throws Exception {
		// Rewinds the stream so a repeated or restarted item is sent from the beginning.
		item.is.reset();
		int totsamples = 0;
		stopSending = false;
		long startTime = 0;
		int size;
		while (! stopSending &&
			(size = item.is.read(sendISbuf, 0, sendISbuf.length)) > 0) {
			audioData(sendISbuf, size);
			if (startTime == 0)
				startTime = System.currentTimeMillis();
			totsamples += size/bytesPerSample;
		}

                synchronized(sendTimer) {
                    // Checked under sendTimer so a stop that came before this point skips the wait
                    // altogether.
                    if (!stopSending) {
                        long totPlayTime = (long)(totsamples*1000/format.getSampleRate());
			long timeToWait = totPlayTime - (System.currentTimeMillis()-startTime);
			if (timeToWait > 0) {
				long watchdog = System.currentTimeMillis();
				sendTimer.wait(timeToWait);
				long overshoot = System.currentTimeMillis() - watchdog - timeToWait;
		    	}
                    }
                }
		// After a stop the item is left in place, because the reset set by cancel removes it
		// through the worker.
		if (! stopSending) {

			// All was okay.
			doneWithTopOfQueue();
		}
	}

	/**
	 * notify is enough here since only the worker thread waits on sendTimer.
	 */
	private void stopSending() {
		synchronized(sendTimer) {
			stopSending = true;
			sendTimer.notify();
		}
	}
    private static RuntimeException ni() {
        return new RuntimeException("not implemented");
    }
    public void speak(URL url,
                      SpeakableListener listener) {throw ni();}
    public void speak(Speakable speakable,
                      SpeakableListener listener) {throw ni();}
    public void speakPlainText(String text,
                               SpeakableListener listener) {throw ni();}
    public void addSpeakableListener(SpeakableListener listener) {throw ni();}
    public void removeSpeakableListener(SpeakableListener listener) {throw ni();}
	public VocabManager getVocabManager() {throw ni();}
	public AudioManager getAudioManager() {throw ni();} 
	public EngineModeDesc getEngineModeDesc() {throw ni();}
	public EngineProperties getEngineProperties() {throw ni();}

    public Enumeration enumerateQueue() {throw ni();}
    public SynthesizerProperties getSynthesizerProperties() {throw ni();}
    public String phoneme(String word) {
        throw ni();
    }

    /**
     * The worker loop is built here but only started by allocate, which wraps queueRun in a new
     * Thread each time.
     */
    NullSynth() {
	queue = new Queue(this);
	engineListeners = new Vector();
	allocateState = Engine.DEALLOCATED;
	audioState = Synthesizer.RESUMED;
	sendTimer = new Object();
	queueThread = new Thread() {
		public void run() {
			QueueItem itemToStart;
			while (true) {
				itemToStart = null;

				synchronized(queue) {
					// Checked first on every pass, so deallocation wins over pending resets,
					// pauses and items.
					if (allocateState == Engine.DEALLOCATED) {
						queueRunning = false;
						return;
					}
					long startOldState = getEngineState();

					if (queue.resetting) {
						queue.resetting = false;
						if (queue.size() > 0) {
						doneWithTopOfQueue();
						}

					}
					if (queue.pausing) {
						queue.pausing = false;
						audioState = Synthesizer.PAUSED;
						deliverEngineEvent(SynthesizerEvent.ENGINE_PAUSED, startOldState);
					}

					if (queue.resuming) {
						queue.resuming = false;
						audioState = Synthesizer.RESUMED;
						deliverEngineEvent(SynthesizerEvent.ENGINE_RESUMED, startOldState);
					}

					// Have checked any reason to stop for other than empty
					if (audioState != Synthesizer.PAUSED && queue.size() > 0) {
						if (!queue.speaking) {
							itemToStart = (QueueItem) queue.elementAt(0);
							queue.speaking = true;
						}
					}

					queue.notifyAll();

					// Sleeps until a caller changes the queue or its flags; after starting an item
					// the lock is released instead, so sending happens without holding it.
					if (itemToStart == null) {
						// We don't have anything to say, and we are not stopping
						try {
							queue.wait();
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (itemToStart != null)
					try {
						if (itemToStart.nat != null) {
							System.out.println("XXX item.nat");
						}
						else if
							(itemToStart.is != null)
							sendIS(itemToStart);

					}
					catch (Exception err) {
						// A failed send still removes the item, so the queue moves on to the next
						// one.
						doneWithTopOfQueue();
					}

			}
		}
	};
	queueRun = queueThread;
    }
}
