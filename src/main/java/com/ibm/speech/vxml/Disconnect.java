/*
 * Represents a parsed disconnect element as an executable step. The factory builds it under an
 * AddExec parent, where it records its source line and registers itself. Executing it throws the
 * disconnect event.
 */
package com.ibm.speech.vxml;

class Disconnect
extends ParentScope
implements Exec
{
  static final public String sccsid = "@(#) com/ibm/speech/vxml/Disconnect.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:14:01 extracted 02/05/31 23:08:40";
  static final public String SHORT_STRING =
    "Licensed Materials - Property of Example Vendor" +
    " 5648-A79 (C) Copyright Example Vendor 1998, 2001" +
    " All Rights Reserved." +
    " US Government Users Restricted Rights - Use, duplication" +
    " or disclosure restricted by GSA ADP Schedule Contract" +
    " with Example Vendor.";

  private int lineNumber;

  public int getLineNumber()
  {
    return lineNumber;
  }

  Disconnect(AddExec parent,
	Parser.Attrs attrs)
  {
    super(parent);
    lineNumber=attrs.getLineNumber();
    parent.addExec(this);
  }

  final static Parser.Factory factory
    = new Parser.Factory()
	{
	  public Object make(Object parent, Parser.Attrs attrs)
	  throws Event
	  {
	    return new Disconnect((AddExec) parent, attrs);
	  }
	};

  public boolean exec()
  throws Event
  {
    if (Log.dbg) Log.dbg("Disconnect");
    // Never returns normally; every call throws the same shared Event.disconnectEvent instance.
    throw Event.disconnectEvent;
  }

}
