package com.ibm.speech.vxml;

import com.ibm.speech.recognition.IBMRecognizer;
import com.ibm.speech.recognition.IBMRuleGrammar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleToken;

/**
 * <p>VXML {@code Grammar} element, including {@code grammar},
 *	{@code choice} and {@code option} elements.</p>
 */
class Grammar implements Parser.AddString, Parser.Finish {

	public static final String sccsid =
		"@(#) com/ibm/speech/vxml/Grammar.java, Browser, Regent, updtIY31187 SID=1.5.1.16 modified 02/02/06 16:31:18 extracted 02/05/31 23:06:31";

	public static final String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000.";

	private Platform platform;	// recognizer
	private GScope gScope;		// where grammar is defined
	private VScope vScope;		// where grammar is evaluated

	private Dialog dialog;		// dialog to which we eventually apply
	private String slot;		// slot to the item containing the grammar
	private String value;		// value for slot, usually null
	
	private String name = "???";
	
	private Fetch fetch;
							// either the fetch of a grammar or
	RuleGrammar ruleGrammar;	// the grammar we are building
	
	private StringBuffer stringGrammar;	// text of string grammar
	
	private String ruleName;	// name of rule to use in matching
	
	private boolean enabled;	// whether grammar patterns are enabled
	
	private static int gramno = 0;	    // grammar counter
	private int ruleno = 0;		    // rule counter within grammar
	
	private String channel = null;
									// channel: dtmf or voice
	static final String DTMF = "dtmf";
	static final String VOICE = "voice";
	
	static Hashtable grammarMap = new Hashtable();

	/**
	 * <p>Construct grammar within given scope.</p>
	 */
	Grammar(Scope scope, String scopeName, Fetch fetch)
		throws Event {
		    // The grammar is registered in the scope named by scopeName, while dialog and platform
		    // always come from the scope that contains the element.
		    gScope = findScope(scope, scopeName).getGScope();	// find where grammar is defined
		    dialog = scope.getDialog();		// dialog to be affected
		    platform = scope.getPlatform(); 	// platform to be used
		    this.fetch = fetch;

		    // This needs platform, so it must stay after the platform assignment.
		    stopList = getStopList(platform.getLocale());

		    // fetch the grammar if there is one
		    fetchRuleGrammar(true);

		    // register the grammar
		    gScope.addGrammar(this);
	}

	/**
	 * <p>Set slot and value associated grammar.</p>
	 */
	void setSlotValue(String slot, String value) {
		this.slot = slot;
		this.value = value;
	}

	/**
	 * <p>Set grammar channel.</p>
	 */
	void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * <p>Parser factory for expanding {@code grammar} elements.</p>
	 */
	public static Parser.Factory factory = new Parser.Factory() {
		public Object make(Object obj, Parser.Attrs attrs)
			throws Event {
			    // construct grammar, which causes it to be registered
			    // in the current {@code grammar} scope
			    String src = attrs.getOptional("src", null);
			    String scopeName = attrs.getOptional("scope", null);
			    String slot = null;
			    String value = null;
			    if (obj instanceof Item) {
				// grammar inside field
				slot = ((Item) obj).getSlot();
			    }
			    if (obj instanceof Choice) {
				// grammar inside choice
				slot = "choice";
				value = ((Choice) obj).getName();
				if (scopeName == null) {
				    // get scope from menu
				    scopeName = ((Choice) obj).getMenu().getScopeName();
				}
			    }
			    // for external grammar, fetch grammar pattern
			    Fetch fetch = null;
			    if (src != null) {
				fetch = new GrammarFetch((Scope) obj, attrs);
				fetch.setURL(src);
			    }
			    Grammar grammar = new Grammar((Scope) obj, scopeName, fetch);
			    grammar.setSlotValue(slot, value);
			    // voice for grammar elements, dtmf otherwise
			    grammar.setChannel(attrs.getName().equals("grammar") ? VOICE : DTMF);
			    return grammar;
		    }
	};

	/**
	 * <p>Find scope in which grammar is declared.  Note that this is
	 *	not the scope in which this grammar will be evaluated.</p>
	 */
	Scope findScope(Scope scope, String scopeName)
		throws Event {
		    String currentName = scope.getDocument().dlg();
		    if (scopeName == null || scopeName.equals(currentName)) {
			// default
			return scope;
		    } else if (scopeName.equals("document")) {
			// outer scope
			return scope.getDocument();
		    } else if (scopeName.equals("application")) {
			// root scope (which is loaded by an application root document)
			return scope.getApplication();
		    } else {
			throw Event.executionError("bad scope name "+scopeName);
		    }
	}

	/**
	 * <p>If the grammar pattern has not be set, build the {@link RuleGrammar}
	 *	from the grammar contents.</p>
	 */
	private void makeRuleGrammar()
		throws Event {
		    // Only inline grammars are built here. Fetched grammars get ruleGrammar from
		    // fetchRuleGrammar.
		    if (fetch != null) {
			throw Event.internalError("fetch!=null");
		    }
		    // have we already parsed this grammar?
		    if (ruleGrammar == null) {
			URL source = dialog.getDocument().source;
			String host = source.getHost().trim();
			String file = source.getFile().trim();
			int idx = file.indexOf("?");
			if(idx != -1)
			file = file.substring(0,idx);

			// The key joins host, the path without its query and the document's own grammar
			// counter. The Nth grammar of a page gets the same key on every load. For example,
			// host "h", file "/a.vxml?x=1" and counter 2 give "h./a.vxml.2".
			String key = file+"."+dialog.getDocument().gramno++;

			if (host != null && !host.equals("")) {
			    key = host +"."+key;
			}
			// A known key reuses its recognizer name. A new key takes the next value of the static
			// counter, such as "0", "1" and so on.
			name = (String) grammarMap.get(key);
			if (name==null) {
			     name = String.valueOf(gramno++);
			     grammarMap.put(key,name);
			}			

			ruleGrammar = platform.getRecognizer().getRuleGrammar(name);

			// Any grammar already held under this name is removed first, so the rules built now
			// replace those from an earlier load.
			if (ruleGrammar != null) {
			   ((IBMRecognizer) (platform.getRecognizer())).removeRuleGrammar((IBMRuleGrammar)ruleGrammar);
			}
			try {
			    ruleGrammar = platform.getRecognizer().newRuleGrammar(name);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
	}

	/**
	 * <p>{@link Parser.AddString} interface for adding string patterns.</p>
	 */
	public void addString(String text) {
		// Whitespace-only text is dropped, so stringGrammar stays null and finish adds no rule.
		if (text.trim().equals("")) {
			return;	// ignore whitespace
		}
		if (stringGrammar == null) {
			stringGrammar = new StringBuffer();
		}
		stringGrammar.append(text);
	}

	/**
	 * <p>Add a full rule to the grammar.</p>
	 */
	public void addRule(String name, String value, boolean isPublic)
		throws Event {
		    try {
			makeRuleGrammar();
			ruleGrammar.setRule(name, ruleGrammar.ruleForJSGF(value), isPublic);
		    } catch (GrammarException e) {
			throw Event.parseError(e);
		    }
	}

	/**
	 * <p>Add a short string pattern whose non-stop words may be spoken alone.</p>
	 */
	public void addSWYH(String s, String name) {
		// optional("New York") gives "New York | New [York] | [New] York", so either non-stop word
		// may be spoken alone. A stop word never gets its own alternative.
		String entry = "("+optional(s)+") {"+name+"}";
		// The separator goes in only after existing text, so the first alternative has no leading
		// "|".
		if (stringGrammar != null) {
			entry = " | "+entry;
		}
		addString(entry);
	}

	/**
	 * <p>Add a short string pattern.</p>
	 */
	public void addOption(String s, String name) {
		String entry = "("+s+") {"+name+"}";
		if (stringGrammar != null) {
			entry = " | "+entry;
		}
		addString(entry);
	}

	/**
	 * <p>Return grammar name.</p>
	 */
	public String getName() {
		return name;
	}

	/**
	 * <p>Return grammar channel.</p>
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * <p>Build the string grammar into a public rule of the {@link RuleGrammar}.</p>
	 */
	public void finish()
		throws Event {
		    if (stringGrammar != null) {
			try {
			    makeRuleGrammar();
			    // Rule names are unique within the grammar, for example "3__rule0" and then
			    // "3__rule1".
			    String ruleName = name+"__rule"+ruleno++;
			    String grammar = stringGrammar.toString();
			    ruleGrammar.setRule(ruleName, ruleGrammar.ruleForJSGF(grammar), true);
			} catch (GrammarException e) {
			    throw Event.parseError(e);
			}
		    }
	}

	// stop words

	static Hashtable stopTable = new Hashtable();	// cache of stop word lists

	private HashSet stopList;			// stop word list

	protected boolean nonStop(String s) {
		// The word is lowercased before lookup, so only lowercase entries in the stop list ever
		// match.
		return !stopList.contains(s.toLowerCase());
						// word is considered stop word
						// if it's on stop list
	}

	HashSet getStopList(Locale locale) {
	    HashSet list = null;
	    // The cache is shared by all grammars. The lock makes lookup and fill one step.
	    synchronized (stopTable) {
	      // check if the set of stop words is in our table
	      if(locale != null) {
		list = (HashSet)stopTable.get(locale);
	      }
	      if (list == null) {
		// stop word list not found
		list = new HashSet();
		try {
		  String stopString = platform.getResourceBundle().getString("stop");
		  StringTokenizer st = new StringTokenizer(stopString, ", ");
				// stop word list
		  while (st.hasMoreTokens()) {
	    	    list.add(st.nextToken());
		  }
	        }
		catch (Exception e) {
		  System.out.println("Warning: Cannot load stop list for " + locale);
		}
		finally {
		   // A failed load still caches the empty list, so that locale is never retried. A null
		   // locale is never cached and is reread on every call.
		   if(locale != null) {
		      // cache list for this locale
		      stopTable.put(locale, list);		
		   }  
		}
	      }
	    }
			
	    return list;
	}

	static final String punct = " ~`!@#$%^&*()_+={}[]:;\"\\<,>.?/\r\n";


	/**
	 * <p>Return grammar pattern for short list, making all non-stop
	 *	words optional.</p>
	 */
	private String optional(String s) {
		StringBuffer buf = new StringBuffer();
		StringTokenizer st = new StringTokenizer(s, punct, false);
		String[] word = new String[st.countTokens()];
		for (int i = 0; st.hasMoreElements(); i++) {
			word[i] = st.nextToken();
		}

		for (int i = 0; i < word.length; i++) {
			if (i > 0) {
				buf.append(" ");
			}
			buf.append(word[i]);
		}
		buf.append(" | ");
		boolean first = true;
		for (int i = 0; i < word.length; i++) {
			if (nonStop(word[i])) {
				if(!first)buf.append(" | ");
				first = false;
				for (int j = 0; j < word.length; j++) {
					RuleToken token = new RuleToken(word[j]);
					if (j > 0) buf.append(" ");
					if (j != i) {
					    buf.append("["+token+"]");
					} else {
					    buf.append(token);
					}
				}
			}
		}
		if (first) {
			buf.setLength(buf.length() - 3);	// no non-stop word: drop trailing " | "
		}
		return buf.toString();
	}

	// scope mechanism
	// fetch grammar once within scope
	// embody grammar in FSG once per scope
	// define an FSG to any scope which mentions grammar, but don't take
	// out dialog level copy because it can be changed; rather make new
	// grammar every time after being built

	private void fetchRuleGrammar(boolean prefetch)
	throws Event {
	    if (fetch != null && ruleGrammar == null) {	    // fetched grammar
		Object obj = prefetch ? fetch.prefetch() : fetch.fetch();	// fetch grammar
		if (obj != null) {
		    ruleGrammar = (RuleGrammar)obj;		// ... and get pattern
		    name = ruleGrammar.getName();		// get grammar name
		    // The rule name comes from the URL fragment, so "g.gram#city" selects "city". An empty
		    // fragment counts as none, and then all public rules are used.
		    ruleName = fetch.getFullURL().getRef();	// get rule name
		    if ("".equals(ruleName))			// grammar also outer rule
			ruleName = null;
		}
	    }
	}

	/**
	 * <p>Set whether grammar is enabled.</p>
	 */
	void setEnabled(boolean enabled)
		throws Event {
		    fetchRuleGrammar(false);

		    this.enabled = enabled;
		    // The flag is kept for every channel because process and collectRules check it. Only
		    // voice grammars touch recognizer state. The channel must be set before this is
		    // called.
		    if (ruleGrammar == null || !channel.equals(VOICE)) {
			return;		// channel=dtmf or no pattern: don't set enabled
		    }

		    if (Log.dbg) {
			Log.dbg("setEnabled("+enabled+") for "+name+" rule "+ruleName);
		    }

		    if (ruleName == null) {
			    ruleGrammar.setEnabled(enabled);
			} else {
			    ruleGrammar.setEnabled(ruleName, enabled);
			}
	}

	/**
	 * <p>Collect up grammar pattern for enabled grammars
	 *	in a given {@code fsg}.</p>
	 */
	void collectRules(FSG fsg)
	    throws Event {
		fetchRuleGrammar(false);

		if (!enabled)		// must be enabled
		    return;
		// A named rule is added whether or not it is public. Without a name, only public rules are
		// added.
		if (ruleName != null) {
		    fsg.addRule(ruleGrammar, ruleGrammar.getRule(ruleName));
		} else if (ruleGrammar != null) {
		    String[] names = ruleGrammar.listRuleNames();
			for (int j=0; j<names.length; j++) {
			    if (ruleGrammar.isRulePublic(names[j])) {
				fsg.addRule(ruleGrammar, ruleGrammar.getRule(names[j]));
			    }
			}
		}
	}

	/**
	 * <p>Process loop for a particular grammar.  Test input against
	 *	the grammar to see if we get a match.  If we do, build
	 *	an input item with appropriate slot and value.</p>
	 */
	Input process(String[] utterance)
		throws Event {
		    if (!enabled || ruleGrammar == null) {
			return null;		// grammar not enabled or no pattern
		    }
		    
		    RuleParse ruleParse = null;
		    try {
			if (ruleName != null) {
			    ruleParse = ruleGrammar.parse(utterance, ruleName);
			} else {
			    // parse with all rules
			    String[] names = ruleGrammar.listRuleNames();
			    // The first public rule that parses wins, in listRuleNames order.
			    for (int i = 0; ruleParse == null && i < names.length; i++) {
				if (ruleGrammar.isRulePublic(names[i])) {
				    ruleParse = ruleGrammar.parse(utterance, names[i]);
				    // ruleParse may be null
				}
			    }
			}
		    } catch (GrammarException e) {
			throw Event.executionError(e);
		    }
		    if (Log.dbg) {
			Log.dbg("utterance "+Util.join(utterance, " "));
		    }
		    if (Log.dbg) {
			Log.dbg("  channel "+channel);
		    }
		    if (Log.dbg) {
			Log.dbg("  ruleGrammar "+ruleGrammar.getName());
		    }
		    if (ruleParse != null) {
			// got a match
			Input input = new Input(dialog);
			// Choice grammars carry both slot and value, so a match fills the slot with the fixed
			// value.
			if (slot != null && value != null) {
			    input.setSlot(slot, value, false);
			} else {
			    // With no slot, every top-level property of the action result whose name does not
			    // start with "_" becomes its own slot.
			    if (slot == null) {
				// parse the action tags in the parse tree
				ActionTags actionTags = new ActionTags();
				String action = actionTags.getAction(ruleParse);
				dialog.getVScope().eval(action);
				Object[] keyList = dialog.getVScope().getIds(ActionTags.LAST);
				for (int i =0 ; i < keyList.length; i++ ) {
				    String key = (String)keyList[i];
				    if (!key.startsWith("_")) {
					input.setSlot(key, ActionTags.LAST+"."+key+".valueOf()", true);
				    }
				}
				return input;
			    }
			    boolean useAction = false;
			    String[] tags = ruleParse.getTags();
			    if(Log.dbg) {
				Log.dbg("tags " + tags);
			    }
			    if (tags != null)
			    {
				for (int i = 0; !useAction && i < tags.length; i++)
				{	
				    // Any tag containing "this." marks the tags as script to evaluate. Otherwise
				    // the tags, or failing those the spoken words, become the literal value.
				    int ix = tags[i].indexOf("this.");
				    if(ix>=0) useAction = true;
				} 
			    }
			    if (useAction) {
				ActionTags actionTags = new ActionTags();
				String action = actionTags.getAction(ruleParse);
				dialog.getVScope().eval(action);
				input.setSlot(slot, ActionTags.LAST, true);
			    } else {
				String joined;
				if (tags != null && tags.length > 0) {
				    joined = Util.join(tags, " ");
				} else {
				    joined = Util.join(utterance, " ");
				}
				input.setSlot(slot, joined, false);
			    }
			}
			return input;
		    } else {
			return null;                    // no match; give up
		    }
	}

    /**
	 * <p>Dispatch method to fetch a grammar resource and populate a
	 *	specified scope with it.</p>
	 */
	static void fetchGrammar(Object obj, String name, URL url, String channel)
		throws Event {
		    Fetch fetch = new GrammarFetch((Scope) obj, null);
		    fetch.setURL(url, null);
		    Log.dbg(url.toString());
		    fetch.setLetter(null);
		    Grammar grammar = new Grammar((Scope) obj, null, fetch);
		    grammar.setSlotValue(name, null);
		    grammar.setChannel(channel);

	}

	/**
	 * <p>Dispatch method to load builtin grammars for fields.</p>
	 */
	static void grammarForType(Platform platform, Scope scope, String name, String type, GScope gScope)
		throws Event {
		    // load builtin grammar resource
		    try {
			Locale locale = platform.getLocale();
			if (locale == null) {
			    locale = Locale.getDefault();
			}
			// A builtin grammar is only loaded for a channel the scope does not already cover, so
			// an explicit grammar takes precedence. The URL looks like
			// "builtin:grammar/digits/en_US".
			if (!gScope.hasChannel(VOICE)) {
			    fetchGrammar(scope, name, new URL("builtin:grammar/"+type+"/"+locale), VOICE);
			}
			if (!gScope.hasChannel(DTMF)) {
			    fetchGrammar(scope, name, new URL("builtin:dtmf/"+type+"/"+locale), DTMF);
			}
		    } catch (MalformedURLException e) {
			throw Event.internalError(e);
		    } catch (Event event) {
			throw Event.badFetch("field type '"+type+"' not supported");
		    }
	}
}
