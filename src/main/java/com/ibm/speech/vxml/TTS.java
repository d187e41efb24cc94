package com.ibm.speech.vxml;

/**
 * The prompt markup elements <break>, <emp> and <pros>: their contents are wrapped in the JSML
 * element of the same name, BREAK, EMP or PROS, with the attributes as written (<break> is
 * empty).
 **/

class TTS extends BiteList
{
    TTS(Object parent, Parser.Attrs attrs) throws Event
    {
	super(parent, true);
	String name = attrs.getName().toUpperCase();
	StringBuffer sb = new StringBuffer("<" + name);
	for (int i = 0; i < attrs.getLength(); i++) {
	    sb.append(" " + attrs.getName(i).toUpperCase() + "=\""
		      + encodeCharRef(attrs.getValue(i)) + "\"");
	}
	if (name.equals("BREAK")) {
	    start = sb.append("/>").toString();
	    finish = "";
	} else {
	    start = sb.append(">").toString();
	    finish = "</" + name + ">";
	}
    }

    static Parser.Factory factory = new Parser.Factory()
	{
	    public Object make(Object parent, Parser.Attrs attrs) throws Event
	    {
		return new TTS(parent, attrs);
	    }
	};
}
