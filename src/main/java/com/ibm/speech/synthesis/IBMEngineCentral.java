package com.ibm.speech.synthesis;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.speech.EngineCentral;
import javax.speech.EngineList;
import javax.speech.EngineModeDesc;
import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.Voice;

/**
 * IBM implementation of the javax.speech.synthesis.EngineCentral
 * interface.
 *
 */
public class IBMEngineCentral implements EngineCentral {
    // Vendors whose Engines we can instantiate
    private boolean ours(String s) {
	// Case-insensitive substring test, so a name containing "Eloq" or "IBM" anywhere passes. A
	// null name throws.
	return (s.toLowerCase().indexOf("eloq")) >= 0 ||
	    (s.toLowerCase().indexOf("ibm")) >= 0;
    }

    // Get the set of available TTS synthesizers.
    // This is done by calling synth.nextMode()
    // for each synth found on the current host.
    // Group them by locale and then by voice within each locale.
    // Note that we also save the parameters of each synthesizer
    // in a "parameters" object ("parms") and pass these to the
    // synthesizer when we construct it.
    static Voice defaultVoice = new Voice(null, 2, 8, null);
    /**
     * Maps each Locale to one IBMSynthesizerModeDesc. It is null until the first createEngineList
     * call, then built and reused once a scan has completed.
     */
    Hashtable modes;
    private boolean modesComplete;
    private void getModes(Synth synth)
	throws Exception
    {
	while (true) {
	    MI mi = synth.nextMode();
	    if (mi == null) break;

	    // We're only interested in IBM TTS modes.
	    // The manufacturer string should contain "IBM" or "Eloq".
	    if (!ours(mi.mfgName) &&
		!ours(mi.productName)) continue;
	    
	    // The language and country identify a SynthesizerModeDesc
	    // engine.
	    mi.language = mi.language.substring(0,2);
	    // Only the first two characters are kept, so "USA" becomes "US". A shorter string throws,
	    // which ends the scan with the modes found so far.
	    mi.country = mi.country.substring(0,2);
	    Locale locale;
	    locale = new Locale(mi.language, mi.country);
	    IBMSynthesizerModeDesc mode =
		(IBMSynthesizerModeDesc) modes.get(locale);
	    if (mode == null) {
		// we haven't seen this before
		mode = new IBMSynthesizerModeDesc();
		mode.setLocale(locale);
		modes.put(locale, mode);
	    }
	    
	    IBMVoice voice = new IBMVoice(mi);
	    mode.addVoice(voice);
	    // The voice's Parms must exist before info fills it. The back-reference is set afterwards.
	    voice.parms = new Parms();
	    synth.info(voice.guid, voice.parms);
	    voice.parms.voice = voice;
	    // defaultVoice asks for gender bit 2 and age bit 8. A mapped voice with gender 0 or 2 and
	    // age 12..59 (bits 14) matches, so the last such voice in a locale wins.
	    if (voice.match(defaultVoice) ||
		mode.defaultVoice == null) {
		// The first voice within a locale is the default,
		// unless a later voice matches the preferred default voice.
		mode.defaultVoice = voice;
	    }
	}
    }

    private void makeModes()
    {
	// The table is assigned before any native call. A failure leaves it empty or partial, and it
	// is rebuilt on the next call.
	modes = new Hashtable();
	modesComplete = false;
	Synth synth = null;
	try {
	    synth = SynthImpl.make();
	    synth.coInit();
	    getModes(synth);
	    modesComplete = true;
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (synth != null) synth.deallocate();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    // This method finds all Engines whose mode matches the supplied.
    // mode descriptor.
    public EngineList createEngineList(EngineModeDesc require) {

	// We currently implement only SynthesizerModeDesc
	if (!(require instanceof SynthesizerModeDesc)) return null;
	// A null require fails instanceof, so the method returns null rather than every engine.
	SynthesizerModeDesc smd = (SynthesizerModeDesc) require;

	// To find out what synthesizers and voices are available,
	// we make a synth SDK object, call coInit and then 
	// call synth.nextMode() until it returns null.
	SynthImpl.loadLibraries();
	if (modes == null || !modesComplete) makeModes();
	
	// There is one Engine per synthesizer.
	// These can have different voices but we combine the
	// voices into a single SynthesizerModeDesc per
	// sythesizer and leave it to the Synthesizer to decide
	// what voice to initialize it with.
	EngineList list = new EngineList();
	for (Enumeration e = modes.elements(); e.hasMoreElements();) {
	    IBMSynthesizerModeDesc mode;
	    mode = (IBMSynthesizerModeDesc) e.nextElement();
	    if (require != null && !mode.match(require)) continue;

	    // The initial voice is deemed to be the same
	    // as the default voice, unless the application asked for
	    // another voice and it exists in this synthesizer.
	    // We need to look for a "match" not an "equals" because
	    // the application typically creates new "Voice" descriptors.
	    Voice[] voices = smd.getVoices();
	    // The descriptors are shared across calls, so initialVoice is reset each time. Only the
	    // first requested voice is considered.
	    mode.initialVoice = mode.defaultVoice;
	    if (voices != null && voices.length > 0) {
		IBMVoice voice = mode.findMatch(voices[0]);
		if (voice != null) mode.initialVoice = voice;
	    }
	    // add it to the list
	    list.addElement(mode);
	}
	
	return list;
    }

    // Debugging
    static void dbg(String s)
    {
	IBMSynthesizer.dbg(s);
    }

    // Print a set of voices (for debugging)
    static String describeVoices(SynthesizerModeDesc smd)
    {
	Voice voices[];
	voices = smd.getVoices();
	String s = "";
	for (int i=0; i<voices.length; ++i) {
	    Voice voice = voices[i];
	    s = s + "(age=" + voice.getAge()+
		",gender="+voice.getGender()+")";
	}
	return s;
    }
    
}
