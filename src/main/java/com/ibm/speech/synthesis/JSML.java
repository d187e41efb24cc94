package com.ibm.speech.synthesis;

import com.ibm.xml.parsers.DOMParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/*
 * A simplified node in an XML document.
 * A Java Speech Markup Language (JSML) document
 * is a static object so it's relatively easy to represent it
 * as a nested set of nodes.
 * We use the Element subclass to hold JSML tags,
 * and use regular Java strings in place of the Text 
 * elements used in a DOM tree.
 */
class JSML {
    Element elt;          // the DOM element of this tag
    /**
     * Lazily built children: a JSML for each element and a String for each text node. Other node
     * kinds are dropped.
     */
    Vector elts;
    
    // The entry to the JSML compiler.
    // Create a DOM representation of the input stream
    // and reorganize it so it's easier to handle.
    static JSML parseJSML(String s)
    {
	// Class DOMParser uses a binary stream as input
	try {
	    // Returns null only on encoding or I/O failure. Parse errors propagate as the unchecked
	    // IBMJSMLException.
	    byte[] bytes = s.getBytes("UTF8");
	    InputStream stream = new ByteArrayInputStream(bytes);
	    return parseJSML(stream);
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return null;
    }
    static JSML parseJSML(InputStream jsml)
    {
	DOMParser parser = new DOMParser();
	// Never fetch external entities or DTDs
	parser.setEntityResolver(new EntityResolver() {
	    public InputSource resolveEntity(String publicId, String systemId) {
		// An empty reader, not null, because a null return lets a SAX parser fall back to fetching
		// the system id itself.
		return new InputSource(new StringReader(""));
	    }
	});
	InputSource source = new InputSource(jsml);
	try {
	    parser.parse(source);
	} catch (SAXException e) {
	    if (e instanceof SAXParseException) {
		SAXParseException parseException = (SAXParseException) e;
		// Produces a message like "line 3, char 17: " followed by the parser's text.
		String s = 
		    "line " +
		    parseException.getLineNumber() + ", " +
		    "char " +
		    parseException.getColumnNumber() + ": " + 
		    parseException.getMessage();
		throw new IBMJSMLException(s);
	    } else {
		throw new IBMJSMLException(e.getMessage());
	    }
	} catch (IOException e) {
	    throw new IBMJSMLException(e.getMessage());
	}
	Document doc = parser.getDocument();
	Element root = doc.getDocumentElement();
	return new JSML(root);
    }
    
    // Get an attribute of the current element.  For example, the
    // phoneme element has an "ipa" attribute that contains a
    // string of IPA phonemes.
    String getAttribute(String name)
    {
	String att = elt.getAttribute(name);
	// DOM returns "" for an absent attribute, so absent and explicitly empty both become null.
	if (att.equals("")) return null;
	return att;
    }

    // Get the name of this element.  For example, 
    // a phoneme element has a name "phoneme".
    String getName()
    {
	return elt.getTagName();
    }

    // Tell if this element has no children.
    boolean isEmpty()
    {
	// Whitespace text counts as a child, so an element holding only whitespace is not empty.
	return elt.getChildNodes().getLength() == 0;
    }
    
    // Enumerate the sub-elements and sub-text.
    // For a Text node, we return the String directly.
    Enumeration elements()
    {
	if (elts == null) {
	    elts = new Vector();
	    for (Node node = elt.getFirstChild();
		node != null; 
		node = node.getNextSibling()) {
		if (node instanceof Element) {
		    elts.addElement(new JSML((Element) node));
		} else if (node instanceof Text) {
		    Text text = (Text) node;
		    // CDATA sections are Text nodes and are included. Adjacent text nodes stay separate
		    // strings.
		    elts.addElement(text.getData());
		}
	    }
	}
	return elts.elements();
    }

    // Debugging
    static void dbg(String s)
    {
	System.out.println(s);
    }
    
    // Make a new JSML node from a DOM element.
    private JSML(Element elt)
    {
	this.elt = elt;
    }
    
    /**
     * Unchecked, so callers of parseJSML need no throws clause.
     */
    static class IBMJSMLException extends RuntimeException {
	IBMJSMLException(String s)
	{
	    super(s);
	}
    }
}
