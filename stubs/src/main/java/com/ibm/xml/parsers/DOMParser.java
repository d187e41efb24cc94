package com.ibm.xml.parsers;

/**
 * Stand-in for the maker's XML4J DOM parser that JSML uses (setEntityResolver, parse(InputSource),
 * getDocument); Apache Xerces' DOMParser does the work.
 */
public class DOMParser extends org.apache.xerces.parsers.DOMParser {
}
