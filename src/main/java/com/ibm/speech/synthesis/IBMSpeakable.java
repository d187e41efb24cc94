package com.ibm.speech.synthesis;

/**
 * What IBMSynthesizerExt.speak takes: the object to speak, a String of text or an InputStream of
 * audio.
 */
public interface IBMSpeakable {
    Object getObject();
}
