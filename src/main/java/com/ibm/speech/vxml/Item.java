/*
 * Base for form items. The constructor reads the common name, expr, slot and cond attributes,
 * creates a property scope under the form's scope and registers the item with the form. An unnamed
 * item gets the given prefix plus a counter shared by all items, e.g. "initial0". Text and audio
 * inside the item build a Prompt that is created on first need. reset and filled work on the form
 * variable named after the item, and subclasses supply visit.
 */
package com.ibm.speech.vxml;

abstract class Item extends ParentScope implements Parser.AddString,
		Parser.AddHook, AddBite, AddProperty {

	public static final String sccsid = "@(#) com/ibm/speech/vxml/Item.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:37 extracted 02/05/31 23:09:08";

	public static final String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

	protected Form form;

	protected String name;

	protected String slot;

	private String expr;

	private String cond;

	private static int itemno = 0; // for naming

	private Prompt prompt;

	private PScope pScope;

	private boolean fieldItem;

	private boolean namedFieldItem;

	Item(Form form, Parser.Attrs attrs, String name, boolean fieldItem)
			throws Event {

		super(form);
		this.form = form;
		this.name = attrs.getOptional("name", null);
		this.fieldItem = fieldItem;
		// Computed before a generated name replaces null, so only a field item with an explicit
		// name attribute counts as named.
		namedFieldItem = fieldItem && this.name != null;
		if (this.name == null)
			this.name = name + itemno++;
		expr = attrs.getOptional("expr", null);
		// slot defaults to the final name, whether given or generated.
		slot = attrs.getOptional("slot", this.name);
		cond = attrs.getOptional("cond", null);
		pScope = new PScope(form.getPScope(), this.name);

		form.addItem(this);
	}

	public void addProperty(Property p) {
		pScope.addProperty(p);
	}

	abstract void visit() throws Event;

	private void needPrompt() throws Event {
		if (prompt == null)
			prompt = new Prompt((AddPrompt) this, this);
	}

	public void addString(String s) throws Event {
		// Whitespace-only text never starts a prompt, but it is appended once a prompt exists.
		if (!s.trim().equals(""))
			needPrompt();
		if (prompt != null)
			prompt.addString(s);
	}

	public void addBite(Bite bite) throws Event {
		needPrompt();
		prompt.addBite(bite);
	}

	public void addHook(Object hook) {
		// Any hook that is not a Bite ends the current prompt, so later text starts a new one.
		if (!(hook instanceof Bite))
			prompt = null;
	}

	public Form getForm() {
		return form;
	}

	String getName() {
		return name;
	}

	String getSlot() {
		return slot;
	}

	public int getLineNumber() {
		return 0;
	}

	boolean isFieldItem() {
		return fieldItem;
	}

	boolean isNamedFieldItem() {
		return namedFieldItem;
	}

	public PScope getPScope() {
		return pScope;
	}

	boolean filled() throws Event {
		return form.getVScope().definedExpr(name);
	}

	void postProcess() throws Event {
	}

	boolean collecting() {
		return true;
	}

	void reset(boolean enterSubdialog) throws Event {
		// Entering a subdialog leaves the item variable without its expr value, and each reset
		// gives the companion name$ variable a fresh object.
		form.getVScope().varExpr(name, enterSubdialog ? null : expr);
		form.getVScope().varExpr(name + "$", "new Object()");
	}

	boolean condSatisfied() throws Event {
		if (cond == null)
			return true;
		else
			return ((Boolean) getVScope().eval(cond)).booleanValue();
	}
}
