/*
 * Represents a form item that only plays its prompts when visited. It has its own handler and
 * grammar scopes, named after the item and chained under the form's scopes. Prompts collect into a
 * list that visit plays and reset rewinds.
 */
package com.ibm.speech.vxml;

class Initial extends Item implements AddPrompt, AddCatch, AddLink {

	public static final String sccsid = "@(#) com/ibm/speech/vxml/Initial.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:34 extracted 02/05/31 23:09:07";

	public static final String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

	private GScope gScope;

	private HScope hScope;

	private PromptList promptList;

	private LinkList linkList;

	private static int initialno = 0;

	Initial(Form form, Parser.Attrs attrs) throws Event {

		super(form, attrs, "initial", false);
		promptList = new PromptList();
		// name is the field set by the Item constructor: the name attribute, or "initial" plus a
		// counter.
		hScope = new HScope(form.getHScope(), name);
		gScope = new GScope(form.getGScope(), name);
	}

	static Parser.Factory factory = new Parser.Factory() {
		public Object make(Object parent, Parser.Attrs attrs) throws Event {
			return new Initial((Form) parent, attrs);
		}
	};

	public void addPrompt(Prompt prompt) {
		promptList.addPrompt(prompt);
	}

	public void addCatch(Catch c) {
		hScope.addCatch(c);
	}

	public LinkList getLinkList() throws Event {
		// Created only when a link asks for it, so finish has a list to finish only if some link
		// was added.
		if (linkList == null)
			linkList = new LinkList(this, null);
		return linkList;
	}

	public void finish() throws Event {
		if (linkList != null)
			linkList.finish();
	}

	public HScope getHScope() {
		return hScope;
	}

	public GScope getGScope() {
		return gScope;
	}

	public Form getForm() {
		return form;
	}

	public void visit() throws Event {
		promptList.doPrompts();
	}

	void reset(boolean elseBranch) throws Event {
		// Resets the item variable first, then rewinds the prompt list and the handler scope.
		super.reset(elseBranch);
		promptList.reset();
		hScope.reset();
	}
}
