/*
 * Stand-in for the maker's small XML parser (com.ibm.xml.nano.NanoParser) that the browser uses
 * with vxml.mini: a SAX 1 parser, handed on to the JDK's own SAX parser, which does the parsing.
 */
package com.ibm.xml.nano;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class NanoParser extends XMLReaderAdapter {

    public NanoParser() throws ParserConfigurationException, SAXException {
	super(SAXParserFactory.newDefaultInstance().newSAXParser().getXMLReader());
    }
}
