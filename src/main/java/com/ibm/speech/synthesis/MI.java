package com.ibm.speech.synthesis;

import java.io.Serializable;

/**
 * A class that is used to get information about what TTS
 * engines are available on the current host.
 * This object corresponds directly to the Eloquence
 * SDK "modeinfo" data structure.
 * It is public so that the RMI proxy of Synth, whose nextMode returns it, can use it.
 */

public class MI implements Serializable {
    /**
     * The key later handed back to Synth.info and select.
     */
    public byte[] modeID;	// mode identifier
    public String mfgName;	// manufacturer name
    public String productName;  // product name
    public String modeName;   	// mode name
    public String dialect;
    /**
     * Only the first two characters are used; it must hold at least two.
     */
    public String country;
    public String language;
    public String style;
    public String speaker;
    /**
     * IBMVoice maps 0, 1 and 2 to gender bits 3, 1 and 2.
     */
    public int gender;		// 0, 1, 2
    public int age;
    public int voiceID = 0; 	// for voice "syntax"
}
