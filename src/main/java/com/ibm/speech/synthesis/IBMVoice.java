package com.ibm.speech.synthesis;

import javax.speech.synthesis.Voice;

/**
 * An IBM TTS implementation of the javax.speech.synthesis.Voice
 * abstract class.
 *
 */
class IBMVoice extends Voice implements Cloneable {

    String speaker;	// speaker name
    int voiceID;	// voice syntax
    byte[] guid;	// unique identifier
    Parms parms;	// other synth parameters

    public String toString()
    {
	return "IBMVoice["+getName()+"]";
    }
    
    /**
     * Not symmetric: null or empty strings in the argument act as wildcards. Gender and age need
     * one shared bit, so an argument gender of 3 matches a voice with gender 1 or 2.
     */
    public boolean match(Voice voice)
    {
	// Check for equal non-empty strings
	if (voice.getName() != null &&
	    !voice.getName().equals("")) {
	    if (getName() == null) return false;
	    if (!getName().equals(voice.getName())) return false;
	}
	if (voice.getStyle() != null &&
	    !voice.getStyle().equals("")) {
	    if (getStyle() == null) return false;
	    if (!getStyle().equals(voice.getStyle())) return false;
	}
	// Check for non-zero bits
	if ((voice.getGender() & getGender()) == 0)
	    return false;
	if ((voice.getAge() & getAge()) == 0)
	    return false;
	return true;
    }
    
    /**
     * Example: age 30 gives bits 14, age 70 gives 16. A gender outside 0..2 leaves whatever Voice
     * set.
     */
    IBMVoice(MI mi)
    {
	// This shares the MI's array; it is later passed to info as the mode key.
	guid = mi.modeID;
	setName(mi.modeName);
	setStyle(mi.style);
	speaker = mi.speaker;
	voiceID = mi.voiceID;
	// Map age onto speech API age bits
	if (mi.age < 12) setAge(1);
	else if (mi.age < 60) setAge(14);
	else setAge(16);
	// Map gender onto speech API gender bits
	if (mi.gender == 0) setGender(3);
	else if (mi.gender == 1) setGender(1);
	else if (mi.gender == 2) setGender(2);
    }
}
