package com.ibm.speech.vxml;

import java.util.Locale;

/**  Swedish-specific strings
 */
class DTMapper_sv extends DTMapper {
  public static final String sccsid = "%Z% %W% SID=%I% modified %E% %U% extracted %D% %T%";
  public static final String SHORT_STRING = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  /**
   * Holds the symbols built on the first getDecimalFormatSymbols call and keeps them for the life
   * of this mapper.
   */
  protected DTMapper.CurrencySymbols dfs = null;

  public DTMapper_sv() {
    MAJOR_CURRENCY_SINGULAR = "krona";
    MAJOR_CURRENCY_PLURAL = "kronor";
    // \u00D6 is upper case O umlaut, \u00F6 is lower case
    MINOR_CURRENCY_SINGULAR = "\u00F6re";
    // The singular and plural minor-currency forms are identical.
    MINOR_CURRENCY_PLURAL = "\u00F6re";
    NEGATIVE_PREFIX = "minus";
  }
  
  /** Get the CurrencySymbols. If not previously created, it will create and cache it. */
  protected synchronized DTMapper.CurrencySymbols getDecimalFormatSymbols(Locale locale) {
    // Built once from Swedish with no country. The locale passed in is ignored.
    if (dfs == null) { // useful only on first call
    	 // "sv" is Swedish (ISO 639 language code)
       	 dfs = super.getDecimalFormatSymbols(new Locale("sv",""));
    }
    return dfs;
  }  // getDecimalFormatSymbols()

}
