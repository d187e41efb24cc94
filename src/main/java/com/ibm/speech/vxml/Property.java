/*
 * Holds one name and value pair from a property element. It is built by its factory, which
 * requires both attributes, and is registered with the enclosing element through AddProperty.
 */
package com.ibm.speech.vxml;

class Property {

    public static final String sccsid =
 "@(#) com/ibm/speech/vxml/Property.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:59 extracted 02/05/31 23:09:10";
    public static final String SHORT_STRING =
 "(c) Copyright Sample Labs 1998, 2000, 2001.";

    String getName () {
	return name;
    }

    String getValue () {
	return value;
    }

    //----------------------------------------------------------------------
    // PACKAGE METHODS
    //----------------------------------------------------------------------

    Property (AddProperty parent, Parser.Attrs attrs)
	throws Event
    {
	name = attrs.getRequired ("name");
	// A missing name or value raises a parse-error Event before the parent is touched.
	value = attrs.getRequired ("value");
	parent.addProperty (this);
    }

    //----------------------------------------------------------------------
    // PACKAGE PRIVATE INTERFACE
    //----------------------------------------------------------------------

    static Parser.Factory factory =
	new Parser.Factory ()  {
	    public Object make (Object parent, Parser.Attrs attrs)
		throws Event
	    { return new Property ((AddProperty) parent, attrs); }
	};

    //----------------------------------------------------------------------
    // PRIVATE DATA
    //----------------------------------------------------------------------

    private String name;
    private String value;

}
