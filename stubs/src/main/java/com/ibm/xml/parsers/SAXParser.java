/*
 * Stand-in for the maker's XML parser (com.ibm.xml.parsers.SAXParser): a SAX 1 parser, handed on
 * to xerces, which does the parsing.
 */
package com.ibm.xml.parsers;

public class SAXParser extends org.apache.xerces.parsers.SAXParser {
}
