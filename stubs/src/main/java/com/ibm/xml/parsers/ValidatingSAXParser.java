/*
 * Stand-in for the maker's validating XML parser (com.ibm.xml.parsers.ValidatingSAXParser): the
 * xerces SAX parser with DTD validation on.
 */
package com.ibm.xml.parsers;

public class ValidatingSAXParser extends SAXParser {
    public ValidatingSAXParser() {
        try {
            setFeature("http://xml.org/sax/features/validation", true);
        } catch (org.xml.sax.SAXException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
