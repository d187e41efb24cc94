/*
 * Routes the synthesizer's audio into a JMFtoJTAPI bridge whose input stream becomes the media
 * source, and points the recognizer at the tap data source. Priorities of named synthesis and RTP
 * threads can be changed through system properties. When audio-out timing is on, two monitors time
 * each chunk sent by the synthesizer and by the bridge, and report gaps to the platform's
 * bufferGap and packetGap. The monitors share noBufferGap and noPacketGap. The synthesizer
 * listener resets both flags when its queue empties, so idle time between prompts is not counted
 * as a gap.
 */
package com.ibm.speech.vxml;

import com.ibm.media.telsb.JMFtoJTAPI;
import com.ibm.speech.synthesis.IBMSynthesizerExt;

import javax.media.protocol.PushBufferStream;
import javax.speech.Engine;
import javax.speech.synthesis.SynthesizerAdapter;
import javax.speech.synthesis.SynthesizerEvent;
import javax.speech.synthesis.SynthesizerListener;
import javax.telephony.Call;

class TeleMedia extends BaseMedia {
	/**
	 * A negative value, which is the default -1, means that thread's priority is left unchanged.
	 */
	static final int priOut = Util.getInt("vxml.priority.out",-1);
	static final int priIn = Util.getInt("vxml.priority.in",-1);
	static final int priTTSE = Util.getInt("vxml.priority.ttse",-1);
	static final int priTTSU = Util.getInt("vxml.priority.ttsu",-1);
	
	private JMFtoJTAPI jj;
	private int BUFFER_SIZE_IN_BYTES = 960;
	private boolean setPriOut = false, setPriIn = false, setPriTTSE = false, setPriTTSU = false;
	private int count;
	
	boolean noPacketGap = true;
	boolean noBufferGap = true;
	
	public void setCall(Call call) {
	}
	
	public void connect() throws Exception {
		jj = new JMFtoJTAPI();
		PushBufferStream pushBufferStream;
		
		pushBufferStream = synthesizer.getPushBufferStream(outputFormat, BUFFER_SIZE_IN_BYTES);
		jj.setOutputStream(pushBufferStream);
		sourceInputStream = jj.getInputStream();
		recognizer.useDataSource(tapDataSource);
		if (log.timeAudioOut) {
			monitoring();
		}
	}

	/**
	 * Each call retries only the threads not yet found, so it can be called again as threads
	 * appear; count is used only in the printed output.
	 */
	protected void setThreadPriorities() {
		count++;		
		if (!setPriTTSE && setThreadPriority("SynthThread",priTTSE)) setPriTTSE = true;
		if (!setPriTTSU && setThreadPriority("SynthProducer",priTTSU)) setPriTTSU = true;
		if (!setPriIn && setThreadPriority("RTPConsumer",priIn)) setPriIn = true;
		if (!setPriOut && setThreadPriority("RTPProducer",priOut)) setPriOut = true;
	}
	
	private boolean setThreadPriority(String name, int pri) {
		if (pri < 0) {
			return true;
		}
	    // Only the first 100 threads of the current thread's group and its subgroups are examined.
	    Thread[] threads = new Thread[100];
	    int count = Thread.enumerate(threads);
	    for (int i = 0; i < count; i++) {
	    	Thread thread = threads[i];
	    	if (thread.getName().equals(name)) {
		    	System.out.print(thread.toString()+" -> ");
		    	thread.setPriority(pri);
		    	System.out.println(thread.toString()+" count "+this.count);
	    		return true;
	    	}
	    }
	    return false;
	}

	private void monitoring() {
		synthesizer.setMonitor(synthesizerMonitor);
		((Engine) synthesizer).addEngineListener(synthesizerListener);
		jj.setMonitor(jjMonitor);
	}
	
	SynthesizerListener synthesizerListener = new SynthesizerAdapter() {
		public void queueEmptied(SynthesizerEvent e) {
			noPacketGap = true;
			noBufferGap = true;
		}
    };

    IBMSynthesizerExt.Monitor synthesizerMonitor = new IBMSynthesizerExt.Monitor() {
    	private long until = 0;
    	
		public void sending(int length) {
			if (mediaListener == null) {
				return;
			}
			long now = System.currentTimeMillis();
			// For example, one buffer of BUFFER_SIZE_IN_BYTES, 960 bytes, counts as 60 ms.
			long duration = length / 16; // ms = bytes / (16 bytes/ms)
			// until is the time at which the audio already sent would finish playing. A chunk that
			// arrives after it opens a gap of now - until, which is reported unless this is the
			// first chunk since the queue emptied.
			if (now > until) {
				if (!noBufferGap) {
					platform.bufferGap(now - until);
				}
				until = now + duration;
			}
			else {
				until += duration;
			}
			noBufferGap = false;
		}
		public void log(String s) {
		}
	};

	JMFtoJTAPI.Monitor jjMonitor = new JMFtoJTAPI.Monitor() {
    	private long startAudioOut;
		private long expected;
		private int total;
		private int startCount = 5;
		
		private boolean printedThreads = false;
		
		private long dropstart = 7000;
		private long droplength = 300;
		private int dropcount = 2;
		private long dropevery = 1000;
		private long droplast;

		public void sending(int length) {
			if (mediaListener == null) {
				return;
			}
			if (!printedThreads) {
				Thread[] threads = new Thread[100];
				int count = Thread.enumerate(threads);
				for (int i = 0; i < count; i++) {
					log.log("#", threads[i].toString());
				}
				printedThreads = true;				
			}
			// The first five sends are skipped before timing starts.
			if (startCount > 0) {
				startCount--;
				return;
			}
			long now = System.currentTimeMillis();
			if (startAudioOut == 0) {
				startAudioOut = now;
			}

			// elapsed time minus the duration of the audio already sent, in ms
			long actual = (8 * (now - startAudioOut) - total) / 8;
			// Packet gaps are reported only after the synthesizer monitor has seen a chunk since
			// the queue last emptied, which is the check at the end of this method.
			if (!noPacketGap) {
				platform.packetGap(actual - expected);
			}
			if (actual > expected) {
				expected = actual;
			}
			expected -= length / 8; // ms = bytes / ((8000 bytes/sec) / (1000 ms/sec))
			if (expected < 0) {
				expected = 0;
			}
			total += length;
			if (!noBufferGap) {
				noPacketGap = false;
			}
		}
	};
	
}
