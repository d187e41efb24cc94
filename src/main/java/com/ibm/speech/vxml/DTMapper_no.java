package com.ibm.speech.vxml;

import java.util.Locale;

/**  Norwegian-specific strings
 */
class DTMapper_no extends DTMapper {
  public static final String sccsid = "%Z% %W% SID=%I% modified %E% %U% extracted %D% %T%";
  public static final String SHORT_STRING = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  /**
   * Holds the symbols built on the first getDecimalFormatSymbols call. DTMapper_no_NO fills this
   * same field.
   */
  protected DTMapper.CurrencySymbols dfs = null;

  public DTMapper_no() {
    MAJOR_CURRENCY_SINGULAR = "krone";
    MAJOR_CURRENCY_PLURAL = "kroner";
    // \u00D8 is upper case Danish O, \u00F8 is lower case
    MINOR_CURRENCY_SINGULAR = "\u00F8re";
    // The singular and plural minor-currency forms are identical.
    MINOR_CURRENCY_PLURAL = "\u00F8re";
    NEGATIVE_PREFIX = "minus";
  }
  
  /** Get the CurrencySymbols. If not previously created, it will create and cache it. */
  protected synchronized DTMapper.CurrencySymbols getDecimalFormatSymbols(Locale locale) {
    // Built once from Norwegian with no country, or from the locale a country mapper passes.
    if (dfs == null) { // useful only on first call
    	 // "no" is Norwegian (ISO 639 language code)
       	 dfs = super.getDecimalFormatSymbols(getClass() == DTMapper_no.class ? new Locale("no","") : locale);
    }
    return dfs;
  }  // getDecimalFormatSymbols()

}
