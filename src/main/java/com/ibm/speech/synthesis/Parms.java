package com.ibm.speech.synthesis;

import java.io.Serializable;

/**
 * The speaking parameters of a voice: its defaults, as the engine's info fills them, and the
 * values JSML and the SynthesizerProperties change. Converter compares two of them to emit only
 * the codes that differ.
 */
class Parms implements Serializable, Cloneable {
    IBMVoice voice;
    float pitch;
    float range;
    float rate;
    float vol;
    String level;
    String tone;

    Parms copy() {
	try {
	    return (Parms) clone();
	} catch (CloneNotSupportedException e) {
	    throw new RuntimeException(e.getMessage());
	}
    }
}
