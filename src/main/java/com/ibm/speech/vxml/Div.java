/*
 * Parses a div element into a BiteList wrapped in DIV markup, accepting only the sentence and
 * paragraph types.
 */
package com.ibm.speech.vxml;

class Div
extends BiteList
{
  static final public String sccsid = "@(#) com/ibm/speech/vxml/Div.java, Browser, Regent, updtIY31187 SID=1.5 modified 02/01/29 13:52:41 extracted 02/05/31 23:09:06";
  static final public String SHORT_STRING = "(c) Copyright Example Vendor 1998, 2000, 2001.";

  private String name;

  /*
   * ([type])
   */
  Div(Object parent, Parser.Attrs attrs)
      throws Event
  {
    super(parent, true);

    // A missing type defaults to sentence; any value other than sentence or paragraph is a parse
    // error.
    String type = attrs.getOptional("type", "sentence");
    if (type.equals("sentence"))
    {
      name = "SENT";
    }
    else if (type.equals("paragraph"))
    {
      name = "PARA";
    }
    else throw Event.parseError("unknown div type " + type);
    // The markup repeats the accepted type; for example, paragraph gives start <DIV
    // type="paragraph"> and finish </DIV>.
    start = "<DIV type=\"" + type + "\">";
    finish = "</DIV>";
  }

  static Parser.Factory factory
    = new Parser.Factory()
	{
	  public Object make(Object parent, Parser.Attrs attrs)
	  throws Event
	  {
	    return new Div(parent, attrs);
	  }
	};

}
