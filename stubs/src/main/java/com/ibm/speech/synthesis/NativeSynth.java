package com.ibm.speech.synthesis;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.speech.Word;

/**
 * Stand-in for the native text-to-speech engine behind SynthImpl; the JNI library "ibmsynth"
 * (stubs/src/main/c/ibmsynth.c) hands each native method on to the static method of the same name.
 * It serves a fixed list of voices, and turns each queued native text into silent 16-bit PCM,
 * 50 ms a letter, reporting the word positions and the \mrk=n\ bookmarks found in it in order.
 */
final class NativeSynth {
    static final int MS_PER_LETTER = 50;
    static boolean debug;
    static PrintStream log = System.out;
    static final Map engines = Collections.synchronizedMap(new WeakHashMap());

    // The modes served: mfg, product, mode name, language, country, speaker, gender, age, syntax.
    static final Object[][] MODES = {
	{"IBM", "Outloud", "Adult Male", "eng", "USA", "male1", 2, 30, 1},
	{"IBM", "Outloud", "Adult Female", "eng", "USA", "female1", 1, 30, 2},
	{"Other", "Reader", "Reader", "eng", "USA", "reader", 2, 30, 0},
    };

    final LinkedList texts = new LinkedList();
    String text;	// the text being spoken
    int at;		// the next position in it
    int next;		// the next mode that nextMode returns
    int rate = 11025;
    boolean service, paused, done;

    static void dbg(String s) {
	if (debug) log.println("ibmsynth: " + s);
    }

    static NativeSynth of(Object self) {
	return (NativeSynth) engines.get(self);
    }

    static String version() { return "000328"; }
    static void dbg(boolean on) { debug = on; }
    static void dbgFile(String name) throws IOException {
	log = new PrintStream(new FileOutputStream(name), true);
    }
    static void initialize(Object self) { engines.put(self, new NativeSynth()); }
    static String synthType(Object self) { return "eci"; }
    static void coInit(Object self) { of(self).next = 0; }
    static void coUninit(Object self) {}
    static void allocate(Object self) {}
    static void setAudio(Object self, int freq) { of(self).rate = freq; }
    // Every voice speaks the same silence.
    static void select(Object self, byte[] modeID) {}

    static MI nextMode(Object self) {
	NativeSynth s = of(self);
	if (s.next >= MODES.length) return null;
	Object[] m = MODES[s.next];
	MI mi = new MI();
	mi.modeID = new byte[] {(byte) s.next++};
	mi.mfgName = (String) m[0];
	mi.productName = (String) m[1];
	mi.modeName = (String) m[2];
	mi.language = (String) m[3];
	mi.country = (String) m[4];
	mi.dialect = "";
	mi.style = "";
	mi.speaker = (String) m[5];
	mi.gender = ((Integer) m[6]).intValue();
	mi.age = ((Integer) m[7]).intValue();
	mi.voiceID = ((Integer) m[8]).intValue();
	return mi;
    }

    // The defaults of a mode's voice: pitch in Hz, range in percent, rate in words a minute.
    static void info(Object self, byte[] modeID, Parms parms) {
	boolean female = ((Integer) MODES[modeID[0]][6]).intValue() == 1;
	parms.pitch = female ? 200 : 110;
	parms.range = 50;
	parms.rate = 150;
	parms.vol = 1;
    }

    // The silence of a word does not depend on how it is pronounced.
    static void addWords(Object self, Word[] w) {}
    static void removeWords(Object self, Word[] w) {}

    // One native phoneme group `[.1...] a word, its letters standing for its sounds.
    static String phoneme(Object self, String tts) {
	String p = "";
	String[] w = tts.trim().toLowerCase().split("\\s+");
	for (int i = 0; i < w.length; i++) {
	    String l = w[i].replaceAll("[^a-z]", "");
	    if (!l.equals("")) p += (p.equals("") ? "" : " ") + "`[.1" + l + "]";
	}
	return p;
    }

    static void speak(Object self, String tts) {
	NativeSynth s = of(self);
	dbg("speak " + tts);
	synchronized (s) {
	    s.texts.add(tts);
	    s.notifyAll();
	}
    }

    static void requestServiceQueue(Object self) {
	NativeSynth s = of(self);
	synchronized (s) {
	    s.service = true;
	    s.notifyAll();
	}
    }

    static void audioReset(Object self) {
	NativeSynth s = of(self);
	synchronized (s) {
	    s.texts.clear();
	    s.text = null;
	}
    }

    static void audioPause(Object self) { of(self).paused = true; }

    static void audioResume(Object self) {
	NativeSynth s = of(self);
	synchronized (s) {
	    s.paused = false;
	    s.notifyAll();
	}
    }

    static void deallocate(Object self) {
	NativeSynth s = of(self);
	synchronized (s) {
	    s.done = true;
	    s.notifyAll();
	}
    }

    /**
     * The engine's event loop, run on the caller's thread until deallocate: it calls serviceQueue
     * after each requestServiceQueue, and speaks the queued texts a piece at a time while not
     * paused. The callbacks are made outside the engine's lock.
     */
    static void events(Object self, Object callbacks) throws RemoteException, InterruptedException {
	NativeSynth s = of(self);
	Callbacks cb = (Callbacks) callbacks;
	while (true) {
	    int from, to;
	    String t;
	    synchronized (s) {
		while (!s.service && !s.done && (s.paused || (s.text == null && s.texts.isEmpty())))
		    s.wait();
		if (s.service) {
		    s.service = false;
		    t = null;
		    from = to = 0;
		} else if (s.done) {
		    return;
		} else {
		    if (s.text == null) {
			s.text = (String) s.texts.removeFirst();
			s.at = 0;
		    }
		    t = s.text;
		    for (from = s.at; from < t.length() && Character.isWhitespace(t.charAt(from)); from++) ;
		    to = from + 1;
		    if (from >= t.length()) to = from;
		    else if (t.charAt(from) == '\\') to = Math.max(t.indexOf('\\', from + 1) + 1, from + 1);
		    else while (to < t.length() && " \t\n\\".indexOf(t.charAt(to)) < 0) to++;
		    s.at = to;
		    if (to >= t.length()) s.text = null;
		}
	    }
	    if (t == null) cb.serviceQueue();
	    else if (from < to) s.piece(cb, t, from, to);
	}
    }

    // A bookmark, a control sequence (skipped) or a word, which is spoken as silence.
    void piece(Callbacks cb, String t, int from, int to) throws RemoteException {
	String p = t.substring(from, to);
	if (p.startsWith("\\mrk=")) {
	    cb.bookmark(Integer.parseInt(p.substring(5, p.length() - 1)));
	} else if (!p.startsWith("\\") && !p.startsWith("`")) {
	    dbg("word " + p + " at " + from);
	    cb.wordPosition(from);
	    byte[] pcm = new byte[2 * (rate * MS_PER_LETTER / 1000) * p.length()];
	    cb.audioData(pcm, pcm.length);
	}
    }
}
