/*
 * Translates JSML markup or plain text into a single engine command string made of backquote and
 * backslash control sequences. The constructor loads a phoneme table resource into two
 * longest-match tables, one for each direction of conversion. The public jsml2nat entry point
 * resets the tracked engine state and then works in four steps: it registers a start event, walks
 * the parsed JSML tree recursively, emits prosody changes only where they differ from that tracked
 * state, and registers an end event. apiParms holds the values set through the
 * SynthesizerProperties methods and is the starting point for every conversion.
 */
package com.ibm.speech.synthesis;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.speech.synthesis.SpeakableEvent;
import javax.speech.synthesis.SynthesizerProperties;
import javax.speech.synthesis.Voice;

class Converter implements SynthesizerProperties {

    boolean useSAPI = false;

    IBMSynthesizer synthesizer;

    Converter(IBMSynthesizer synthesizer, IBMVoice v) {

	this.synthesizer = synthesizer;
	apiParms = v.parms.copy();

	// read conversion table
	InputStream is = null;
	try {

	    is = getClass().getResourceAsStream("table.utf8");
	    // If the resource is absent, is stays null and building the reader throws; the catch below
	    // prints the error and both tables stay empty.
	    InputStreamReader isr = new InputStreamReader(is, "UTF8");
	    StreamTokenizer s = new StreamTokenizer(isr);

	    // The table is read as triples of words: operation, IPA symbol, engine symbol. The end of
	    // input is detected only on the first word of a triple.
	    while (true) {
		String op = nextWord(s);
		String ipa = nextWord(s);
		String nat = nextWord(s);
		if (op == null) {
		    break;
		}
		if (op.equals("<skip>")) {
		    // NOP
		}
		else if (op.equals("ipa2nat")) {
		    ipa2natTable.put(ipa, nat);
		}
		else if (op.equals("nat2ipa")) {
		    nat2ipaTable.put(nat, ipa);
		}
		else {
		    // default both ways
		    ipa2natTable.put(ipa, nat);
		    nat2ipaTable.put(nat, ipa);
		}
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	finally {
	    if (is != null) {
		try {
		    is.close();
		}
		catch (IOException e) {
		}
	    }
	}
    }

    private class Table {

	/**
	 * Tracks the longest key so that convert knows the widest segment worth trying.
	 */
	void put(String ipa, String nat) {
	    if (ipa.length() > maxLen) {
		maxLen = ipa.length();
	    }
	    table.put(ipa, nat);
	}

	/**
	 * Greedy longest-match translation with no separators, where characters that match no key are
	 * dropped. Example: with keys "a"->"A" and "ab"->"X" (maxLen 2), "abc" matches "ab" at index 0
	 * and gives "X"; "c" matches nothing and is skipped, so the result is "X".
	 */
	String convert(String xxx) {

	    String nat = "";
	    for (int i = 0; i < xxx.length();) {
		boolean found = false;
		for (int len = maxLen; len > 0; len--) {

		    if (i + len > xxx.length()) {
			continue;
		    }
		    String seg = xxx.substring(i, i + len);
		    String s = (String) table.get(seg);
		    if (s != null) {
			nat += s;
			found = true;
			i += len;
			break;
		    }
		}
		if (!found) {
		    i++;
		}
	    }

	    return nat;
	}

	Hashtable table = new Hashtable();
	int maxLen = 0;

    }

    private Table ipa2natTable = new Table();
    private Table nat2ipaTable = new Table();

    /**
     * Converts each whitespace-separated IPA word and wraps it as a bracketed engine phoneme
     * group; the groups are joined with single spaces.
     */
    private String ipa2nat(String ipa) {

	String b = "";
	for (StringTokenizer znut = new StringTokenizer(ipa); znut.hasMoreElements();) {
	    String seg = znut.nextToken();

	    String fads = ipa2natTable.convert(seg);
	    // Words without a leading syllable marker get ".0". If no '1' or '2' digit is present,
	    // every '0' becomes '1'. Example: a word converting to "kat" becomes ".0kat", then
	    // ".1kat", then "`[.1kat]".
	    if (!fads.startsWith(".")) {
		fads = ".0" + fads;
	    }
	    if (fads.indexOf("1") < 0 && fads.indexOf("2") < 0) {
		fads = fads.replace('0', '1');
	    }

	    fads = "`[" + fads + "]";
	    if (b.equals("")) {
		b = fads;
	    }
	    else {
		b += " " + fads;
	    }
	}

	return b;
    }

    /**
     * Inverse of ipa2nat. Only text inside each "`[...]" group is converted, and scanning stops at
     * the first group with no opening or closing mark.
     */
    String nat2ipa(String z) {

	String zi = "";
	for (int i = 0; i < z.length();) {
	    int j = z.indexOf("`[", i);
	    if (j < 0) {
		break;
	    }
	    int k = z.indexOf("]", j + 2);
	    if (k < 0) {
		break;
	    }
	    String N = z.substring(j + 2, k);

	    // A leading ".0" is always stripped. Otherwise the first two characters are stripped only
	    // when the group contains exactly one '.'. Example: ".1kat" has one dot and becomes "kat";
	    // ".1ka.2t" has two dots and is left whole.
	    if (! N.startsWith(".0")) {
		int cnt = 0;
		for (int n = 0; n < N.length(); n++) {
		    if (N.charAt(n) == '.') {
			cnt++;
		    }
		}
		if (cnt == 1) {
		    N = N.substring(2);
		}
	    }
	    else {
		N = N.substring(2);
	    }

	    String mop = nat2ipaTable.convert(N);
	    if (zi.equals("")) {
		zi = mop;
	    }
	    else {
		zi += " " + mop;
	    }
	    i = k + 1;

	}
	return zi;

    }

    /**
     * Numbers and other non-word tokens leave sval as set by StreamTokenizer, so null is returned
     * only at end of file.
     */
    private String nextWord(StreamTokenizer st) throws IOException {
	if (st.nextToken() == st.TT_EOF) {
	    return null;
	}
	return st.sval;
    }

    static void dbg(String s) {
	IBMSynthesizer.dbg(s);
    }

    Object source;

    /**
     * Registers the event with the synthesizer and embeds the returned id in a marker command, so
     * the engine can report when that point is reached.
     */
    private String doMark(String s, int type) {

	SpeakableEvent e = new SpeakableEvent(source, SpeakableEvent.MARKER_REACHED,
	    s, type);
	return " \\mrk=" + synthesizer.addMark(e) + "\\";
    }

    private String doEvent(int type) {

	SpeakableEvent e = new SpeakableEvent(source, type);
	return " \\mrk=" + synthesizer.addMark(e) + "\\";
    }

    Parms currentParms;
    Parms apiParms;
    Parms resetParms = new Parms();

    /**
     * Emits commands only for values that differ from currentParms and then updates currentParms
     * to match, so currentParms must be set before the first call. Range is not compared here.
     */
    String updateParms(Parms parms) {

	String s = "";

	boolean force = false;

	// Voices are compared by reference. After a switch, currentParms becomes the new voice's
	// defaults, so the pitch, volume and rate checks below compare against those defaults.
	if (parms.voice != currentParms.voice) {
	    if (parms.voice.voiceID != 0) {
		s += " `v" + parms.voice.voiceID + " ";
	    }
	    else {
		s += "\\Vce=Speaker=" + parms.voice.speaker + "\\";
	    }
	    currentParms = parms.voice.parms.copy();
	}

	if (force || (currentParms.pitch != parms.pitch)) {
	    if (useSAPI) {
		s += "\\pit=" + (int) (parms.pitch) + "\\";
	    }
	    else {
		s += " `vb" + (int) parms.pitch + " ";
	    }
	    currentParms.pitch = parms.pitch;
	}
	if (force || (currentParms.vol != parms.vol)) {
	    if (useSAPI) {
		// Volume is scaled to a 0–65535 range, for example 0.5 becomes 32767.
		s += "\\vol=" + (int) (parms.vol * 65535) + "\\";
	    }
	    else {
		s += " `vv" + (int) (parms.vol * 65535) + " ";
	    }
	    currentParms.vol = parms.vol;
	}
	if (force || (currentParms.rate != parms.rate)) {
	    if (useSAPI) {
		s += "\\spd=" + (int) (parms.rate) + "\\";
	    }
	    else {
		s += " `vs" + (int) (parms.rate) + " ";
	    }
	    currentParms.rate = parms.rate;
	}

	return s;
    }

    Hashtable levelMap;
    {
	levelMap = new Hashtable(20);
	levelMap.put("strong", " `4 ");
	levelMap.put("moderate", " `2 ");
	levelMap.put("none", " `0 ");
	levelMap.put("reduced", " `00 ");

	levelMap.put("00", " `00 ");
	levelMap.put("0", " `0 ");
	levelMap.put("1", " `1 ");
	levelMap.put("2", " `2 ");
	levelMap.put("3", " `3 ");
	levelMap.put("4", " `4 ");
    }

    Hashtable pauMap;
    {
	// Maps BREAK SIZE names to pauses in milliseconds, in the same " `p<msecs> " form that an
	// explicit MSECS attribute produces.
	pauMap = new Hashtable(20);
	pauMap.put("none", " `p0 ");
	pauMap.put("small", " `p150 ");
	pauMap.put("medium", " `p300 ");
	pauMap.put("large", " `p450 ");
    }

    Hashtable toneMap;
    {
	toneMap = new Hashtable(20);
	toneMap.put("low", " `al ");
	toneMap.put("high", " `ah ");
	toneMap.put("falling", " `af ");
	toneMap.put("rising", " `ar ");
	toneMap.put("scooped", " `as ");
	toneMap.put("downstepped", " `ad ");
    }

    Hashtable ageMap1;
    {
	// Keys are upper case because IBMVOICE attributes are upper-cased before lookup; the values
	// are bit flags for Voice.setAge.
	ageMap1 = new Hashtable(20);
	ageMap1.put("CHILD", new Integer(0x1));
	ageMap1.put("TEENAGER", new Integer(0x2));
	ageMap1.put("YOUNGER_ADULT", new Integer(0x4));
	ageMap1.put("MIDDLE_ADULT", new Integer(0x8));
	ageMap1.put("OLDER_ADULT", new Integer(0x10));
	ageMap1.put("DONT_CARE", new Integer(0xffff));
	ageMap1.put("NEUTRAL", new Integer(0x20));
    }

    Hashtable ageMap2;
    {
	ageMap2 = new Hashtable(20);
	ageMap2.put(new Integer(0x1), "Child");
	ageMap2.put(new Integer(0x2), "Adolescent");
	ageMap2.put(new Integer(0x4), "Adult");
	ageMap2.put(new Integer(0x8), "Adult");
	ageMap2.put(new Integer(0x10), "Elderly");
    }

    Hashtable genderMap1;
    {
	genderMap1 = new Hashtable(20);
	genderMap1.put("DONT_CARE", new Integer(0xffff));
	genderMap1.put("FEMALE", new Integer(0x1));
	genderMap1.put("MALE", new Integer(0x2));
	genderMap1.put("NEUTRAL", new Integer(0x4));
    }

    Hashtable genderMap2;
    {
	genderMap2 = new Hashtable(20);
	genderMap2.put(new Integer(0x2), "Male");
	genderMap2.put(new Integer(0x1), "Female");
	genderMap2.put(new Integer(0x4), "Neutral");
    }

    /**
     * Applies a prosody attribute to value. "reset" returns resetValue and a missing attribute
     * keeps value. "20%" scales 100 to 120, "12#" doubles the value (2 to the power of 12/12),
     * "+5" or "-5" adds, and a bare number replaces. Text that does not parse throws
     * NumberFormatException to the caller.
     */
    float num(JSML jsml, String name, float value, float resetValue) {

	String s = jsml.getAttribute(name);
	if (s == null) {
	    // not set
	}
	else if (s.equals("reset")) {
	    return resetValue;
	}
	else if (s.endsWith("%")) {
	    // is relative
	    float p = Float.valueOf(s.substring(0, s.length() - 1)).floatValue();
	    value = (float) (1 + p / 100.0) * value;
	}
	else if (s.endsWith("#")) {
	    // is relative
	    float p = Float.valueOf(s.substring(0, s.length() - 1)).floatValue();
	    value *= Math.pow(2, p / 12.0);
	}
	else if (s.startsWith("+") || s.startsWith("-")) {
	    // is relative
	    value += (Float.valueOf(s).floatValue());
	}
	else {
	    value = Float.valueOf(s).floatValue();
	}
	return value;
    }

    /**
     * Converts one element and its children. Any changes to parms are made on a copy, so they
     * reach only this element's descendants, never its siblings or parent.
     */
    private String jsml2nat(JSML jsml, Parms parms) {

	String s = "";

	// look for "mark"
	String m = jsml.getAttribute("MARK");
	if (m != null) {
	    if (! jsml.isEmpty()) {
		s += doMark(m, SpeakableEvent.ELEMENT_OPEN);
	    }
	    else {
		s += doMark(m, SpeakableEvent.ELEMENT_EMPTY);
	    }
	}

	// check EMPHASIS
	if (jsml.getName().equals("EMP")) {
	    // level, IBMTONE
	    String lvl = jsml.getAttribute("LEVEL");
	    String tone = jsml.getAttribute("IBMTONE");
	    // With neither attribute present, emphasis defaults to moderate. Names missing from the
	    // maps look up to null and are ignored.
	    if (lvl == null && tone == null) {
		lvl = "moderate";
	    }
	    String nlvl = null;
	    String ntone = null;
	    if (lvl != null) {
		nlvl = (String) levelMap.get(lvl);
	    }
	    if (tone != null) {
		ntone = (String) toneMap.get(tone);
	    }
	    // An empty EMP emits its commands at this point. A non-empty one stores them so that each
	    // word of its content is prefixed instead.
	    if (jsml.isEmpty()) {
		if (nlvl != null) {
		    s += nlvl;
		}
		if (ntone != null) {
		    s += ntone;
		}
	    }
	    else {
		// save level and tone
		parms = parms.copy();
		if (nlvl != null) {
		    parms.level = nlvl;
		}
		if (ntone != null) {
		    parms.tone = ntone;
		}
	    }

	}

	// check PROS
	if (jsml.getName().equals("PROS")) {
	    // rate vol pitch range
	    parms = parms.copy();
	    // A "reset" value falls back to the property values set through the API, not to the engine
	    // defaults.
	    parms.rate = num(jsml, "RATE", parms.rate, apiParms.rate);
	    parms.vol = num(jsml, "VOL", parms.vol, apiParms.vol);
	    parms.pitch = num(jsml, "PITCH", parms.pitch, apiParms.pitch);
	    parms.range = num(jsml, "RANGE", parms.range, apiParms.range);
	}

	// check IBMVOICE
	if (jsml.getName().equals("IBMVOICE")) {
	    Voice v = new Voice();
	    v.setAge(parms.voice.getAge());
	    v.setGender(parms.voice.getGender());
	    float r = parms.rate;
	    String age = jsml.getAttribute("AGE");
	    if (age != null) {
		Integer i = (Integer) ageMap1.get(age.toUpperCase());
		if (i != null) {
		    v.setAge(i.intValue());
		}
	    }
	    String gender = jsml.getAttribute("GENDER");
	    if (gender != null) {
		Integer i = (Integer) genderMap1.get(gender.toUpperCase());
		if (i != null) {
		    v.setGender(i.intValue());
		}
	    }
	    // Looks for a voice with the requested age and gender, starting from the current ones. On
	    // a match, all parameters switch to that voice's defaults except rate, which is carried
	    // over.
	    IBMVoice b = synthesizer.mode.findMatch(v);
	    if (b != null) {
		parms = b.parms.copy();
	    }
	    parms.rate = r;
	}

	if (jsml.getName().equals("BREAK")) {
	    // size (none, small, medium, large)
	    // msecs
	    String msecs = jsml.getAttribute("MSECS");
	    // MSECS and SIZE are independent, and both are emitted when both are given.
	    if (msecs != null) {
		s += " `p" + msecs + " ";
	    }
	    String size = jsml.getAttribute("SIZE");
	    if (size != null) {
		size = (String) pauMap.get(size);
	    }
	    if (size != null) {
		s += size;
	    }
	}

	// check SAYAS
	boolean obey = false;
	boolean literal = false;
	if (jsml.getName().equals("SAYAS")) {
	    String cls = jsml.getAttribute("CLASS");
	    if (cls != null && cls.equals("literal")) {
		literal = true;
	    }
	    String phon = jsml.getAttribute("PHON");
	    // PHON or SUB replaces the element's content; obey then stops the children from being
	    // spoken too.
	    if (phon != null) {
		s += ipa2nat(phon);
		obey = true;
	    }
	    String sub = jsml.getAttribute("SUB");
	    if (sub != null) {
		s += sub;
		obey = true;
	    }
	}

	// recurse on elements
	if (! obey && ! jsml.isEmpty()) {

	    String tl = "";
	    if (parms.tone != null) {
		tl += parms.tone;
	    }
	    if (parms.level != null) {
		tl += parms.level;
	    }

	    for (Enumeration f = jsml.elements(); f.hasMoreElements();) {
		Object o = f.nextElement();

		if (o instanceof String) {

		    // Pending prosody or voice changes are emitted before each text run so that they take
		    // effect on it.
		    String p = updateParms(parms);
		    s += p;

		    if (literal) {

			// insert level and tone
			String xyz = ((String) o).toUpperCase()
			    .trim();
			// Spells out the text: each non-whitespace character is upper-cased and prefixed with
			// tone and level. Letters are followed by ". " (or "." at the end) and digits by a
			// space except at the end. Example: "ab1" gives "A. B. 1" with the prefixes.
			for (int k = 0; k < xyz.length(); k++) {
			    char c = xyz.charAt(k);
			    if (!Character.isWhitespace(c)) {
				s = (s + tl + c);
				if (Character.isDigit(c)) {
				    if (k < (xyz.length() - 1)) {
					s = (s + " ");
				    }
				}
				else if (k < (xyz.length() - 1)) {
				    s = (s + ". ");
				}
				else {
				    s = (s + ".");
				}
			    }
			}
		    }
		    else {

			// insert level and tone
			if (tl.equals("")) {
			    s += (String) o;
			}
			else {
			    // Tone and level commands carry their own surrounding spaces, so they also
			    // separate the words here.
			    StringTokenizer x = new StringTokenizer(
				(String) o);
			    while (x.hasMoreTokens()) {
				String y = x.nextToken();
				s += tl + y;
			    }
			}

		    }

		}
		else if (o instanceof JSML) {
		    s += jsml2nat((JSML) o, parms);
		}
	    }
	}

	if (jsml.getName().equals("SENT") && s.trim().length() > 0) {
	    // Ends with ". " unless the last character is already punctuation.
	    s = s.trim();
	    if (Character.isLetterOrDigit(s.charAt(s.length() - 1))) {
		s += ". ";
	    }
	    else { // already punctuated
		s += " ";
	    }
	}

	if (jsml.getName().equals("PARA") && s.trim().length() > 0) {
	    s = s.trim();
	    char c = s.charAt(s.length() - 1);
	    // A final period is replaced by the paragraph-end command rather than kept beside it.
	    if (c == '.') { // replace terminal period
		s = s.substring(0, s.length() - 1) + " `/. ";
	    }
	    else if (Character.isLetterOrDigit(c)) { // add
						     // a period
		s += " `/. ";
	    }
	    else { // already punctuated
		s += " ";
	    }
	}

	// The closing marker comes after the content and sentence punctuation, so it fires once the
	// whole element has been spoken.
	if (m != null && (! jsml.isEmpty())) {
	    s += doMark(m, SpeakableEvent.ELEMENT_CLOSE);
	}

	return s;

    }

    /**
     * Without an XML declaration, the text is wrapped in a root element so that fragments with
     * several top-level parts still parse.
     */
    private String wrap(String s) {
	// add wrap
	if (! (s.startsWith("<?xml") || s.startsWith("<?XML"))) {
	    s = "<jsml>" + s + "</jsml>";
	}
	return s;
    }

    /**
     * o becomes the source of every marker event, and mode carries the text. The "\rst\" command
     * together with the reset of currentParms means the first text emits every value that differs
     * from the defaults.
     */
    String jsml2nat(Object o, String mode, boolean isSimpleJSML) {

	this.source = o;

	String s = "\\rst\\ ";
	currentParms = resetParms.copy();

	s += doEvent(SpeakableEvent.SPEAKABLE_STARTED);

	if (o instanceof InputStream) {
	    JSML j = JSML.parseJSML((InputStream) o);
	    s += jsml2nat(j, apiParms);
	}
	else if (isSimpleJSML) {
	    // simple text
	    s += updateParms(apiParms);
	    s += mode;
	}
	else {
	    mode = wrap(mode);
	    s += jsml2nat(JSML.parseJSML(mode), apiParms);
	}
	s += doEvent(SpeakableEvent.SPEAKABLE_ENDED);
	return s;

    }

    public void reset() {
	apiParms = resetParms.copy();
    }

    public float getPitch() {
	return apiParms.pitch;
    }

    public void setPitch(float p) {
	apiParms.pitch = p;
    }

    public float getPitchRange() {
	return apiParms.range;
    }

    public void setPitchRange(float r) {
	apiParms.range = r;
    }

    public float getSpeakingRate() {
	return apiParms.rate;
    }

    public void setSpeakingRate(float r) {
	apiParms.rate = r;
    }

    public float getVolume() {
	return apiParms.vol;
    }

    public void setVolume(float v) {
	apiParms.vol = v;
    }

    public Voice getVoice() {
	return apiParms.voice;
    }

    public void setVoice(Voice voice) {
	// With no matching voice, the settings stay unchanged. A match replaces pitch, range, rate and
	// volume with that voice's defaults.
	IBMVoice v = synthesizer.mode.findMatch(voice);
	if (v != null) {
	    apiParms = v.parms.copy();
	}
    }

    public Component getControlComponent() {
	return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

}
