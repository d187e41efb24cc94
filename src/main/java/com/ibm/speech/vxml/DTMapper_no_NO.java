package com.ibm.speech.vxml;

import java.util.Locale;

/**  Norwegian-Norway-specific strings
 */
class DTMapper_no_NO extends DTMapper_no {
  public static final String sccsid = "%Z% %W% SID=%I% modified %E% %U% extracted %D% %T%";
  public static final String SHORT_STRING = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Overrides the parent's lower-case currency words with capitalised forms.
   */
  public DTMapper_no_NO() {
    MAJOR_CURRENCY_SINGULAR = "Krone";
    MAJOR_CURRENCY_PLURAL = "Kroner";
    // \u00D8 is upper case Danish O, \u00F8 is lower case
    MINOR_CURRENCY_SINGULAR = "\u00D8re";
    // The singular and plural minor-currency forms are identical.
    MINOR_CURRENCY_PLURAL = "\u00D8re";
    NEGATIVE_PREFIX = "minus";
  }
  
  /** Get the CurrencySymbols. If not previously created, it will create and cache it. */
  protected synchronized DTMapper.CurrencySymbols getDecimalFormatSymbols(Locale locale) {
    // Caches Norway symbols in the field declared in DTMapper_no and ignores the argument.
    if (dfs == null) { // useful only on first call
    	 // "no" is Norwegian, "NO" is Norway (two-letter ISO 3166 country code)
       	 dfs = super.getDecimalFormatSymbols(new Locale("no","NO"));
    }
    return dfs;
  }  // getDecimalFormatSymbols()

}
