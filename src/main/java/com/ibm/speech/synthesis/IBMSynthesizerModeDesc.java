package com.ibm.speech.synthesis;

import javax.speech.Engine;
import javax.speech.EngineCreate;
import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.Voice;

/**
 * SynthesizerModeDesc instance used internally to help generate list
 * of voices.
 */
class IBMSynthesizerModeDesc extends SynthesizerModeDesc 
    implements EngineCreate {
    // The voice that will be initially selected for this synthesizer.
    IBMVoice initialVoice;

    // The voice that will be selected if there's no choice
    IBMVoice defaultVoice;
    
    /**
     * A construction failure returns null; the exception is only printed.
     */
    public Engine createEngine() {
	try {
	    return new IBMSynthesizer(this);
	} catch(Exception e ) {
	    e.printStackTrace();
	    return null;
	}
    }
    
    // Print a voice
    private String p(Voice voice)
    {
	if (voice == null) return "null";
	return voice + " " + voice.getAge() + " " + voice.getGender();
    }
    
    // Find a voice that matches the input voice.
    // "match" means that every non-empty string is equal
    // and every integer bit is non-zero.
    IBMVoice findMatch(Voice voice)
    {
	Voice[] voices = getVoices();
	for (int i=0; i<voices.length; ++i) {
	    // The first matching voice in getVoices order wins.
	    if (voices[i].match(voice)) return (IBMVoice) voices[i];
	}
	return null;
    }

    // Debugging
    static void dbg(String s)
    {
	IBMSynthesizer.dbg(s);
    }
    
    // This class does not have any public constructor
    // so only the IBMEngineCentral can construct it.
    IBMSynthesizerModeDesc()
    {
	// Every locale's descriptor carries these same names, so only locale and voices tell them
	// apart.
	setEngineName("IBM");
	setModeName("IBM");
    }
}
