/*
 * Builds an object tree from a VoiceXML document by taking SAX callbacks from an underlying
 * parser. For each element it calls the factory registered under the tag name, passing the
 * enclosing object and the element's attributes. Three stacks move in step as elements open and
 * close: the built objects, the tag names used in error text, and a linked chain of attribute sets
 * used for inheritance. Objects that implement the nested hook interfaces receive their children,
 * their character text and a final call when their element closes. setRoot must supply a bottom
 * object before parse so that top-level elements have a parent; parse returns the last closed
 * element of the result class.
 */
package com.ibm.speech.vxml;

import com.ibm.xml.parsers.SAXParser;
import com.ibm.xml.parsers.ValidatingSAXParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributeListImpl;

// XML parser using the SAX interface.

class Parser
extends HandlerBase {

    public final static String sccsid = "@(#) com/ibm/speech/vxml/Parser.java, Browser, Regent, updtIY31187 SID=1.5 modified 01/12/17 22:32:21 extracted 02/05/31 23:07:51";
    public static final String SHORT_STRING = "(c) Copyright Sample Labs 1998, 2000.";

    //----------------------------------------------------------------------
    // PUBLIC METHODS
    //----------------------------------------------------------------------

    public void setDocumentLocator (Locator locator) {
	// The locator supplies the line and column for parse-error events and for Attrs.getLineNumber.
	this.locator = locator;
	if (Log.dbg)
	    Log.dbg ("got locator");
    }
    
    public void startElement (String name, AttributeList attrs)
	throws SAXException
    {
	try {
	    // Three cases follow: null for a tag with no entry, the transparent sentinel, or a
	    // Factory.
	    Object factory = factoryMap.get (name);
	    Object parent = elementStack.peek ();
	    Attrs a = new Attrs (name, attrs);
	    // Everything inside a transparent element is itself transparent, except an element from
	    // the top element factory. So a <vxml> wrapped in <html> is still built, while other html
	    // content is skipped.
	    if (factory != topElementFactory && parent == transparent)
		factory = transparent;
	    Object child;
	    if (factory == transparent)
		child = factory;
	    else {
		if (factory == null)
		    throw Event.unsupported (name,
			"unknown or unsupported element <"+name+">");
		// skip transparent tags
		for (int i = elementStack.size () - 2;
		     parent == transparent;
		     i--)
		    parent = elementStack.elementAt (i);
		// A transparent parent can reach this point only for the top element. The loop above walks
		// down past the transparent entries, so for <html><vxml> the Document factory receives the
		// object below <html>, such as the one from setRoot.
		child = ((Factory) factory).make (parent, a);
		// Lets a parent see each child after the factory has built it.
		if (parent instanceof AddHook)
		    ((AddHook) parent).addHook (child);
	    }
	    // Transparent entries are pushed too, so every start tag has a matching pop in endElement.
	    push (child, name, a);
	} catch (ClassCastException e) { // from AddXXX interfaces
	    // The child is not pushed yet, so topType names the enclosing element whose interface the
	    // factory or hook failed to cast to.
	    throw new SAXException ("<"+name+"> not allowed in "+
		topType ());
	} catch (Event e) {
	    // The Event is wrapped rather than flattened, so parse(InputSource) can unwrap it and
	    // rethrow it unchanged.
	    throw new SAXException (e);
	} catch (Exception e) {
	    Log.log (e);
	    throw new SAXException (e.getMessage ());
	}
    }

    public void	characters (char[] buf, int offset, int len)
	throws SAXException
    {
	Object top = elementStack.peek ();
	if (top == transparent) // ** WARNING ** text in transparent tag?
	    return;
	String s = new String (buf, offset, len);
	try {
	    ((AddString) top).addString (s);
	} catch (ClassCastException e) { // from AddString interface
	    // Whitespace-only text in an element without AddString is ignored, so indentation between
	    // child tags is accepted; any other text is an error.
	    if (!s.trim ().equals (""))
		throw new SAXException ("text not allowed in "+
		    topType ());
	} catch (Event e) {
	    throw new SAXException (e.toString ());
	} catch (Exception e) {
	    Log.log (e);
	    throw new SAXException (e.toString ());
	}
    }

    public void endElement (String name)
	throws SAXException
    {
	try {
	    Object child = pop ();
	    // finish runs after all children and text of the element have been delivered.
	    if (child instanceof Finish)
		((Finish) child).finish ();
	    // Overwritten each time an element of the result class closes, so the last such element
	    // becomes parse's return value.
	    if (resultClass.isInstance (child))
		result = child;
	} catch (Event e) {
	    throw new SAXException (e);
	} catch (Exception e) {
	    Log.log (e);
	    throw new SAXException (e.toString ());
	}
    }

    public void	error (SAXParseException exception)
	throws SAXParseException
    {
	// Recoverable errors stop the parse only after resolveEntity has set validating.
	if (validating)
	    throw exception;
    }

    public void	fatalError (SAXParseException exception)
	throws SAXParseException
    {
	if (Log.dbg)
	    Log.dbg ("fatalError("+exception+")");
	throw exception;
    }

    public void	warning (SAXParseException exception)
    {
	if (Log.dbg)
	    Log.dbg ("warning("+exception+")");
    }

    // the 'vxml' public id resolves to the bundled DTD; other external
    // entities resolve to empty content
    public InputSource resolveEntity (String pubid, String sysid)
	throws SAXException
    {
	if (Log.dbg)
	    Log.dbg ("resolveEntity("+pubid+", "+sysid+")");
	// Any external entity lookup, such as a DOCTYPE naming a DTD, makes later recoverable errors
	// fatal.
	validating = true;
	if ("vxml".equals (pubid)) {
	    // Loaded as a resource next to this class, so the DTD never needs a network fetch.
	    InputStream s = getClass ().getResourceAsStream ("vxml.dtd");
	    return new InputSource (s);
	}
	// Any other external reference resolves to empty content instead of being fetched.
	return new InputSource (new StringReader (""));
    }

    //----------------------------------------------------------------------
    // PRIVATE METHODS
    //----------------------------------------------------------------------

    private void push (Object child, String type, Attrs attrs) {
	elementStack.push (child);
	typeStack.push (type);
	// Links each attribute set to its enclosing one, so inheritance lookups walk from the
	// innermost element outward.
	attrs.up = attrTop;
	attrTop = attrs;
    }

    private Object pop () {
	// Unlinks the same attribute set that push linked; all three stacks shrink together.
	attrTop = attrTop.up;
	typeStack.pop ();
	return elementStack.pop ();
    }

    String topType () {
	// Used in error text, for example "<form>".
	return "<"+typeStack.peek ()+">";
    }

    //----------------------------------------------------------------------
    // PACKAGE PRIVATE INTERFACE
    //----------------------------------------------------------------------

    interface Factory {
	/**
	 * Receives the enclosing object, or the nearest non-transparent one, and returns the object
	 * pushed for this element.
	 */
	Object make (Object parent, Attrs attrs) throws Event;
    }

    interface AddHook {
	/**
	 * Called on the parent once per child, right after the child is made.
	 */
	void addHook (Object child) throws Event;
    }

    interface AddString {
	/**
	 * SAX may split one run of text into several calls, so implementers receive each chunk
	 * separately.
	 */
	void addString (String input) throws Event;
    }

    interface Finish {
	/**
	 * Called once, when the element's end tag is seen.
	 */
	void finish () throws Event;
    }

    // access to parsed attributes; handles inheritance.

    class Attrs {

	String name;
	AttributeListImpl attrs;
	/**
	 * While this set is pushed, up points to the enclosing element's set; it is null for the
	 * outermost element.
	 */
	Attrs up;

	Attrs (String name, AttributeList a) {
	    this.name = name;
	    // The values are copied because a SAX parser may reuse its AttributeList after
	    // startElement returns.
	    this.attrs = new AttributeListImpl (a);
	}

	private String get (String name) {
	    String r = attrs.getValue (name);
	    // Only names registered in inherit are looked up further out. During a factory's make the
	    // new set is not pushed yet, so the search starts at the parent's set; a <field> without
	    // timeout inside a <form timeout="5s"> would get "5s" once timeout is registered.
	    if (r == null && inherit.get (name) != null)
		for (Attrs tmp = attrTop;
		     tmp != null && r == null;
		     tmp = tmp.up)
		    r = tmp.attrs.getValue (name);
	    return r;
	}

	void doInherit09 () {
	    // inherit serves as a set of names; get tests only whether a name is present.
	    inherit.put ("scope",		"");
	    inherit.put ("timeout",		"");
	    inherit.put ("bargein",		"");
	    inherit.put ("caching",		"");
	}

	void doInherit10 () {
	    inherit.put ("scope",		"");
	}

	String getOptional (String name, String dfault) {
	    String r = get (name);
	    return r == null ? dfault : r;
	}

	String getRequired (String name)
	    throws Event
	{
	    String r = get (name);
	    // A missing attribute becomes a parse-error Event, which startElement wraps and parse
	    // rethrows.
	    if (r == null)
		throw Event.parseError
		    ("missing required attribute '"+name+"'");
	    return r;
	}

	boolean getBoolean (String name, boolean dfault)
	    throws Event
	{
	    String value = get (name);
	    if (value == null)
		return dfault;
	    // Boolean.valueOf ignores case and returns false for anything except "true", so "TRUE"
	    // gives true and "yes" gives false.
	    return Boolean.valueOf (value).booleanValue ();
	}

	void add (String nm, String val) {
	    // Added values are seen by later get calls and, for inherited names, by descendants.
	    attrs.addAttribute (nm, "NMTOKEN", val);
	}

	String getName () {
	    return name;
	}

	int getLength () {
	    return attrs.getLength ();
	}

	String getName (int index) {
	    return attrs.getName (index);
	}

	String getValue (int index) {
	    return attrs.getValue (index);
	}

	URL getSource () {
	    return url;
	}

	int getLineNumber () {
	    // Returns the position the parser has reached when called, which during make is at or near
	    // the start tag.
	    return locator.getLineNumber ();
	}

    }

    //----------------------------------------------------------------------
    // PACKAGE METHODS
    //----------------------------------------------------------------------

    Parser () {

	// add entries to factory map

	factoryMap.put ("html",		transparent);
	// Both cases are mapped because the other tag names are matched case-sensitively.
	factoryMap.put ("HTML",		transparent);

	factoryMap.put ("vxml",		Document.factory);
	factoryMap.put ("meta",		Meta.factory);
	factoryMap.put ("property",	Property.factory);

	factoryMap.put ("form",		Form.factory);
	factoryMap.put ("option",	Option.factory);
	factoryMap.put ("menu",		Menu.factory);
	factoryMap.put ("choice",	Choice.factory);
	factoryMap.put ("link",		Link.factory);

	factoryMap.put ("prompt",	Prompt.factory);
	factoryMap.put ("var",		Var.factory);
	factoryMap.put ("script",	Script.factory);
	factoryMap.put ("initial",	Initial.factory);
	factoryMap.put ("block",	Block.factory);
	factoryMap.put ("field",	Field.factory);

	factoryMap.put ("subdialog",	Subdialog.factory);
	factoryMap.put ("param",	Param.factory);
	factoryMap.put ("return",	Return.factory);
	factoryMap.put ("clear",	Clear.factory);
	factoryMap.put ("value",	Value.factory);
	factoryMap.put ("enumerate",	Enumerate.factory);
	factoryMap.put ("catch",	Catch.factory);
	// These four event names share the abbreviated catch factory.
	factoryMap.put ("error",	Catch.abbreviation);
	factoryMap.put ("help",		Catch.abbreviation);
	factoryMap.put ("noinput",	Catch.abbreviation);
	factoryMap.put ("nomatch",	Catch.abbreviation);
	factoryMap.put ("throw",	Throw.factory);

	factoryMap.put ("break",	TTS.factory);	// text
	factoryMap.put ("emp",		TTS.factory);	// text
	factoryMap.put ("pros",		TTS.factory);	// text
	factoryMap.put ("sayas",	DTSayas.factory);

	factoryMap.put ("div",		Div.factory);

	factoryMap.put ("grammar",	Grammar.factory);
	factoryMap.put ("dtmf",		Grammar.factory);
	factoryMap.put ("audio",	Audio.factory);

	factoryMap.put ("record",	Record.factory);

	factoryMap.put ("assign",	Assign.factory);
	factoryMap.put ("if",		If.factory);
	factoryMap.put ("elseif",	ElseIf.factory);
	factoryMap.put ("else",		Else.factory);
	factoryMap.put ("exit",		Exit.factory);
	factoryMap.put ("filled",	Filled.factory);

	factoryMap.put ("submit",	Submit.factory);
	// goto and submit are built by the same factory.
	factoryMap.put ("goto",		Submit.factory);
	factoryMap.put ("reprompt",	Reprompt.factory);

	factoryMap.put ("object",	Obj.factory);

	factoryMap.put ("disconnect",	Disconnect.factory);
	factoryMap.put ("transfer",	Transfer.factory);

	// stacks

	elementStack = new Stack ();
	typeStack = new Stack ();
	attrTop = null;

	// create underlying SAX parser

	if (Main.mini) {
	    try {
		// The class is loaded by name, so it is needed only in mini mode.
		parser = (org.xml.sax.Parser)
		    Class.forName ("com.ibm.xml.nano.NanoParser").newInstance ();
		checkEncoding = true;
	    } catch (Exception e) {
		throw new RuntimeException (e.toString ());
	    }
	} else if (Util.getBoolean ("vxml.validate", false)) {
	    parser = new ValidatingSAXParser ();
	    checkEncoding = true;
	} else {
	    parser = new SAXParser ();
	    checkEncoding = true;
	}

	// configure parser

	parser.setDTDHandler (this);
	// This object serves as the DTD, error, document and entity handler all at once.
	parser.setErrorHandler (this);
	parser.setDocumentHandler (this);
	parser.setEntityResolver (this);
    }

    void setRoot (Object root) {
	// The root goes only on elementStack, so elementStack holds one more entry than typeStack and
	// has no Attrs of its own.
	elementStack.push (root);
    }

    String getEncoding (InputStream input)
	throws IOException
    {
	String encoding = null;
	byte buffer[] = new byte [100];
	// mark and reset let the parser still read from the first byte; parse makes sure marking is
	// supported.
	input.mark (buffer.length);
	// A single read may return fewer than 100 bytes, so a long declaration can be cut short.
	int n = input.read (buffer);
	if (n > 0) {
	    // Decoded with the platform default charset, which is enough to read an ASCII declaration.
	    String s = new String (buffer, 0, n);
	    if (s.startsWith ("<?xml")) {
		int i = s.indexOf ("?>");
		if (i >= 0)
		    s = s.substring (0, i);
		// With <?xml version="1.0" encoding="ISO-8859-1"?> the tokens are xml, version, 1.0,
		// encoding and ISO-8859-1, so the encoding is ISO-8859-1. Only space separates tokens
		// here, not tabs or newlines.
		for (StringTokenizer st = new StringTokenizer (s, "<?=\"' ");
		     st.hasMoreTokens ();
		     ) {
		    String t = st.nextToken ();
		    if (t.equalsIgnoreCase ("encoding"))
			if (st.hasMoreTokens ()) {
			    encoding = st.nextToken ();
			    break;
			}
		}
	    }
	}
	input.reset ();
	return encoding;
    }

    Object parse (InputStream input, Fetch.Info info)
	throws Event
    {
	try {
	    url = info.url;
	    // An encoding supplied by the server takes precedence; the declaration is read only when
	    // it is absent.
	    String encoding = info.contentEncoding; // from server
	    if (Log.dbg)
		Log.dbg ("connection encoding "+encoding);
	    if (encoding == null && checkEncoding) {
		if (!input.markSupported ()) {
		    if (Log.dbg)
			Log.dbg ("mark not supported - using BufferedInputStream");
		    // getEncoding needs mark and reset, which BufferedInputStream provides.
		    input = new BufferedInputStream (input);
		}
		encoding = getEncoding (input);
	    }
	    if (Log.dbg)
		Log.dbg ("encoding "+encoding);
	    if (encoding == null)	// let the parser detect it
		return parse (new InputSource (input));
	    // otherwise force a specific encoding
	    InputStreamReader reader =
		new InputStreamReader (input, encoding);
	    // An unknown encoding name makes InputStreamReader throw UnsupportedEncodingException, an
	    // IOException that becomes a bad-fetch Event.
	    return parse (new InputSource (reader));
	} catch (IOException e) {
	    Log.log (e);
	    throw Event.badFetch (e.toString ());
	}
    }

    private Object parse (InputSource source)
	throws Event
    {
	try {
	    parser.parse (source);
	} catch (SAXException e) {
	    Exception ee = e.getException ();
	    // Events wrapped by the handler methods come back unchanged, keeping their type and
	    // details.
	    if (ee instanceof Event)
		throw (Event) ee;
	    // When the parser gave a locator, the error gets the document URL plus the line and column
	    // reached.
	    if (locator != null) {
		Log.log (e);
		Event event = Event.parseError (e.toString ());
		event.setFileName (url.toString ());
		event.setLineNumber (locator.getLineNumber ());
		event.setColumnNumber (locator.getColumnNumber ());
		throw event;
	    }
	    throw Event.parseError (e);
	} catch (Exception e) {
	    // Other exceptions get the same treatment as SAXException.
	    if (locator != null) {
		Log.log (e);
		Event event = Event.parseError (e.toString ());
		event.setFileName (url.toString ());
		event.setLineNumber (locator.getLineNumber ());
		event.setColumnNumber (locator.getColumnNumber ());
		throw event;
	    }
	    throw Event.parseError (e);
	}
	return result;
    }

    //----------------------------------------------------------------------
    // PRIVATE DATA
    //----------------------------------------------------------------------

    private org.xml.sax.Parser parser;
    private Object result = null;
    private URL url = null;
    private Locator locator = null;
    private boolean checkEncoding = false;
    /**
     * Becomes true on the first entity resolution and is never cleared here.
     */
    private boolean validating = false;
    private Class resultClass = Document.class;
    /**
     * The only factory whose element is still built inside transparent content.
     */
    private Factory topElementFactory = Document.factory;
    private Hashtable inherit = new Hashtable ();
    /**
     * Compared by identity as the marker for skipped elements.
     */
    private Object transparent = new Object (); // must be an 'Object'
    Hashtable factoryMap = new Hashtable ();
    private Stack elementStack;	// of Object
    private Stack typeStack;	// of String
    /**
     * The innermost pushed attribute set; the head of the inheritance chain.
     */
    private Attrs attrTop;

}
