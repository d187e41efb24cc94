/*
 * Represents a throw element. The parser factory builds it under an executable parent and reads
 * the required event name and the line number. exec always raises that event, logging it first
 * when debugging is on.
 */
package com.ibm.speech.vxml;

import java.net.URL;

class Throw implements Exec
{
	static final Parser.Factory factory = new Parser.Factory()
	{
		public Object make(Object parent, Parser.Attrs attrs) throws Event
		{ return new Throw((AddExec)parent, attrs); }
	};
	
	private Scope 	parent;
	private String 	event;
	private int 	lineNumber;
	private Log 	log;
	
	public int getLineNumber()
	{ return lineNumber; }
	
	public URL getSourceURL()
	{ return parent.getDocument().getSourceURL(); }
	
	public boolean exec() throws Event
	{
		if(log.dbg)
			log.dbg("throwing " + event);
    
		throw new Event(event, "-");
	}
	
	Throw(AddExec parent, Parser.Attrs atts) throws Event
	{
		this.parent = parent;
		
		event = atts.getRequired("event");
  
		lineNumber = atts.getLineNumber();
		log = parent.getInterpreter().getLog();
		
		parent.addExec(this);
	}
}
