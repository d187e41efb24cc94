/*
 * A say-as element that the parser builds through its factory. Its text bites are rewritten by
 * DTMapper according to the class attribute, or first replaced by the sub attribute, but only
 * while bite data is being produced. getBiteData swaps the mapped list in, delegates to BiteList,
 * and restores the raw list in a finally block, so each call maps the raw text again rather than
 * text that was already mapped.
 */
package com.ibm.speech.vxml;

import java.util.Locale;
import java.util.Vector;

class DTSayas extends BiteList {
  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTSayas.java, Browser, Regent, updtIY31187 SID=1.6 modified 01/12/12 14:39:45 extracted 02/05/31 23:06:56";
  public static final String SHORT_STRING = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  protected String classAttrib;
  protected String sub; // Overrides contents if present

  DTSayas(Object parent, Parser.Attrs attrs) throws Event {
    super(parent,true);

    classAttrib = attrs.getOptional("class",null);
    sub = attrs.getOptional("sub", null);
  }

  static Parser.Factory factory =
    new Parser.Factory()
    {
      public Object make( Object parent, Parser.Attrs attrs )
        throws Event {
        return new DTSayas( parent, attrs );
      }
    };

  public Object getBiteData(boolean speak)
    throws Event {
    Vector saveStrings = null;

    // A sub value replaces all collected text, so a one-element list holding it is what gets
    // mapped.
    if (sub != null) {
      saveStrings = new Vector(1);
      saveStrings.addElement(sub);
    } else {
      saveStrings = this.bites;
    }

		// Mapping follows the locale of the owning document.
		Locale locale = getDocument().getLocale();

    bites = DTMapper.map(saveStrings,classAttrib,speak, locale);

    Object result;
    try {
      result = super.getBiteData(speak);
    } finally {
      bites = saveStrings;
    }

    return result;
  }

  /**
   * Text is stored raw; mapping happens only inside getBiteData.
   */
  public void addString(String str) {
    bites.addElement(str);
  }
}
