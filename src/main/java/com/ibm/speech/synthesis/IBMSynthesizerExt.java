package com.ibm.speech.synthesis;

import java.awt.EventQueue;

import javax.media.format.AudioFormat;
import javax.media.protocol.PushBufferStream;
import javax.speech.synthesis.JSMLException;
import javax.speech.synthesis.SpeakableListener;
import javax.speech.synthesis.Synthesizer;

/**
 * A synthesizer whose audio can be taken as a JMF push stream instead of being played, and which
 * speaks IBMSpeakables (text or an audio stream).
 */
public interface IBMSynthesizerExt extends Synthesizer {

    void speak(IBMSpeakable speakable, SpeakableListener listener) throws JSMLException;

    /** Audio goes to the returned stream in buffers of about minNumOfBufferRead bytes. */
    PushBufferStream getPushBufferStream(AudioFormat format, int minNumOfBufferRead);

    void releasePushBufferStream();

    /** The queue on which engine and speakable events are delivered. */
    void useEventQueue(EventQueue eq);

    void setMonitor(Monitor monitor);

    /** Told of each buffer of audio sent to the push stream. */
    interface Monitor {
        void sending(int length);

        void log(String s);
    }
}
