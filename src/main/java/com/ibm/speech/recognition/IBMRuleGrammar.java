/*
 * Keeps a speech rule grammar: named rules with public and enabled flags, explicit imports, and
 * the set of rule names those rules reference. Rules come from setRule/deleteRule or from a reader
 * compiled by a grammar format, and each such change clears the resolve state and marks the engine
 * definitions stale. commitChanges then undefines stale engine entries, writes the rules as BNF,
 * has the engine compile them into one FSG file per public rule, defines those files, and enables
 * or disables each rule. In dictation mode, rules are expanded into word lists and defined as
 * vocabularies instead. A zip vendor format stores serialized grammar info followed by the
 * generated FSG files, and reading it back defines the grammar without recompiling.
 */
package com.ibm.speech.recognition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.Grammar;
import javax.speech.recognition.GrammarEvent;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

public class IBMRuleGrammar
    extends IBMGrammar
    implements IBMRuleGrammarExt, Serializable
{
    /**
     * Maps a rule name without angle brackets to its RuleInfo, which holds the rule, its public
     * and enabled flags, and the engine names of its grammar and vocab and the name it is
     * currently enabled as.
     */
    Hashtable rules = new Hashtable();
    /**
     * False after any definition change or after an IOException in defineGrammar. While false,
     * commitDefinitionChanges undefines every public rule's engine entries and defines them again.
     * The finally block of defineGrammar sets it back to true when no IOException occurred.
     */
    boolean engineVocabsValid = true;
    /**
     * Explicit imports used as a set: the RuleName is the key and the value is always an empty
     * string.
     */
    Hashtable imports = new Hashtable();
    /**
     * Every RuleName reached inside any rule added with setRule, used as a set like imports;
     * computeResolve scans it for implicit imports.
     */
    Hashtable references = new Hashtable();
    /**
     * Engine grammar and vocab names of deleted rules; the next commitDefinitionChanges undefines
     * each one and then empties the list.
     */
    Vector deletedRules = new Vector();
    /**
     * Maps "NULL", "VOID", "GARBAGE", full names such as "menu.open" and short names such as
     * "open" to a RuleName, or to the AMBIGUOUS marker. It stays null until computeResolve runs,
     * and every definition change sets it back to null.
     */
    Hashtable resolveTable = null;
    /**
     * Set true only by a computeResolve run with shortNames true; resolve and toBNF rebuild the
     * resolve table while it is false.
     */
    boolean checkedImports = false;
    /**
     * Set of grammars whose rules were imported; toBNF writes their rules after this grammar's
     * rules, and checkEngineVocabsValid checks them recursively.
     */
    Hashtable importedGrammars;
    /**
     * Set by delete(); the next commitChanges removes the grammar from the engine instead of
     * committing definitions.
     */
    boolean deleted = false;
    String root = null;
    String mode = new String("voice");
    int grammarFormat = 0;
    /**
     * Bitmask of RULETYPE_JSGF and RULETYPE_FSG over all rules. The value 0 means not yet
     * computed, and defineGrammar then computes it.
     */
    int ruleType = 0;
    static final int RULETYPE_JSGF = 1;
    static final int RULETYPE_FSG = 2;
    /**
     * Holds the last GrammarException from a step that is allowed to continue; commitChanges
     * clears it first and throws it after sending the commit event.
     */
    GrammarException exceptionOccurred = null;

    /**
     * Static, so it is shared by every grammar instance and only one engine compile runs at a time
     * across all grammars.
     */
    static Object compileSync = new Object();

    /**
     * Marker stored under a short name that two imports both supply; resolveInternal compares
     * against it by identity and fails on a match.
     */
    Object AMBIGUOUS = new Object();
    /**
     * Maps a URI with its fragment removed to the full grammar name it resolved to, so later
     * references to the same URL reuse the grammar that is already loaded.
     */
    Hashtable URIGrammars = new Hashtable();

    /**
     * Type tags written before each rule in the vendor stream and dispatched on by readRule;
     * stored grammars read back only while these values stay the same.
     */
    static final int ID_TOK = 0;
    static final int ID_NAM = 1;
    static final int ID_TAG = 2;
    static final int ID_CNT = 3;
    static final int ID_SEQ = 4;
    static final int ID_ALT = 5;
    static final int ID_FSG = 6;

    /**
     * Result class cached by needResult after its first load by name.
     */
    static Class ruleResultClass;

    // ----------------------- IBMGrammar methods -----------------------

    IBMRuleGrammar(IBMRecognizer recognizer, String name)
        throws IllegalArgumentException
    {
        super(recognizer, name);
        // A null name skips the duplicate check; a name already registered with the recognizer is
        // rejected before the grammar is used.
        if(name != null && recognizer.getRuleGrammar(name) != null) {
            throw new IllegalArgumentException("Grammar " + name + " is already defined");
        }
    }

    IBMRuleGrammar(IBMRecognizer recognizer, Reader grammar, String name, LoadArgs importArgs)
        throws IOException, GrammarException, SyntaxError
    {
        super(recognizer, null);
        // One buffered reader goes to the format factory and then to compile, so the choice of
        // format and the compile both read from the same stream.
        BufferedReader br = new BufferedReader(grammar, 1024);
        GrammarFormat gf = GrammarFormatFactory.createGrammarFormat(br);
        gf.compile(this, br, name);
        setGrammarFormat(gf.getGrammarFormatType());
        // shortNames false means an explicit or implicit import that cannot be found is skipped
        // rather than failing, and checkedImports stays false, so the first resolve builds the
        // table again.
        computeResolve(importArgs, false);            // find imports
    }

    IBMRuleGrammar(IBMRecognizer recognizer, SerialInfo info)
        throws IOException, GrammarException
    {
        super(recognizer, info.name);
        // These assignments share the hashtables held by info rather than copying them.
        this.rules = info.rules;
        this.root = info.root;
        this.mode = info.mode;
        this.grammarFormat = info.grammarFormat;
        this.references = info.references;
        this.imports = info.imports;
        // With shortNames true, any import that cannot be found throws, and checkedImports is set,
        // so resolution is not recomputed later.
        computeResolve(LoadArgs.noLoad, true);        // no imports
    }

    void needResult() {
        // The first call loads the result class by name and caches it, and later calls reuse the
        // cached class.
        needResult(ruleResultClass == null ?
                   (ruleResultClass = loadClass("com.ibm.speech.recognition.IBMRuleResult")) :
                   ruleResultClass);
    }

    void phrase(String ruleName, boolean accepted) {
        // Uses full confidence, 1.0.
        phrase(ruleName, accepted, 1.0f);
    }

    void phrase(String ruleName, boolean accepted, float confidenceLevel) {
        // Fills the pending result with the rule name and confidence and sends the update event,
        // first to this grammar's listeners and then to the recognizer's. It calls decoder(false)
        // between the update and the completion, then sends the completed event the same way.
        // Finally it clears result, so the next phrase starts a new one.
        dbg("phrase: " + ruleName + " accepted? - " + accepted);

        needResult();
        ((IBMRuleResult)result).ruleName = ruleName;
        ((IBMRuleResult)result).confLevel = confidenceLevel;

        // recognition updated
        ResultEvent ev = result.sendRecognitionUpdateEvent();

        IBMResult.sendResultEvent(ev, resultListeners);
        IBMResult.sendResultEvent(ev, recognizer.resultListeners);

		recognizer.decoder(false);

        // recognition completed
        ev = result.sendCompletedEvent(accepted);

        IBMResult.sendResultEvent(ev, resultListeners);
        IBMResult.sendResultEvent(ev, recognizer.resultListeners);

        result = null;
    }

    // ----------------------- RuleGrammar methods -----------------------

    public RuleParse parse(String[] tokens, String ruleName)
            throws GrammarException
    {
        // Creates a new Parser for each call.
        return new Parser(recognizer).parse(this, tokens, ruleName);
    }

    public RuleParse parse(FinalRuleResult result, int alt, String ruleName)
            throws GrammarException
    {
        // get tokens
        ResultToken[] toks = result.getAlternativeTokens(alt);
        // Converts the chosen alternative's tokens to their spoken text and parses them; returns
        // null when that alternative has no tokens.
        if(toks != null) {
            // convert tokens to string values
            int num = toks.length;
            String[] array = new String[num];
            for(int i = 0; i < num; i++) {
                array[i] = toks[i].getSpokenText();
            }
            return parse(array, ruleName);
        }
        return null;
    }

    public RuleParse parse(String text, String ruleName)
            throws GrammarException
    {
        // tokenize the string
        Vector tokens = new Vector();
        Reader r = new StringReader(text);
        // Splits the text into tokens with the JSGF tokenizer, then parses the token array exactly
        // as the String[] overload does.
        JSGF jsgf = new JSGF(tokens, r);
        jsgf.tokenize();
        // move to an array
        String[] array = new String[tokens.size()];
        tokens.copyInto(array);
        // parse
        return parse(array, ruleName);
    }

    private void grammarDefinitionChanged() {
        // Clears every piece of resolve state, so the next resolve or toBNF builds the table
        // again. definitionChange makes commitChanges send its event, and engineVocabsValid false
        // makes commitChanges redefine the engine entries.
        resolveTable = null;
        checkedImports = false;
        importedGrammars = null;
        definitionChange = true;
        engineVocabsValid = false;
    }

    void delete() {
        // Only sets a flag; the engine entries are removed at the next commitChanges.
        deleted = true;
    }

    void setName(String name) {
        dbg("setting name to '" + name + "' (was '" + this.name +"')");
        this.name = name;
        grammarDefinitionChanged();
    }

    private String normalize(String ruleName) {
        // Removes one surrounding pair of angle brackets: "<greeting>" becomes "greeting", and
        // "greeting" is returned unchanged. An empty string throws from charAt(0).
        if(ruleName.charAt(0) == '<' && ruleName.charAt(ruleName.length()-1) == '>') {
            ruleName = ruleName.substring(1,ruleName.length()-1);
        }
        return ruleName;
    }

    public void setRule(String ruleName, Rule rule, boolean publicVisible) {
        // A RuleParse is rejected; any other rule is stored as a copy, so later changes to the
        // caller's object do not reach this grammar.
        if(rule instanceof RuleParse) {
            throw new IllegalArgumentException("rule must not be RuleParse");
        }
        rule = rule.copy();
        // set up the rule info
        ruleName = normalize(ruleName);
        RuleInfo info = (RuleInfo)rules.get(ruleName);
        // An existing RuleInfo is reused, so a redefined rule keeps its enabled flag and its
        // engine names until the commit undefines them.
        if(info == null) {
            info = new RuleInfo(ruleName);
        }
        info.rule = rule;
        info.pub = publicVisible;
        // add the info to the collection of rule names
        rules.put(ruleName, info);
        // record the rule names referenced by the rule
        addReferences(rule);
        // mark as changed
        grammarDefinitionChanged();
    }

    public Rule getRule(String ruleName) {
        // Returns a copy; getRuleInternal returns the stored instance itself, so its callers must
        // not change that object.
        Rule rule = getRuleInternal(ruleName);
        if(rule != null) {
            rule = rule.copy();
        }
        return rule;
    }

    public Rule getRuleInternal(String ruleName) {
        ruleName = normalize(ruleName);
        RuleInfo info = (RuleInfo)rules.get(ruleName);
        return info == null ? null : info.rule;
    }

    public void deleteRule(String ruleName) {
        ruleName = normalize(ruleName);
        RuleInfo info = (RuleInfo)rules.get(ruleName);
        // An unknown name changes nothing in the table but still marks the grammar as changed.
        if(info != null) {
            // save the engine define names
            if(info.engineGrammar != null) {
                // Engine names are queued instead of undefined here, because the engine is only
                // called during commitChanges.
                deletedRules.addElement(info.engineGrammar);
            }
            if(info.engineVocab != null) {
                deletedRules.addElement(info.engineVocab);
            }
            // remove the info from the collection
            rules.remove(ruleName);            
        }
        // mark as changed
        grammarDefinitionChanged();
    }

    void setRootName(String root) {
        this.root = root;
    }
    public String getRootName() {
        return root;
    }

    void setGrammarMode(String mode) {
        // Stored in lower case, so the mode comparison in URI imports matches "Voice" against
        // "voice".
        this.mode = mode.toLowerCase();
    }
    public String getGrammarMode() {
        return mode;
    }

    void setGrammarFormat(int grammarFormat) {
        this.grammarFormat = grammarFormat;
    }
    public int getGrammarFormat() {
        return grammarFormat;
    }

    public Rule ruleFor(String grammar, int grammarFormat)
            throws GrammarException
    {
    	try {
        	// A ";" is appended to the text before parsing. A null rule becomes a SyntaxError,
        	// while an IOException is printed and null is returned.
        	Rule r = GrammarFormatFactory.createGrammarFormat(grammarFormat).ruleFor(new StringReader(grammar+";"));
        	if (r == null) {
        	    throw new SyntaxError("invalid grammar");
        	}
        	return r;
    	} catch (IOException e) {
    		e.printStackTrace();
    	}        
    	return null;
    }

    /**
     * Sets <code>fsgPath</code> as the value of the rule
     * with the name <code>ruleName</code>. The <code>fsgPath</code>
     * contains a file path to a Finite State Grammar (.fsg) file.
     *
     * @param ruleName the name of the rule
     * @param fsgPath a string containing the file path to the FSG file.
     * @exception NullPointerException if either of the arguments
     * is null
     * @exception IllegalArgumentException if unable to access <code>fsgPath</code>
     */
    public void setFSGRule(String ruleName, String fsgPath)
        throws NullPointerException, IllegalArgumentException
    {
        File fsgFile = new File(fsgPath);
        // The file must be an existing, readable regular file when the call is made. Only its path
        // is stored, the rule is always public, and the file is read when the grammar is defined.
        if(null != fsgFile && fsgFile.isFile() && fsgFile.canRead()) {
            setRule(ruleName, new RuleFSG(fsgPath), true);
        } else {
            throw new IllegalArgumentException("unable to access " + fsgPath);
        }
    }

    public Rule ruleForJSGF(String jsgf)
            throws GrammarException
    {
        return ruleFor(jsgf, 0);
    }

    public void addImport(RuleName name) {
        // Hashtable keys, so adding a name equal to an existing import replaces that entry instead
        // of adding a second one.
        imports.put(name, "");
        // mark as changed
        grammarDefinitionChanged();
    }

    public void removeImport(RuleName name) {
        imports.remove(name);
        // mark as changed
        grammarDefinitionChanged();
    }

    public RuleName[] listImports() {
        // The order of the array follows Hashtable enumeration, not the order of insertion.
        RuleName[] array = new RuleName[imports.size()];
        Enumeration e = imports.keys();
        int i = 0;
        while(e.hasMoreElements()) {
            array[i++] = (RuleName)e.nextElement();
        }
        return array;
    }

    void addReferences(Rule rule) {
        // Walks the rule tree and records every RuleName it reaches. For example, the sequence <a>
        // hello [<b>] records <a> and <b>. Tokens and FSG rules add nothing.
        if(rule instanceof RuleName) {
            references.put(rule, "");
        } else if(rule instanceof RuleSequence) {
            // add the sequence's references
            Rule[] rules = ((RuleSequence)rule).getRules();
            for(int i = 0; i < rules.length; i++) {
                addReferences(rules[i]);
            }
        } else if(rule instanceof RuleAlternatives) {
            // add the alternatives' references
            Rule[] rules = ((RuleAlternatives)rule).getRules();
            for(int i = 0; i < rules.length; i++) {
                addReferences(rules[i]);
            }
        } else if(rule instanceof RuleTag) {
            addReferences(((RuleTag)rule).getRule());
        } else if(rule instanceof RuleCount) {
            addReferences(((RuleCount)rule).getRule());
        } else if(rule instanceof RuleRepeat) {
            addReferences(((RuleRepeat)rule).getRule());
        }
    }

    public boolean isRulePublic(String ruleName)
            throws IllegalArgumentException
    {
        // Throws IllegalArgumentException for an unknown rule instead of returning false.
        ruleName = normalize(ruleName);
        // set up the rule info
        RuleInfo info = (RuleInfo)rules.get(ruleName);
        if(info == null) {
            throw new IllegalArgumentException(ruleName);
        }
        return info.pub;
    }

    private String[] getStringKeys(Hashtable ht) {
        // All keys are assumed to be Strings; the rules table is keyed by normalized names.
        String[] array = new String[ht.size()];
        int i = 0;
        for(Enumeration e = ht.keys(); e.hasMoreElements(); ) {
            array[i++] = (String)e.nextElement();
        }
        return array;
    }

    public String[] listRuleNames() {
        return getStringKeys(rules);
    }

    // ----------------------- Grammar methods -----------------------

    public boolean isActive() {
        // Active requires the active flag and also either GLOBAL mode or recognizer focus.
        return active && (activationMode == Grammar.GLOBAL ||
                          recognizer.testEngineState(Recognizer.FOCUS_ON));
    }

    public void setActivationMode(int mode) {
        // Only a change into or out of GLOBAL forces redefinition, because defineGrammar defines a
        // grammar as enabled only in GLOBAL mode. A change between the two non-GLOBAL modes keeps
        // the current definitions.
        if(mode == Grammar.GLOBAL && this.activationMode != Grammar.GLOBAL ||
           mode != Grammar.GLOBAL && this.activationMode == Grammar.GLOBAL)
        {
            // recompile since the activation mode is passed when defining the grammar
            grammarDefinitionChanged();
        }
        activationMode = mode;
    }

    public void setEnabled(boolean enable) {
        // Touches public rules only, so it never reaches the private setter's non-public check.
        for(Enumeration e = rules.elements(); e.hasMoreElements(); ) {
            RuleInfo info = (RuleInfo)e.nextElement();
            if(info.pub) {
                setEnabled(info.name, info, enable);
            }
        }
    }

    public void setEnabled(String[] ruleNames, boolean enable) {
        // Stops at the first unknown or non-public name; rules earlier in the array keep their new
        // state.
        for(int i = 0; i < ruleNames.length; i++) {
            setEnabled(ruleNames[i], enable);
        }
    }

    public void setEnabled(String ruleName, boolean enable) {
        ruleName = normalize(ruleName);
        setEnabled(ruleName, (RuleInfo)rules.get(ruleName), enable);
    }

    private void setEnabled(String ruleName, RuleInfo info, boolean enable) {
        if(info == null) {
                throw new IllegalArgumentException("unknown rule " + ruleName);
        }
        if(!info.pub) {
            throw new IllegalArgumentException("non-public rule " + ruleName);
        }
        // Only the flag is recorded; commitActivationChanges later enables or disables the rule in
        // the engine.
        info.enabled = enable;
    }

    public boolean isEnabled(String ruleName) {
        ruleName = normalize(ruleName);
        RuleInfo info = (RuleInfo)rules.get(ruleName);
        if(info == null) {
            throw new IllegalArgumentException("unknown rule name " + ruleName);
        }
        return info.enabled;
    }

    public boolean isEnabled() {
        // True if any rule is enabled; an empty grammar returns false.
        for(Enumeration e = rules.elements(); e.hasMoreElements(); ) {
            RuleInfo info = (RuleInfo)e.nextElement();
            if(info.enabled) {
                return true;
            }
        }
        return false;
    }

    // ------------------ internal methods ---------------------

    private String engineName(String grammarName, String ruleName) {
        // Grammar "menu" with rule "open" gives "menu.open"; vocab names add a "$" prefix to this
        // name.
        return grammarName + "." + ruleName;
    }

    // --- commit ---

    void commitChanges()
            throws GrammarException
    {
        // Cleared so that only errors from this commit are reported.
        exceptionOccurred = null;
        try {
            // A deleted grammar is only undefined; definition and activation changes are not
            // committed for it.
            if(deleted) {
                reallyDelete();
            } else {
                commitDefinitionChanges();
                commitActivationChanges();
            }
        } catch(RemoteException e) {
            e.printStackTrace();
            exceptionOccurred = new GrammarException(e.getMessage());
        }
        // The event is sent only when something changed, and it carries any stored exception. Both
        // flags are reset even after a failure, and the exception is thrown only after listeners
        // have received the event.
        if(activationChange || definitionChange) {
            deliverGrammarEvent(GrammarEvent.GRAMMAR_CHANGES_COMMITTED, exceptionOccurred);
            activationChange = false;
            definitionChange = false;
        }
        if(exceptionOccurred != null) {
            throw exceptionOccurred;
        }
    }

    private void reallyDelete() throws RemoteException {
        dbg("reallyDelete() "+name);
        // Removes the grammar from the recognizer first and then undefines the vocab and grammar
        // of each public rule; only public rules get engine names in defineGrammar and
        // defineVocab.
        recognizer.removeRuleGrammar(this);
        for(Enumeration e = rules.elements(); e.hasMoreElements(); ) {
            RuleInfo info = (RuleInfo)e.nextElement();
            if(info.pub) {
                if(info.engineVocab != null) {
                    recognizer.reco.undefine(info.engineVocab);
                }
                if(info.engineGrammar != null) {
                    recognizer.reco.undefine(info.engineGrammar);
                }
            }
        }
    }

    private void findRuleTypes() {
        // For example, one RuleFSG rule and two other rules give RULETYPE_FSG | RULETYPE_JSGF,
        // which is 3.
        ruleType = 0;
        for(Enumeration e = rules.elements(); e.hasMoreElements(); ) {
            RuleInfo info = (RuleInfo)e.nextElement();
            if(info.rule instanceof RuleFSG) {
                ruleType |= RULETYPE_FSG;
            } else {
                ruleType |= RULETYPE_JSGF;
            }
        }
        dbg("findingRuleTypes: "+ruleType);
    }

    private void defineGrammar(ZipOutputStream zos, ZipInputStream zis, boolean catchExceptions)
            throws GrammarException
    {
        // When zis is null, the JSGF rules are compiled from BNF; when zis is given, FSG files are
        // unpacked from the vendor stream. After that, each public rule is defined from its own
        // file. When zos is given, the generated files are also copied into the archive.
        // catchExceptions decides whether failures are stored in exceptionOccurred or thrown.
        boolean ioFailed = false;
        try {
            // The output directory is created once per recognizer and shared by all of its
            // grammars.
            if(recognizer.fsgDir == null) {
                String dirName = recognizer.reco.tempFile("bnf");
                recognizer.fsgDir = new File(dirName);
                dbg("fsgDir '" + recognizer.fsgDir+"'");
                recognizer.reco.mkdir(recognizer.fsgDir);
            }

            if (zis == null) {
                // When ruleType is 0 it has not been computed yet; commitDefinitionChanges fills
                // it in before calling this method.
                if(0 == ruleType){
                    findRuleTypes();
                }
                // write the BNF
                if((ruleType & RULETYPE_JSGF) != 0) {
                    long time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() : 0;
                    File bnfFile = new File(recognizer.fsgDir, name + ".bnf");
                    toBNF(bnfFile);
                    // compilations are serialized through a shared lock
                    synchronized(compileSync) {
                        // The engine writes the compiled files into fsgDir, which is where the
                        // loop below looks for them.
                        recognizer.reco.compile(bnfFile.getPath(), recognizer.fsgDir.getPath());
                    }
                    // delete the BNF file
                    if(!IBMRecognizer.dbgFlag) {
                        recognizer.reco.delete(bnfFile);
                    }
                    time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() - time : 0;
                }
            }
            else {
                readFSGs(zis, recognizer.fsgDir);
            }
            for(Enumeration e = rules.elements(); e.hasMoreElements(); ) {
                RuleInfo info = (RuleInfo)e.nextElement();
                if(info.pub) {
                    // undefine the previously defined grammar
                    if(info.engineGrammar != null) {
                        recognizer.reco.undefine(info.engineGrammar);
                    }
                    // determine the fully qualified engine grammar and file name
                    String engineName = engineName(name, info.name);
                    // The engine converts the dotted name into a file name, and ".fsg" is
                    // appended; readFSGs must produce files under the same names.
                    String fsgName = recognizer.reco.convertFilename(1, engineName);
                    fsgName = fsgName + ".fsg";
                    // get the FSG file
                    File fsgFile = null;
                    boolean deleteFSG = false;
                    // An FSG rule uses the caller's file, which is never deleted. Generated files
                    // are deleted after they are defined, unless debug mode is on.
                    if(info.rule instanceof RuleFSG) {
                        fsgFile = new File(((RuleFSG)info.rule).getFSGPath());
                        deleteFSG = false;
                        dbg("RuleFSG file: '"+((RuleFSG)info.rule).getFSGPath()+"'");
                    } else {
                        fsgFile = new File(recognizer.fsgDir, fsgName);
                        deleteFSG = true;
                        // The file is copied into the archive before the delete below removes it.
                        if(zos != null) {
                            writeFSG(zos, fsgFile, fsgName);
                        }
                    }
                    // define the grammar to the engine
                    boolean enabled = false;
                    try {
                        // The grammar is defined as enabled only in GLOBAL mode; other modes are
                        // enabled later by commitActivationChanges.
                        enabled = activationMode == Grammar.GLOBAL;
                        long time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() : 0;
                        recognizer.reco.defineGrammar(engineName, fsgFile.getPath(),
                                                      enabled);
                        time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() - time : 0;
                        // The engine name is recorded only after a successful define, so later
                        // undefine calls name only grammars that were defined.
                        info.engineGrammar = engineName;
                        recognizer.addGrammarEngineName(engineName, this, info.name);
                    } catch(GrammarException ex) {
                        if(!catchExceptions) {
                            throw ex;
                        } else {
                            exceptionOccurred = ex;
                        }
                    }
                    // delete the grammar file
                    if(!IBMRecognizer.dbgFlag && deleteFSG) {
                        recognizer.reco.delete(fsgFile);
                    }
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
            // Through the finally block this leaves engineVocabsValid false, so the next commit
            // tries the definition again. A stored GrammarException alone does not do this.
            ioFailed = true;
            GrammarException ex = new GrammarException(e.getMessage());
            if(!catchExceptions) {
                throw ex;
            }
            exceptionOccurred = ex;
        } finally {
            engineVocabsValid = !ioFailed;
        }
    }

    private void defineVocab() {
        // Only public, enabled rules that have no vocab yet are handled. A GrammarException is
        // stored, while a RemoteException is printed and leaves engineVocab null, so the next
        // commit tries that rule again.
        for(Enumeration e = rules.elements(); e.hasMoreElements(); ) {
            RuleInfo info = (RuleInfo)e.nextElement();
            if(info.pub && info.enabled) {
                if(info.engineVocab == null) {
                    String vocabName = "$" + engineName(name, info.name);
                    // Each possible word sequence of the rule becomes one vocab entry.
                    Vector vocab = toVocab(info.rule);
                    String[] array = new String[vocab.size()];
                    vocab.copyInto(array);
                    try {
                        recognizer.reco.defineVocab(vocabName, array);
                        info.engineVocab = vocabName;
                        recognizer.addGrammarEngineName(info.engineVocab, this, info.name);
                    } catch(GrammarException ex) {
                        exceptionOccurred = ex;
                    } catch(RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    boolean checkEngineVocabsValid()
    {
        dbg("checkEngineVocabsValid ("+getName()+") = " + engineVocabsValid);
        dbg("importedGrammars ("+getName()+") = " + importedGrammars);
        // Checks imported grammars recursively; if any of them is invalid, this grammar is marked
        // invalid as well, so its next commit redefines it.
        if(!engineVocabsValid)
            return false;  
        if(null == importedGrammars)
            return true;
        for(Enumeration e = importedGrammars.keys(); e.hasMoreElements(); ) {
            IBMRuleGrammar ig = (IBMRuleGrammar)e.nextElement();
            if(!ig.checkEngineVocabsValid()){
                return (engineVocabsValid = false);
            }
        }
        return true;
    }

    private void commitDefinitionChanges()
            throws GrammarException, RemoteException
    {
        // remove engine grammars and vocabs from deleted rules
        for(int i = 0; i < deletedRules.size(); i++) {
            String name = (String)deletedRules.elementAt(i);
            recognizer.reco.undefine(name);
        }
        deletedRules.removeAllElements();
        // undefine all engine grammars and vocabs
        if (! engineVocabsValid) {

            ruleType = 0;
            for(Enumeration e = rules.elements(); e.hasMoreElements(); ) {
                RuleInfo info = (RuleInfo)e.nextElement();
                if(info.pub) {
                    // disable previously enabled grammar
                    if(info.enabledAs != null) {
                        recognizer.reco.disable(info.enabledAs);
                    }
                    info.enabledAs = null;
                    // undefine previously defined vocab
                    if(info.engineVocab != null) {
                        recognizer.reco.undefine(info.engineVocab);
                    }
                    info.engineVocab = null;
                    // undefine previously defined grammar
                    if(info.engineGrammar != null) {
                        recognizer.reco.undefine(info.engineGrammar);
                    }
                    info.engineGrammar = null;
                }
                // update the rule types (used in defineGrammar)
                if(info.rule instanceof RuleFSG) {
                    ruleType |= RULETYPE_FSG;
                } else {
                    ruleType |= RULETYPE_JSGF;
                }
            }
        }
        // In grammar mode, redefinition happens only when the definitions are stale.
        if(!recognizer.dictationMode && (false == engineVocabsValid)){                
            defineGrammar(null, null, true);
        }
        // In dictation mode this runs on every commit, but it defines only the vocabs that are
        // missing.
        if(recognizer.dictationMode) {
            defineVocab();
        }
    }

    private void commitActivationChanges() throws RemoteException {
        // enable all enabled grammars
        boolean modal = recognizer.modal && (activationMode == Grammar.RECOGNIZER_FOCUS);
        activeButForFocus = false;
        for(Enumeration e = rules.elements(); e.hasMoreElements(); ) {
            RuleInfo info = (RuleInfo)e.nextElement();
            if(info.pub) {
                String name = null;
                // The target is the vocab name in dictation mode and the grammar name otherwise.
                // activeButForFocus becomes true when any rule would be enabled.
                if(info.enabled && !modal) {
                    if(recognizer.dictationMode) {
                        name = info.engineVocab;
                    } else {
                        name = info.engineGrammar;
                    }
                    activeButForFocus = true;
                }
                // if previously enabled and still the same, leave it alone
                if(info.enabledAs != null && !info.enabledAs.equals(name)) {
                    // disable the previously enabled grammar
                    recognizer.reco.disable(info.enabledAs);
                }
                // if now enabled, but not the same engine name, enable it
                if(name != null && !name.equals(info.enabledAs)) {
                    recognizer.reco.enable(name);
                }
                // set enabledAs to null or grammar/vocab name
                info.enabledAs = name;
            }
        }
    }

    // --- define ---

    /**
     * Produces a Vector of Strings containing all spoken sequences
     * that can be formed from the specified rule
     * (that is, all sentences that can be formed at the root level as well as
     * nested levels of the rule).
     */

    private Vector toVocab(Rule rule) {
        // Rule types not listed here, FSG rules included, return null.
        if(rule instanceof RuleAlternatives) {
            return toVocab((RuleAlternatives)rule);
        } else if(rule instanceof RuleSequence) {
            return toVocab((RuleSequence)rule);
        } else if(rule instanceof RuleName) {
            return toVocab((RuleName)rule);
        } else if(rule instanceof RuleToken) {
            return toVocab((RuleToken)rule);
        } else if(rule instanceof RuleTag) {
            return toVocab((RuleTag)rule);
        } else if(rule instanceof RuleCount) {
            return toVocab((RuleCount)rule);
        } else if(rule instanceof RuleRepeat) {
            return toVocab((RuleRepeat)rule);
        } else {
            return null;
        }
    }

    private Vector toVocab(RuleRepeat rule) {
        // Expands the rule returned by expand() instead of the repeat itself.
        return toVocab(rule.expand());
    }

    private Vector toVocab(RuleCount rule) {
        Vector strings = toVocab(rule.getRule());
        int count = rule.getCount();
        // Optional and zero-or-more add an empty entry, so [please] gives "please" and "". Repeats
        // are not unrolled: one-or-more gives the single occurrence only.
        if(count == RuleCount.OPTIONAL || count == RuleCount.ZERO_OR_MORE) {
            strings.addElement("");
        }
        return strings;
    }

    private Vector toVocab(RuleAlternatives rule) {
        Rule[] rules = rule.getRules();
        // Joins the lists of the alternatives in order, so (yes | no) gives "yes" and "no". A
        // first element must exist.
        Vector strings = toVocab(rules[0]);
        for(int r = 1; r < rules.length; r++) {
            Vector unified = toVocab(rules[r]);
            for(int j = 0; j < unified.size(); j++) {
                strings.addElement(unified.elementAt(j));
            }
        }
        return strings;
    }

    private Vector toVocab(RuleSequence rule) {
        Rule[] rules = rule.getRules();
        // Builds the cartesian product, joining each pair with one space. For example, (open |
        // close) [door] gives "open door", "open ", "close door" and "close ". Sizes multiply: 3
        // choices followed by 4 choices give 12 strings.
        Vector strings = toVocab(rules[0]);
        for(int r = 1; r < rules.length; r++) {
            Vector unified = toVocab(rules[r]);
            Vector temp = new Vector();
            for(int i = 0; i < strings.size(); i++) {
                String s1 = (String)strings.elementAt(i);
                for(int j = 0; j < unified.size(); j++) {
                    String s2 = (String)unified.elementAt(j);
                    String concat = s1 + " " + s2;
                    temp.addElement(concat);
                }
            }
            strings = temp;
        }
        return strings;
    }

    private Vector toVocab(RuleToken token) {
        Vector strings = new Vector();
        strings.addElement(token.getText());
        return strings;
    }

    private Vector toVocab(RuleTag tag) {
        return toVocab(tag.getRule());
    }

    private Vector toVocab(RuleName name) {
        Vector strings = new Vector();
        RuleName resolved = null;
        try {
            resolved = resolve(name);
        } catch(GrammarException ex) {
            exceptionOccurred = ex;
        }
        // NULL and GARBAGE give one empty entry, while VOID, an unresolved name or an unknown rule
        // give none. A resolve error is stored, and expansion carries on with an empty list.
        if(resolved == RuleName.NULL || resolved == GARBAGE) {
            strings.addElement("");
            return strings;
        }
        if(resolved == null || resolved == RuleName.VOID) {
            return strings;
        }
        IBMRuleGrammar g = (IBMRuleGrammar)recognizer.getRuleGrammar(resolved.getFullGrammarName());
        RuleInfo info = (g == null) ? null : (RuleInfo)g.rules.get(resolved.getSimpleRuleName());
        if(info == null) {
            return strings;
        }
        // Expands the rule in its own grammar, so that rule's references resolve against that
        // grammar's table.
        return g.toVocab(info.rule);
    }

    // --- imports ---

    private void computeResolve(LoadArgs importArgs, boolean shortNames)
            throws MalformedURLException, IOException, GrammarException
    {
        dbg("computeResolve("+importArgs+","+shortNames+") for :"+getName());

        // The order matters. First come the reserved names, then explicit imports with their full
        // and short names, where clashing short names become AMBIGUOUS. Then come this grammar's
        // full names, then implicit imports for qualified references that cannot yet be resolved.
        // Last, this grammar's short names are added with force, so local rules override imported
        // short names and AMBIGUOUS markers.
        resolveTable = new Hashtable();

        resolveTable.put("NULL", RuleName.NULL);
        resolveTable.put("VOID", RuleName.VOID);
        resolveTable.put("GARBAGE", GARBAGE);

        importedGrammars = new Hashtable();

        // do explicit imports
        for(Enumeration i = imports.keys(); i.hasMoreElements(); ) {
            importExplicit((RuleName)i.nextElement(), importArgs, shortNames);
        }
        // add my rules
        String[] ruleNames = listRuleNames();
        for(int i = 0; i < ruleNames.length; i++) {
            addResolveFull(this, ruleNames[i]);
        }
        // do implicit imports
        for(Enumeration r = references.keys(); r.hasMoreElements(); ) {
            RuleName name = (RuleName)r.nextElement();
            // Only qualified names whose full form is not yet in the table are imported
            // implicitly; unqualified names are left for resolveInternal to report.
            if(name.getFullGrammarName() != null && resolveInternal(name) == null) {
                importImplicit(name, importArgs, shortNames);
            }
        }
        // add short names for my own rules
        ruleNames = listRuleNames();
        for(int i = 0; i < ruleNames.length; i++) {
            addResolveShort(this, ruleNames[i], true);
        }
        if(shortNames) {
            checkedImports = true;
        }
    }

    private void fail(String why)
        throws GrammarException
    {
        // Always throws, with the grammar name appended to the message.
        throw new GrammarException(why + " in " + getName(), null);
    }

    private void addResolveFull(Grammar g, String r)
        throws GrammarException
    {
        // Grammar "menu" with rule "open" adds the key "menu.open".
        String name = g.getName() + "." + r;
        resolveTable.put(name, new RuleName(name));
    }

    private void addResolveShort(Grammar g, String r, boolean force)
        throws GrammarException
    {
        // The first import of "open" from "menu" maps "open" to menu.open. A second unforced add
        // of "open", even one from the same grammar, turns the entry into AMBIGUOUS. A forced add
        // always stores the name.
        Object o = resolveTable.get(r);
        if(o == null || force) {
            // add it
            String name = g.getName() + "." + r;
            resolveTable.put(r, new RuleName(name));
        } else if(o != null) {
            resolveTable.put(r, AMBIGUOUS);
        }
    }

    /**
     * for explicit imports, load the grammar.
     */

    private void importExplicit(RuleName name, LoadArgs importArgs,
                                boolean throwException)
            throws MalformedURLException, IOException, GrammarException
    {
        // An unqualified import fails whatever throwException is; a grammar that cannot be loaded
        // fails only when throwException is true.
        String gramName = name.getFullGrammarName();
        String rule = name.getSimpleRuleName();
        if(gramName == null) {
            fail("Bad import " + name);
        }
        IBMRuleGrammar gram =
             (IBMRuleGrammar)recognizer.loadJSGF(gramName, importArgs);
        if(gram != null) {
            importGrammar(gram, rule);
        } else if(throwException) {
            fail("Unknown import " + gramName);
        }
    }

    /**
     * for implicit imports, assume that the grammar's name was set to be the full grammar name.
     */

    private void importImplicit(RuleName name, LoadArgs importArgs,
                                boolean throwException)
            throws MalformedURLException, IOException, GrammarException
    {
    	// URI references take their own path. For any other reference, a missing grammar name or a
    	// grammar that cannot be loaded fails only when throwException is true.
    	if (name instanceof URIRuleName) {
    		importImplicit((URIRuleName)name,throwException);
    		return;
    	} 
    	
        String gramName = name.getFullGrammarName();
        if(gramName == null) {
            if(throwException) {
                fail("Unknown rule " + name);
            }
            return;
        }
        String rule = name.getSimpleRuleName();
        IBMRuleGrammar gram =
            (IBMRuleGrammar)recognizer.loadJSGF(gramName, importArgs);
        if(gram != null) {
            importGrammar(gram, rule);
        } else if(throwException) {
            fail("Unknown rule " + name);
        }
    }

    /**
     * resolve a URI rule reference, loading the referred grammar if needed.
     */

    private void importImplicit(URIRuleName uName, boolean throwException) 
            throws MalformedURLException, IOException, GrammarException
    {
    	dbg("importImplicit URIRuleName  : "+uName.getURI()+" resolved? "+uName.isResolved());

    	// The grammar is looked up in this order. First the registered grammar of an
    	// already-resolved name, then the grammar this URL was loaded as earlier. Last comes what
    	// resolveURI returns: a String names a registered grammar, a Reader is loaded, and
    	// anything else means loading the URL itself.
    	IBMRuleGrammar gram = null;
        boolean delete = false;
    	if (uName.isResolved()) {
        	String gramName = uName.getFullGrammarName();
	        if(gramName == null) {
	            if(throwException) {
	                fail("Unknown rule " + uName);
	            }
	            return;
	        }
  	        gram = (IBMRuleGrammar)recognizer.getRuleGrammar(gramName);
    	} 
    	if (null == gram){
    		String grammarName = (String)URIGrammars.get(uName.getURL());
    		if (null != grammarName) {		/* URI already loaded, check it */
    			dbg(uName.getURL()+" previously loaded as "+grammarName);
    			gram = (IBMRuleGrammar)recognizer.getRuleGrammar(grammarName);
        	}  
    	}
    	if (null == gram) { 	/* have not resolved it , load it */
    		Object o = null;
    		try {
    			o = recognizer.resolveURI(uName);
    		} catch (Exception ex) {
    			fail(ex.getMessage());
    		}
    		if ((o instanceof String) ){
    			gram = (IBMRuleGrammar)recognizer.getRuleGrammar((String)o);
    		} else if (o instanceof Reader) {
    			gram = (IBMRuleGrammar)recognizer.loadJSGF((Reader)o);
                // delete marks a grammar loaded here, which is removed again if it cannot be used.
                delete = true;
    		} else {
    			URL url = null;
    			try {
    				url = new URL(uName.getURL());
    			} catch (MalformedURLException ex) {
    				fail("URLException URI Grammar <"+uName.getURI()+"> "+ex.getMessage());
    			}
                gram = (IBMRuleGrammar)recognizer.loadJSGF(url);
                delete = true;
    		} 
    	}
        if(gram != null) {
        	// the referred grammar must have the same mode
        	if (!gram.getGrammarMode().equals(getGrammarMode())) {
                if(delete) {
                    recognizer.deleteRuleGrammar(gram);
                }
                fail("Illegal reference to "+gram.getGrammarMode()+" grammar rule <"+uName.getURI()+"> from "+ getGrammarMode() +" grammar");
        	}
        	String rule = uName.getURIRuleName();
        	// The rule comes from the part after '#'; without that part the referenced grammar's
        	// root rule is used.
        	if (null == rule) rule = gram.getRootName();
        	if (null != rule) {	
            	importGrammar(gram, rule);
                // The URI name is rewritten to the full name "grammar.rule", and its URL is
                // remembered for later references.
                uName.setResolved(gram.getName()+"."+rule);
                dbg("resolved URIRuleName : "+uName.getURI()+" to "+uName.getRuleName());
                URIGrammars.put(uName.getURL(),uName.getFullGrammarName());
        	} else {
                if(delete) {
                    recognizer.deleteRuleGrammar(gram);
                }
    			if (throwException) {
    	            fail("No root rule for URI Grammar <"+uName.getURI()+"> referred");
    			}
        	}
        } else if(throwException) {
            fail("Unable to get URI Grammar <"+uName.getURI()+"> referred");
        }
        return;
    }
    
    private void importGrammar(IBMRuleGrammar g, String rule)
            throws MalformedURLException, IOException, GrammarException
    {
        importedGrammars.put(g, "");
        // "*" imports every rule of the grammar, adding the full and short name of each; otherwise
        // only the one rule is added.
        if(rule.equals("*")) {
            String[] ruleNames = g.listRuleNames();
            for(int i = 0; i < ruleNames.length; i++) {
                addResolveFull(g, ruleNames[i]);
                addResolveShort(g, ruleNames[i], false);
            }
        } else {
            addResolveFull(g, rule);
            addResolveShort(g, rule, false);
        }
    }

    private RuleName resolveInternal(RuleName name)
            throws GrammarException
    {
        // Looks up the name as written, either full like "menu.open" or short like "open". An
        // unknown name returns null and an ambiguous one throws.
        Object o = resolveTable.get(name.getRuleName());
        if(o == AMBIGUOUS) {
            fail("Ambiguous reference " + name);
            return null;
        }
        return (RuleName)o;
    }

    public RuleName resolve(RuleName name)
            throws GrammarException
    {
        try {
            // compute all imports if not done already
            if(!checkedImports) {
                computeResolve(LoadArgs.noLoad, true);
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw new GrammarException(e.getMessage());
        }
        return resolveInternal(name);
    }

    // --- write ---

    public String toString() {
        // Writes a "grammar" header line, one import line per import and one line per rule, with
        // "public " in front of public rules.
        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter(w);
        toPrintWriter(pw);
        pw.close();
        return w.toString();
    }

    private void toPrintWriter(PrintWriter pw) {
        pw.println("grammar "+name+";");
        for(Enumeration e = imports.keys(); e.hasMoreElements(); ) {
            RuleName importname = (RuleName)e.nextElement();
            pw.println("import "+importname+";");
        }
        for(Enumeration e = rules.elements(); e.hasMoreElements(); ) {
            RuleInfo info = (RuleInfo)e.nextElement();
            if(info.pub) pw.print("public ");
            pw.println("<"+info.name+"> = "+info.rule+";");
        }
    }

    private void toBNF(File bnfFile)
            throws MalformedURLException, IOException, GrammarException
    {
        dbg("toBNF("+bnfFile+") for "+getName());
        // The writer is closed even when the conversion fails; the new table records which
        // grammars have already been written.
        FileOutputStream fw = new FileOutputStream(bnfFile);
        PrintWriter pw = new PrintWriter(fw);
        try {
            toBNF(pw, true, new Hashtable());
        } finally {
            pw.close();
        }
    }

    private void toBNF(PrintWriter pw, boolean topLevel, Hashtable already)
            throws MalformedURLException, IOException, GrammarException
    {
        // The table must exist because every rule reference is written in its resolved full form.
        if(!checkedImports) {
            computeResolve(LoadArgs.noLoad, true);
        }
        pw.println("//"+getName());
        pw.println();
        // FSG rules are skipped. Each other rule is written as "<menu.open> =", then its body
        // indented by 2, then ".". At top level a public rule also gets a line "<<menu.open>> =
        // <menu.open>.".
        for(Enumeration e = rules.keys(); e.hasMoreElements(); ) {
            String name = (String)e.nextElement();
            RuleInfo info = (RuleInfo)rules.get(name);
            Rule rule = info.rule;
            if(rule instanceof RuleFSG) {
                continue;
            }
            String ruleName = "<"+getName() + "." + name+">";
            if(info.pub && topLevel) {
                pw.println("<"+ruleName + "> = " + ruleName + ".");
            }
            pw.println(ruleName + " =");
            toBNF(pw, rule, 2, "");
            pw.println(".");
            pw.println();
        }
        // all done
        already.put(this, "");
        // now handle imports
        for(Enumeration i = importedGrammars.keys(); i.hasMoreElements(); ) {
            IBMRuleGrammar g = (IBMRuleGrammar)i.nextElement();
            // but only those not already done
            if(already.get(g) == null) {
                g.toBNF(pw, false, already);
            }
        }
    }

    private void toBNF(PrintWriter pw, Rule rule, int depth, String is)
            throws GrammarException
    {
        // Rule types not listed here, FSG rules included, write nothing.
        if(rule instanceof RuleSequence) {
            toBNF(pw, (RuleSequence)rule, depth, is);
        } else if(rule instanceof RuleAlternatives) {
            toBNF(pw, (RuleAlternatives)rule, depth, is);
        } else if(rule instanceof RuleName) {
            toBNF(pw, (RuleName)rule, depth, is);
        } else if(rule instanceof RuleToken) {
            toBNF(pw, (RuleToken)rule, depth, is);
        } else if(rule instanceof RuleTag) {
            toBNF(pw, (RuleTag)rule, depth, is);
        } else if(rule instanceof RuleCount) {
            toBNF(pw, (RuleCount)rule, depth, is);
        } else if(rule instanceof RuleRepeat) {
            toBNF(pw, (RuleRepeat)rule, depth, is);
        }
    }

    private void toBNF(PrintWriter pw, RuleRepeat rule, int depth, String is)
           throws GrammarException
    {
        // Writes the rule returned by expand().
        toBNF(pw, rule.expand(), depth, is);
    }

    private void toBNF(PrintWriter pw, RuleCount rule, int depth, String is)
            throws GrammarException
    {
        String which = null;
        // The operator is "+", "*" or "?", and null for any other count. It is passed down as a
        // suffix, so [<a>] inside a zero-or-more gives "*", and an optional nested in an optional
        // stays "?".
        if(rule.getCount() == RuleCount.ONCE_OR_MORE) {
            which = "+";
        } else if(rule.getCount() == RuleCount.ZERO_OR_MORE) {
            which = "*";
        } else if(rule.getCount() == RuleCount.OPTIONAL) {
            which = "?";
        }
        // a count inside another: the same count stays, two different ones make "*"
        toBNF(pw, rule.getRule(), depth,
              (is == null || is.length() == 0 || is.equals(which)) ? which : "*");
    }

    private void toBNF(PrintWriter pw, RuleTag rule, int depth, String is)
            throws GrammarException
    {
        toBNF(pw, rule.getRule(), depth, is);
    }

    private void toBNF(PrintWriter pw, RuleAlternatives rule, int depth, String is)
            throws GrammarException
    {
        Rule[] rules = rule.getRules();
        // if we have alternatives
        if(rules.length != 1) {
            pw.println(indent(depth) + "(");
            for(int i = 0; i < rules.length; i++) {
                if(i > 0) {
                    pw.println(indent(depth) + "|");
                }
                toBNF(pw, rules[i], depth+2, "");
            }
            pw.println(indent(depth) + ") " + ((is!=null)? is : ""));
        } else {
            // do it's only rule
            toBNF(pw, rules[0], depth, is);
        }
    }

    private void toBNF(PrintWriter pw, RuleSequence rule, int depth, String is)
            throws GrammarException
    {
        Rule[] rules = rule.getRules();
        // if we have a sequence
        if(rules.length != 1) {
            // Any suffix that is not null, including "", wraps the sequence in parentheses; only a
            // null suffix writes the elements unwrapped at the same depth.
            boolean more = (is != null);
            if(more) {
                pw.println(indent(depth) + "(");
            }
            if(rules.length == 0) {
                // this represents the same as (<NULL>)
                pw.println(indent(depth) + "\"\"");
            }
            for(int i = 0; i < rules.length; i++) {
                toBNF(pw, rules[i], more ? depth+2 : depth, "");
            }
            if(more) {
                pw.println(indent(depth) + ") " + ((is!=null)?is:""));
            }
        } else {
            // do it's only rule
            toBNF(pw, rules[0], depth, is);
        }
    }

    private void toBNF(PrintWriter pw, RuleToken rule, int depth, String is) {
        pw.print(indent(depth));
        // At depth 4 with suffix "?", the token open is written as four spaces, "open" in quotes,
        // a space and "?".
        pw.println("\""+rule.getText()+"\" "+((is!=null)?is:""));
    }

    private void toBNF(PrintWriter pw, RuleName rule, int depth, String is)
            throws GrammarException
    {
        pw.print(indent(depth));
        String which = null;
        // Uses the table directly, so the caller must have built it; an unknown name throws. NULL
        // and GARBAGE become an empty quoted token, VOID becomes fixed text, and any other name
        // becomes its full name in angle brackets.
        RuleName resolved = resolveInternal(rule);
        if(resolved == null) {
            throw new GrammarException("Unknown rule " + rule);
        }
        if(resolved == RuleName.NULL || resolved == GARBAGE) {
            which = "\"\"";
        } else if(resolved == RuleName.VOID) {
            which = "(2 9 8 3 4)";
        } else {
            which = "<"+resolved.getRuleName()+">";
        }

        pw.println(which+" "+((is!=null)?is:""));
    }

    // ----------------------- vendor format -----------------------

    IBMRuleGrammar() {
        // Builds a grammar with no recognizer and no name.
        super(null, null);
    }

    // --- write ---

    void writeVendorGrammar(OutputStream os)
        throws IOException
    {
        dbg("writing Grammar '" + name + "' to vendor format");
        // The first entry, "grammar", holds the serialized SerialInfo. defineGrammar then defines
        // the rules to the engine and adds each generated FSG file as a further entry.
        ZipOutputStream zos = new ZipOutputStream(os);
        ZipEntry ze = new ZipEntry("grammar");
        zos.putNextEntry(ze);
        // write the grammar info
        ObjectOutputStream oos = new ObjectOutputStream(zos);
        oos.writeObject(new SerialInfo(this));
        oos.flush();
        zos.closeEntry();
        // write the FSG files
        try {
            defineGrammar(zos, null, false);
        } catch(GrammarException e) {
            // A GrammarException becomes an IOException that keeps the same message.
            throw new IOException(e.getMessage());
        }
        // all done
        zos.finish();
    }

    void writeFSG(ZipOutputStream zos, File fsgFile, String fsgName)
        throws IOException
    {
        // open the input stream
        InputStream is = new FileInputStream(fsgFile);
        // The entry is named after the engine file name, so readFSGs recreates the file under the
        // name that defineGrammar looks for; the input is closed even on failure.
        try {
            // write a zip entry
            ZipEntry ze = new ZipEntry(fsgName);
            zos.putNextEntry(ze);
            // now write the fsg
            int read = 0;
            byte[] buffer = new byte[1024];
            while((read = is.read(buffer)) >= 0) {
                zos.write(buffer, 0, read);
            }
            // all done
            zos.closeEntry();
        } finally {
            is.close();
        }
    }

    // --- read ---

    static RuleGrammar readVendorGrammar(IBMRecognizer reco, InputStream is)
        throws IOException
    {
        try {
            long time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() : 0;
            // open the zip
            ZipInputStream zis = new ZipInputStream(is);
            // The first entry is taken to be the serialized grammar info and the remaining entries
            // to be FSG files.
            ZipEntry ze = zis.getNextEntry();
            // read the header info
            ObjectInputStream ois = new ObjectInputStream(zis) {
                protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
                {
                    // Any class whose name isGrammarClass does not accept is rejected before it is
                    // loaded.
                    if(!isGrammarClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in grammar");
                    }
                    return super.resolveClass(desc);
                }
            };
            SerialInfo info = (SerialInfo)ois.readObject();
            time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() - time : 0;
            // create the rule grammar object
            time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() : 0;
            // The grammar is registered with the recognizer before defineGrammar unpacks the FSG
            // files into fsgDir and defines the rules. Any exception becomes an IOException.
            IBMRuleGrammar gram = new IBMRuleGrammar(reco, info);
            reco.addRuleGrammar(gram);
            time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() - time : 0;
            // read the .fsg files
            time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() : 0;
            gram.defineGrammar(null, zis, false);
            time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() - time : 0;
            dbg("read Grammar '" + gram.name + "' from vendor format");
            return gram;
        } catch(Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    void readFSGs(ZipInputStream zis, File dir)
        throws IOException
    {
        long time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() : 0;
        for(ZipEntry ze = null; (ze = zis.getNextEntry()) != null; ) { // loop through zip entries
            File fsgFile = new File(dir, ze.getName());
            // reject entries that would be written outside dir
            if(!fsgFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("invalid entry " + ze.getName());
            }
            OutputStream fos = new FileOutputStream(fsgFile);
            try {
                int read = 0;
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the current entry, which ends the copy for that
                // file.
                while((read = zis.read(buffer)) >= 0) {
                    fos.write(buffer, 0, read);
                }
            } finally {
                fos.close();
            }
        }
        time = IBMRecognizer.dbgFlag ? System.currentTimeMillis() - time : 0;
    }

    // --- read / write Rule ---

    static Rule readRule(ObjectInputStream ois)
        throws IOException
    {
        // Each rule is an int tag followed by its fields, with child rules read recursively; an
        // unknown tag throws.
        int type = ois.readInt();
        if(type == ID_TOK) {
            return readTok(ois);
        } else if(type == ID_NAM) {
            return readNam(ois);
        } else if(type == ID_TAG) {
            return readTag(ois);
        } else if(type == ID_CNT) {
            return readCnt(ois);
        } else if(type == ID_SEQ) {
            return readSeq(ois);
        } else if(type == ID_ALT) {
            return readAlt(ois);
        } else if(type == ID_FSG) {
            return readFSGRule(ois);
        } else {
            throw new IOException("unknown rule type");
        }
    }

    static void writeRule(ObjectOutputStream oos, Rule rule)
        throws IOException
    {
        // Each writer writes its tag and then its fields. A RuleRepeat is written as its expanded
        // rule with no tag of its own, so it is read back as that expansion.
        if(rule instanceof RuleToken) {
            writeTok(oos, (RuleToken)rule);
        } else if(rule instanceof RuleName) {
            writeNam(oos, (RuleName)rule);
        } else if(rule instanceof RuleTag) {
            writeTag(oos, (RuleTag)rule);
        } else if(rule instanceof RuleCount) {
            writeCnt(oos, (RuleCount)rule);
        } else if(rule instanceof RuleRepeat) {
            writeRepeat(oos, (RuleRepeat)rule);
        } else if(rule instanceof RuleSequence) {
            writeSeq(oos, (RuleSequence)rule);
        } else if(rule instanceof RuleAlternatives) {
            writeAlt(oos, (RuleAlternatives)rule);
        } else if(rule instanceof RuleFSG) {
            writeFSGRule(oos, (RuleFSG)rule);
        } else {
            throw new IOException("unknown rule type " + rule.getClass());
        }
    }

    // RuleToken

    static void writeTok(ObjectOutputStream oos, RuleToken rule)
            throws IOException
    {
        oos.writeInt(ID_TOK);
        // Layout: the tag, then the token text in UTF.
        oos.writeUTF(rule.getText());
    }

    static RuleToken readTok(ObjectInputStream ois)
            throws IOException
    {
        String text = ois.readUTF();
        return new RuleToken(text);
    }

    // RuleName

    static void writeNam(ObjectOutputStream oos, RuleName rule)
            throws IOException
    {
        oos.writeInt(ID_NAM);
        // Only the name string is written, so readNam rebuilds a plain RuleName and URI details
        // are not kept.
        oos.writeUTF(rule.getRuleName());
    }

    static RuleName readNam(ObjectInputStream ois)
            throws IOException
    {
        String name = ois.readUTF();
        return new RuleName(name);
    }

    // RuleTag

    static void writeTag(ObjectOutputStream oos, RuleTag rule)
            throws IOException
    {
        oos.writeInt(ID_TAG);
        // The tag text comes before the child rule; readTag reads them in the same order.
        oos.writeUTF(rule.getTag());
        writeRule(oos, rule.getRule());
    }

    static RuleTag readTag(ObjectInputStream ois)
            throws IOException
    {
        String tag = ois.readUTF();
        Rule rule = readRule(ois);
        return new RuleTag(rule, tag);
    }

    // RuleCount

    static void writeCnt(ObjectOutputStream oos, RuleCount rule)
            throws IOException
    {
        oos.writeInt(ID_CNT);
        // The count value comes before the child rule.
        oos.writeInt(rule.getCount());
        writeRule(oos, rule.getRule());
    }

    static void writeRepeat(ObjectOutputStream oos, RuleRepeat rule)
           throws IOException
    {
        // No tag of its own is written; only the expansion is stored.
        writeRule(oos, rule.expand());
    }
    static RuleCount readCnt(ObjectInputStream ois)
        throws IOException
    {
        int count = ois.readInt();
        Rule rule = readRule(ois);
        return new RuleCount(rule, count);
    }

    // RuleSequence

    static void writeSeq(ObjectOutputStream oos, RuleSequence rule)
            throws IOException
    {
        oos.writeInt(ID_SEQ);
        Rule[] rules = rule.getRules();
        // The number of children is written first, and readSeq sizes its array from it.
        oos.writeInt(rules.length);
        for(int i = 0; i < rules.length; i++) {
            writeRule(oos, rules[i]);
        }
    }

    static RuleSequence readSeq(ObjectInputStream ois)
            throws IOException
    {
        // The array size comes from the stream, followed by that many rules.
        Rule[] rules = new Rule[ois.readInt()];
        for(int i = 0; i < rules.length; i++) {
            rules[i] = readRule(ois);
        }
        return new RuleSequence(rules);
    }

    // RuleAlternatives

    static void writeAlt(ObjectOutputStream oos, RuleAlternatives rule)
            throws IOException
    {
        oos.writeInt(ID_ALT);
        Rule[] rules = rule.getRules();
        // The same layout as a sequence, with its own tag.
        oos.writeInt(rules.length);
        for(int i = 0; i < rules.length; i++) {
            writeRule(oos, rules[i]);
        }
    }

    static RuleAlternatives readAlt(ObjectInputStream ois)
            throws IOException
    {
        // Mirrors readSeq but builds alternatives.
        Rule[] rules = new Rule[ois.readInt()];
        for(int i = 0; i < rules.length; i++) {
            rules[i] = readRule(ois);
        }
        return new RuleAlternatives(rules);
    }

    // RuleFSG

    static void writeFSGRule(ObjectOutputStream oos, RuleFSG rule)
        throws IOException
    {
        oos.writeInt(ID_FSG);
        // Only the path is written; the file's contents are not part of this record.
        oos.writeUTF(rule.getFSGPath());
    }

    static RuleFSG readFSGRule(ObjectInputStream ois)
        throws IOException
    {
        String fsgPath = ois.readUTF();
        return new RuleFSG(fsgPath);
    }

    // ----------------------- private methods -----------------------

    private static boolean isGrammarClass(String cls) {
        // Leading '[' of an array name are skipped. "[I" is accepted as a primitive array.
        // "[Ljava.util.Hashtable;" is reduced to "java.util.Hashtable" and checked. Any other
        // array form is rejected. Plain names must start with one of the listed package prefixes.
        int i = 0;
        while(i < cls.length() && cls.charAt(i) == '[') {
            i++;
        }
        if(i > 0) {
            if(cls.length() == i + 1) {
                return true; // array of primitives
            }
            if(cls.charAt(i) != 'L' || !cls.endsWith(";")) {
                return false;
            }
            cls = cls.substring(i + 1, cls.length() - 1);
        }
        return cls.startsWith("java.lang.") || cls.startsWith("java.util.") ||
               cls.startsWith("javax.speech.") || cls.startsWith("com.ibm.speech.");
    }

    private static String indent(int count) {
        // Returns count spaces, so 4 gives "    ", and 0 or less gives "".
        String s = "";
        for(int i = 0; i < count; i++) {
            s += " ";
        }
        return s;
    }

    // ----------------------- classes -----------------------

    static class SerialInfo implements Serializable {
        /**
         * Snapshot that writeVendorGrammar serializes and the restoring constructor reads; the
         * tables are held by reference, not copied.
         */
        String name;
        String root;
        String mode;
        int grammarFormat;
        Hashtable rules;
        Hashtable references;
        Hashtable imports;
        SerialInfo(IBMRuleGrammar gram) {
            this.name = gram.name;
            this.root = gram.root;
            this.mode = gram.mode;
            this.grammarFormat = gram.grammarFormat;
            this.rules = gram.rules;
            this.references = gram.references;
            this.imports = gram.imports;
        }
    }

    static class URIRuleName extends RuleName  {
    	protected String uri, mimeType;
    	protected boolean fResolved = false;
        public URIRuleName(String uri, String mimeType) {
        	// The rule name starts as the URI, followed by "~" and the MIME type when one is
        	// given: "g#top" with type "m" gives "g#top~m". setResolved later replaces it with a
        	// full rule name.
        	String ruleName = new String(uri);
        	if (null != mimeType) {
        		ruleName = ruleName.concat("~").concat(mimeType);
        	}
        	setRuleName(ruleName);
        	this.uri = uri;
        	this.mimeType = mimeType;
        	fResolved = false;
        }
        protected URIRuleName(String uri, String mimeType, boolean fResolved, String ruleName) {
        	this(uri,mimeType);
        	if (fResolved) {
        		setResolved(ruleName);
        	}
        }
        public Rule copy() {
        	// The copy keeps both the resolved state and the current rule name.
        	return new URIRuleName(uri,mimeType,fResolved,getRuleName());
        }
        public String getURI () { return uri; }
        public String getMimeType() { return mimeType; }
        /* URL drops the '#' */
        public String getURL() { 
        	// Splits at the last '#': "g#top" gives the URL "g" and the rule name "top", and a URI
        	// without '#' gives itself and a null rule name.
        	int i = uri.lastIndexOf('#');
        	return (i >= 0) ? uri.substring(0,i) : uri;
        } 
        public String getURIRuleName() {
        	int i = uri.lastIndexOf('#');
        	return (i >= 0) ? uri.substring(i+1) : null;
        } 
        public void setMimeType(String mimeType) {
        	this.mimeType = mimeType;
        }
        boolean isResolved() {
        	return fResolved;
        }
        void setResolved(String ruleName) {
        	fResolved = true;
        	setRuleName(ruleName);
        }
    }

    static class RuleFSG extends Rule {
        protected String fsgPath;
        public RuleFSG(String fsgPath) {
            // Stores only the path; the file is read when the grammar is defined.
            this.fsgPath = fsgPath;
        }
        public Rule copy() {
            return new RuleFSG(fsgPath);
        }
        public String toString() {
            // This text is what toPrintWriter prints for an FSG rule.
            return "$<"+fsgPath+">~<application/x-ibmfsg>";
        }
        public String getFSGPath() {
            return fsgPath;
        }
    }

    // ----------------------- debug -----------------------

    static void dbg(String text) {
        // Forwards to the recognizer's debug output.
        IBMRecognizer.dbg(text);
    }

    static Class loadClass(String name) {
        try {
            // A missing class becomes an unchecked NoClassDefFoundError, so callers need no throws
            // clause.
            return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
}
