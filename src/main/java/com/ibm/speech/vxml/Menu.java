package com.ibm.speech.vxml;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MENU element.
 **/

class Menu extends ParentScope
    implements Dialog, AddPrompt, AddCatch, AddProperty, Parser.Finish,
    Parser.AddString, AddBite, Enumerator {
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Menu.java, Browser, Regent, updtIY31187 SID=1.3 modified 01/11/09 17:43:56 extracted 02/05/31 23:09:08";

    public static final String SHORT_STRING =
	"(c) Copyright Example Vendor 1998, 2000, 2001.";

    private HScope hScope;
    private GScope gScope;
    private PScope pScope;
    private Scope parent;
    private String id;
    private String covisit;
    private Grammar grammar;
    private Grammar dtmfGrammar;
    private PromptList promptList;
    private Prompt prompt;
    private Vector spokenPrompts = new Vector();
    private Vector dtmfPrompts = new Vector();
    private Hashtable choices = new Hashtable();
    private String scopeName;
    private boolean dtmf;
    private int dtmfno = 1;

/**
 * Constructs a <code>Menu</code> object.
 * @param parent The parent scope.
 * @param id The optional <code>id</code> for this menu.
 * @param scopeName The optional grantee scope name.
 * @param isScoped Flag indicating whether this item is scoped.
 * @param covisit The optional <code>next</code> or <code>expr</code>
 * specifying the next form/menu.
 * @param dtmf Flag indicating whether to turn on implicit DTMF
 * bindings for this menu.
 **/

    Menu(Scope parent, String id, String scopeName, boolean isScoped,
	 String covisit, boolean dtmf)
	throws Event {
	super(parent);
	this.parent = parent;
	this.id = id;
	this.dtmf = dtmf;
	this.scopeName = scopeName;
	this.covisit = covisit;
	// When not scoped, the three scope getters below delegate to the parent's scopes.
	if (isScoped) {
	    hScope = new HScope(parent.getHScope(), id);
	    gScope = new GScope(parent.getGScope(), id);
	    pScope = new PScope(parent.getPScope(), id);
	}
	// Only a Document parent gets the menu registered as one of its dialogs.
	if (parent instanceof Document) {
	    Document doc = (Document) parent;
	    doc.addDialog(this);
	}
	// The voice grammar is always created here; the DTMF grammar is created only with the first
	// DTMF choice.
	grammar = new Grammar(this, scopeName, null);
	grammar.setSlotValue("choice", null);
	grammar.setChannel("voice");
	promptList = new PromptList();
    }

    static Parser.Factory factory =
	new Parser.Factory() {
	    public Object make(Object parent, Parser.Attrs attrs)
		throws Event {
		Document doc = (Document) parent;
		String scopeName = attrs.getOptional("scope", null);
		String id = attrs.getOptional("id", null);
		String covisit = attrs.getOptional("covisit", null);
		// Menus from the factory are always scoped, and dtmf defaults to false.
		boolean dtmf = attrs.getBoolean("dtmf", false);
		Menu menu =
		    new Menu(doc, id, scopeName, true,
			     covisit, dtmf);
		return menu;
	    }
	};

/**
 * Adds a spoken or DTMF prompt.
 * @param prompt The prompt to add.
 **/

    public void addPrompt(Prompt prompt) {
	promptList.addPrompt(prompt);
    }

/**
 * Adds a catch element.
 * @param anyCatch The element to add.
 **/

    public void addCatch(Catch anyCatch) {
	hScope.addCatch(anyCatch);
    }

/**
 * Adds a property.
 * @param property The property to add.
 **/

    public void addProperty(Property property) {
	pScope.addProperty(property);
    }

    public void finish() throws Event {
	if (grammar != null) {
	    grammar.finish();
	}
	if (dtmfGrammar != null) {
	    dtmfGrammar.finish();
	}
    }

    void addChoice(String id, Choice choice, String dtmfChoice)
	throws Event {
	choices.put(id, choice);
	// Choices without a key are numbered in order of addition, counting only those; e.g. A (no
	// key), B ("9"), C (no key) get "1", "9", "2".
	if (dtmf && dtmfChoice == null) {
	    dtmfChoice = String.valueOf(dtmfno++);
	}
	if (dtmfChoice != null) {
	    if (dtmfGrammar == null) {
		dtmfGrammar = new Grammar(this, scopeName, null);
		dtmfGrammar.setSlotValue("choice", null);
		dtmfGrammar.setChannel("dtmf");
	    }
	    // Each key character becomes its own quoted token, e.g. "12" gives "\"1\" \"2\" ", a
	    // sequence of two presses.
	    String dtmfOption = "";
	    for (int i = 0; i < dtmfChoice.length(); i++) {
		dtmfOption = dtmfOption + "\"" + dtmfChoice.charAt(i) + "\" ";
	    }
	    dtmfGrammar.addOption(dtmfOption, id);
	    // One entry per choice is added, "" when it has no key, so dtmfPrompts stays index-aligned
	    // with the choices.
	    dtmfPrompts.addElement(dtmfChoice);
	} else {
	    dtmfPrompts.addElement("");
	}
    }

    void addChoiceString(String text, String tag) {
	// Blank text adds nothing to the grammar.
	text = text.trim();
	if (text.equals("")) {
	    return;
	}
	getGrammar().addSWYH(text, tag);
    }

    void addSpokenPrompt(Object spokenPrompt) {
	spokenPrompts.addElement(spokenPrompt);
    }

    Choice getChoice(String name) {
	if (name != null) {
	    Object choice = choices.get(name);
	    return (Choice) choice;
	} else {
	    return null;
	}
    }

    private void needPrompt() throws Event {
	if (prompt == null) {
	    prompt = new Prompt(this, this);
	}
    }

    /**
     * Whitespace-only text never opens a prompt but is appended to one already open.
     */
    public void addString(String text) throws Event {
	if (!text.trim().equals("")) {
	    needPrompt();
	}
	if (prompt != null) {
	    prompt.addString(text);
	}
    }

    public void addBite(Bite bite) throws Event {
	needPrompt();
	prompt.addBite(bite);
    }

    /**
     * Any non-Bite hook closes the current prompt, so the next text starts a new Prompt.
     */
    public void addHook(Object hook) {
	if (!(hook instanceof Bite)) {
	    prompt = null;
	}
    }

/**
 * Returns no item; a menu has no named items.
 * @param name The item name.
 **/

    public Item getItem(String name) {
	return null;
    }

    public GScope getGScope() {
	return gScope == null ? parent.getGScope() : gScope;
    }

    public HScope getHScope() {
	return hScope == null ? parent.getHScope() : hScope;
    }

    public PScope getPScope() {
	return pScope == null ? parent.getPScope() : pScope;
    }

    public Dialog getDialog() {
	return this;
    }

    public Enumerator getEnumerator() {
	return this;
    }

    public String getId() {
	return id;
    }

    public Grammar getGrammar() {
	return grammar;
    }

    public void clear(String name) {
      return;
    }

    public void reset(Dictionary names) {
	hScope.reset();	
    }

/**
 * Gets all spoken prompts.
 **/

    public Enumeration getSpokenPrompts() {
	return spokenPrompts.elements();
    }

/**
 * Gets all DTMF prompts.
 **/

    public Enumeration getDTMFPrompts() {
	return dtmfPrompts.elements();
    }

/**
 * Gets the grantee scope name.
 **/

    String getScopeName() {
	return scopeName;
    }

/**
 * Collects input.
 * Passes the covisit target, if any, to the interpreter's coNext
 * method and then plays the menu prompts.
 **/

    public Scope collect(Item clear) throws Event {
	// The covisit target is handed to the interpreter before the menu prompts are played.
	Interpreter interpreter = getInterpreter();
	if (covisit != null) {
	    interpreter.coNext(this, covisit);
	}
	promptList.doPrompts();
	return this;
    }

    public void process(Input input) throws Event {
	// Input with no choice slot, or naming an unknown choice, is ignored.
	Choice choice = getChoice(input.getSlot("choice"));
	if (choice != null) {
	    choice.choose(input.getOriginScope());
	}
    }
}
