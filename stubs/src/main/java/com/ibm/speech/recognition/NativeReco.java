package com.ibm.speech.recognition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.speech.recognition.GrammarException;

/**
 * Stand-in for the native speech recognition engine behind RecoImpl; the JNI library "ibmreco"
 * (stubs/src/main/c/ibmreco.c) hands each native method on to the static method of the same name.
 * What is "spoken" is read a line an utterance from the file named by the system property
 * com.ibm.speech.recognition.input (stdin when it is unset), while the microphone and decoder are
 * on. compile writes, for each public rule of the BNF the code hands it, an FSG file holding the
 * rule as a regular expression over words, then the words the rule can say; an utterance that the
 * expression of an enabled grammar matches (or that says a phrase of an enabled vocabulary word by
 * word) goes to that grammar as accepted with all its words, otherwise to the enabled dictation
 * vocabulary "text", otherwise to the first enabled grammar as rejected, with the words of it that
 * were heard. The project's Java code parses it, finds tags and sends the events.
 */
final class NativeReco {
    static final String INPUT = "com.ibm.speech.recognition.input";
    static boolean debug;
    static PrintStream log = System.out;
    static final Map engines = Collections.synchronizedMap(new WeakHashMap());
    static final long start = System.currentTimeMillis();
    static final LinkedList lines = new LinkedList();
    static Thread reader;

    static final Pattern TOP = Pattern.compile("<<(.+)>> = <.+>\\.");
    static final Pattern HEAD = Pattern.compile("<(.+)> =");
    // a token, a rule reference, a bracket or operator, or an unquoted word
    static final Pattern ITEM = Pattern.compile("\"([^\"]*)\"|<([^>]+)>|([()|?*+])|([^\\s\"<>()|?*+]+)");

    /** A callback queued for the event thread. */
    interface Call {
	void to(Callbacks cb) throws RemoteException;
    }

    final LinkedList calls = new LinkedList();
    final Map grammars = new LinkedHashMap();	// engine grammar -> its words
    final Map patterns = new HashMap();		// engine grammar -> its expression
    final Map vocabs = new LinkedHashMap();	// engine vocabulary -> its phrases
    final Set enabled = new LinkedHashSet();
    boolean mic, decoder, done;
    int nextTag;

    static void dbg(String s) {
	if (debug) log.println("ibmreco: " + s);
    }

    static NativeReco of(Object self) {
	return (NativeReco) engines.get(self);
    }

    static String version() { return "VS"; }
    static void dbg(boolean on) { debug = on; }
    static void dbgFile(String name) throws IOException {
	log = new PrintStream(new FileOutputStream(name), true);
    }
    static void initialize(Object self) { engines.put(self, new NativeReco()); }
    static boolean VV98(Object self) { return false; }
    // The audio comes from the text source, whatever host or source the code names.
    static void audioHost(Object self, String host) {}
    static void audioSource(Object self, String source) {}
    static void saveAudio(Object self, boolean save) {}
    static void forceFinalize(Object self, boolean flush) {}
    static void playWords(Object self, int[] tags) {}
    static void discardSpeechData(Object self, int earliestSilenceMs, int ms) {}
    static void train(Object self, String[] tokens) {}
    static void newContext(Object self, String[] words) {}
    static int engineTimeMillis(Object self) { return (int) (System.currentTimeMillis() - start); }

    static void connect(Object self, String user, String enrollId, String task) {
	dbg("connected " + user + " " + enrollId + " " + task);
    }

    // Queues a callback for the event thread.
    synchronized void queue(Call call) {
	calls.add(call);
	notifyAll();
    }

    static void micOn(Object self) { of(self).mic = true; of(self).queue(cb -> cb.audio(true)); }
    static void micOff(Object self) { of(self).mic = false; of(self).queue(cb -> cb.audio(false)); }
    static void decoderOn(Object self) { of(self).decoder = true; of(self).queue(cb -> cb.decoder(true)); }
    static void decoderOff(Object self) { of(self).decoder = false; of(self).queue(cb -> cb.decoder(false)); }
    static void requestFocus(Object self) { of(self).queue(cb -> cb.focus(true)); }
    static void releaseFocus(Object self) { of(self).queue(cb -> cb.focus(false)); }

    static void deallocate(Object self) {
	NativeReco r = of(self);
	synchronized (r) {
	    r.done = true;
	    r.notifyAll();
	}
    }

    // --- grammars and vocabularies ---

    static void compile(Object self, String bnf, String dir) throws IOException {
	Map bodies = new HashMap();
	LinkedList tops = new LinkedList();
	String rule = null;
	StringBuffer body = null;
	for (Iterator i = Files.readAllLines(Paths.get(bnf)).iterator(); i.hasNext(); ) {
	    String l = ((String) i.next()).trim();
	    Matcher m;
	    if (l.startsWith("//")) continue;
	    if ((m = TOP.matcher(l)).matches()) tops.add(m.group(1));
	    else if ((m = HEAD.matcher(l)).matches()) { rule = m.group(1); body = new StringBuffer(); }
	    else if (l.equals(".") && rule != null) { bodies.put(rule, body.toString()); rule = null; }
	    else if (rule != null) body.append(l).append('\n');
	}
	for (Iterator i = tops.iterator(); i.hasNext(); ) {
	    String name = (String) i.next();
	    Set words = new LinkedHashSet();
	    words(name, bodies, words, new HashSet());
	    File fsg = new File(dir, ((RecoImpl) self).convertFilename(1, name) + ".fsg");
	    try (PrintWriter pw = new PrintWriter(fsg, "UTF-8")) {
		pw.println(regex(name, bodies, new HashSet()));
		for (Iterator w = words.iterator(); w.hasNext(); ) pw.println(w.next());
	    }
	}
    }

    // The words of a rule and of the rules it refers to.
    static void words(String rule, Map bodies, Set words, Set seen) {
	if (!seen.add(rule) || bodies.get(rule) == null) return;
	for (Matcher m = ITEM.matcher((String) bodies.get(rule)); m.find(); ) {
	    if (m.group(2) != null) words(m.group(2), bodies, words, seen);
	    else if (m.group(1) != null) words.addAll(split(m.group(1)));
	}
    }

    /**
     * The expression of a rule over an utterance's words, each followed by a space. A rule that
     * refers to itself, directly or not, matches nothing there.
     */
    static String regex(String rule, Map bodies, Set open) {
	if (bodies.get(rule) == null || !open.add(rule)) return "(?!)";
	StringBuffer re = new StringBuffer();
	for (Matcher m = ITEM.matcher((String) bodies.get(rule)); m.find(); ) {
	    if (m.group(2) != null) re.append("(?:").append(regex(m.group(2), bodies, open)).append(')');
	    else if (m.group(3) != null) re.append(m.group(3).equals("(") ? "(?:" : m.group(3));
	    else {
		re.append("(?:");
		for (Iterator w = split(m.group(1) != null ? m.group(1) : m.group(4)).iterator(); w.hasNext(); )
		    re.append(Pattern.quote(w.next() + " "));
		re.append(')');
	    }
	}
	open.remove(rule);
	return re.toString();
    }

    static java.util.List split(String s) {
	return s.trim().equals("") ? Collections.EMPTY_LIST : Arrays.asList(s.trim().split("\\s+"));
    }

    static void defineGrammar(Object self, String name, String fsg, boolean global)
	    throws GrammarException {
	NativeReco r = of(self);
	try {
	    java.util.List lines = Files.readAllLines(Paths.get(fsg));
	    Pattern re = Pattern.compile((String) lines.get(0));
	    synchronized (r) {
		r.grammars.put(name, new LinkedHashSet(lines.subList(1, lines.size())));
		r.patterns.put(name, re);
		if (global) r.enabled.add(name);
	    }
	} catch (IOException e) {
	    throw new GrammarException("cannot read " + fsg + ": " + e);
	}
    }

    static void defineVocab(Object self, String name, String[] phrases) {
	NativeReco r = of(self);
	synchronized (r) {
	    r.vocabs.put(name, Arrays.stream(phrases).map(NativeReco::split).collect(Collectors.toSet()));
	}
    }

    // Dictation hears any word, so the words added to or removed from "text" change nothing.
    static void addToVocab(Object self, String name, String[] words) {}
    static void removeFromVocab(Object self, String name, String[] words) {}

    static void undefine(Object self, String name) {
	NativeReco r = of(self);
	synchronized (r) {
	    r.grammars.remove(name);
	    r.patterns.remove(name);
	    r.vocabs.remove(name);
	    r.enabled.remove(name);
	}
    }

    static void enable(Object self, String name) {
	NativeReco r = of(self);
	synchronized (r) {
	    r.enabled.add(name);
	}
    }

    static void disable(Object self, String name) {
	NativeReco r = of(self);
	synchronized (r) {
	    r.enabled.remove(name);
	}
    }

    // The engine hears no alternatives to a dictated word.
    static IBMResultToken[] queryAlternates(Object self, int[] tags) {
	return new IBMResultToken[0];
    }

    // --- queries ---

    static IBMEngineCentral.Default queryDefault(Object self) {
	IBMEngineCentral.Default d = new IBMEngineCentral.Default();
	d.userId = "default";
	d.enrollId = "1";
	d.task = "general";
	return d;
    }

    static IBMEngineCentral.Task[] queryTasks(Object self) {
	IBMEngineCentral.Task t = new IBMEngineCentral.Task();
	t.task = "general";
	t.language = "EN_US";
	t.description = "US English general";
	t.dictation = true;
	return new IBMEngineCentral.Task[] {t};
    }

    static IBMEngineCentral.User[] queryUsers(Object self) {
	IBMEngineCentral.User u = new IBMEngineCentral.User();
	u.userId = "default";
	u.user = "Default user";
	u.description = "the engine's default user";
	return new IBMEngineCentral.User[] {u};
    }

    static IBMEngineCentral.EnrollId[] queryEnrollIds(Object self, String user) {
	IBMEngineCentral.EnrollId e = new IBMEngineCentral.EnrollId();
	e.enrollId = "1";
	e.language = "EN_US";
	e.description = "US English";
	return new IBMEngineCentral.EnrollId[] {e};
    }

    static String[] queryVocabs(Object self) {
	return new String[] {"text"};
    }

    // Formatting of dictated words: spoken form, written form, attach to previous, attach to next,
    // starts a sentence, case rule.
    static DM[] getDM(Object self) {
	return new DM[] {
	    new DM("period", ".", true, false, true, DM.DM_CASE_NONE),
	    new DM("comma", ",", true, false, false, DM.DM_CASE_NONE),
	    new DM("question-mark", "?", true, false, true, DM.DM_CASE_NONE),
	};
    }

    static String tempFile(Object self, String prefix) throws IOException {
	File f = File.createTempFile(prefix, null);
	f.delete();
	return f.getPath();
    }

    static String VVbin(Object self) {
	File bin = new File(System.getProperty("java.io.tmpdir"), "ibmreco-bin");
	bin.mkdirs();
	return bin.getPath();
    }

    // --- the event loop ---

    // Reads the spoken lines; at the end of a file it waits for more to be written.
    static synchronized void startInput() {
	if (reader != null) return;
	reader = new Thread("ibmreco input") {
	    public void run() {
		try {
		    String name = System.getProperty(INPUT);
		    BufferedReader in = new BufferedReader(new InputStreamReader(
			name == null ? System.in : new FileInputStream(name), "UTF-8"));
		    while (true) {
			String line = in.readLine();
			if (line == null) {
			    if (name == null) return;
			    Thread.sleep(50);
			    continue;
			}
			synchronized (lines) {
			    lines.add(line);
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	};
	reader.setDaemon(true);
	reader.start();
    }

    // The next utterance, once the microphone and decoder are on and something listens.
    String nextLine() {
	if (!mic || !decoder || enabled.isEmpty()) return null;
	synchronized (lines) {
	    return lines.isEmpty() ? null : (String) lines.removeFirst();
	}
    }

    /**
     * Runs on the caller's thread until deallocate: makes the queued callbacks and recognizes the
     * lines read, outside the engine's lock.
     */
    static void events(Object self, Object callbacks) throws Exception {
	NativeReco r = of(self);
	Callbacks cb = (Callbacks) callbacks;
	startInput();
	while (true) {
	    Call call = null;
	    String line = null;
	    synchronized (r) {
		while (!r.done && r.calls.isEmpty() && (line = r.nextLine()) == null) r.wait(50);
		if (r.done) return;
		if (line == null) call = (Call) r.calls.removeFirst();
	    }
	    if (call != null) call.to(cb);
	    else r.recognize(cb, line);
	}
    }

    void recognize(Callbacks cb, String line) throws RemoteException {
	java.util.List words = split(line);
	if (words.isEmpty()) return;
	String said = String.join(" ", words);
	dbg("heard '" + said + "'");
	String hit = null, reject = null;
	IBMResultToken[] tokens = null;
	synchronized (this) {
	    for (Iterator i = enabled.iterator(); hit == null && i.hasNext(); ) {
		String name = (String) i.next();
		Set g = (Set) grammars.get(name), v = (Set) vocabs.get(name);
		if (g != null && ((Pattern) patterns.get(name)).matcher(said + " ").matches()
		    || v != null && v.contains(words)) hit = name;
		else if (g != null && reject == null) reject = name;
	    }
	    if (hit == null && enabled.contains("text")) {
		tokens = new IBMResultToken[words.size()];
		for (int i = 0; i < tokens.length; i++)
		    tokens[i] = new IBMResultToken((String) words.get(i), nextTag++);
	    }
	    if (hit == null && reject != null) {
		// the words it did hear of that grammar
		Set heard = new LinkedHashSet(words);
		heard.retainAll((Set) grammars.get(reject));
		said = String.join(" ", heard);
	    }
	}
	cb.speech(true);
	if (hit != null) {
	    cb.word(hit, said);
	    cb.phrase(hit, true);
	} else if (tokens != null) {
	    cb.firm("text", tokens);
	    cb.text("text");
	    cb.completed();
	} else if (reject != null) {
	    cb.word(reject, said);
	    cb.phrase(reject, false);
	}
	cb.speech(false);
    }
}
