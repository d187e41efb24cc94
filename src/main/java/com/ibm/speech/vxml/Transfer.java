/*
 * Implements a transfer form item. The constructor reads dest, destexpr and bridge and chains the
 * item's own handler and grammar scopes to the form's, with the grammar scope made modal. visit
 * throws an unsupported event for bridged transfers and wherever the platform or configuration
 * lacks transfer support. Otherwise it plays the item's prompts, clears the timeout, and asks the
 * platform for a pending transfer to the destination.
 */
package com.ibm.speech.vxml;

class Transfer extends Item implements AddPrompt, AddCatch
{
	/** Outcomes of a transfer that did not connect, as the form item's value. */
	static final String BUSY = "busy", NOANSWER = "noanswer", NETWORK_BUSY = "network_busy";

	static final Parser.Factory factory = new Parser.Factory()
	{
		public Object make(Object parent, Parser.Attrs atts) throws Event
		{
			Form form = (Form)parent;
			return new Transfer(form, atts);
		}	
	};
	
	private GScope gScope;
	private HScope hScope;
	private PromptList promptList;
	private String dest;
	private String destexpr;
	private boolean bridge;
	
	public void addPrompt(Prompt prompt)
	{ promptList.addPrompt(prompt); }

	public void addCatch(Catch catch_)
	{
		hScope.addCatch(catch_);
	}
	
	public GScope getGScope()
	{ return gScope; }
	
	public HScope getHScope()
	{ return hScope; }
	
	public Form getForm()
	{ return form; }
	
	void reset(boolean clear) throws Event
	{
		super.reset(clear);
		
		promptList.reset();
		hScope.reset();
	}
	
	public void visit() throws Event
	{
		if(bridge)
			throw Event.unsupported("transfer", "bridge transfer not supported");
		if(!getPlatform().getConfig().cantransfer)
			throw Event.unsupported("transfer", "transfer not supported");
		
		if(!getPlatform().canTransfer())
			throw Event.unsupported("transfer", "transfer not supported");
		
		promptList.doPrompts();
		getPlatform().setTimeout(0);
		String d;
		// destexpr, when present, takes precedence over dest and is evaluated in the variable
		// scope; with neither attribute, d is null.
		if(destexpr != null)
			d = getVScope().eval(destexpr).toString();
		else
			d = dest;
		getPlatform().requestPendingTransfer(d);
	}
	
	Transfer(Form form, Parser.Attrs atts) throws Event
	{
		super(form, atts, "transfer", true);
		dest = atts.getOptional("dest", null);
		destexpr = atts.getOptional("destexpr", null);
		bridge = atts.getBoolean("bridge", false);
		hScope = new HScope(form.getHScope(), name);
		gScope = new GScope(form.getGScope(), name);
		gScope.setModal(true);
		promptList = new PromptList();
	}
}
