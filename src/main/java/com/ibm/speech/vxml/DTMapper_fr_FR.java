package com.ibm.speech.vxml;

import java.util.Locale;

/**  French-specific strings
 */
class DTMapper_fr_FR extends DTMapper_fr {
  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_fr_FR.java, Browser, Regent, updtIY31187 SID=1.7 modified 02/01/21 14:10:49 extracted 02/05/31 23:08:30";
  public static final String SHORT_STRING = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Runs after the DTMapper_fr constructor and reassigns the same values.
   */
  public DTMapper_fr_FR() {
    MAJOR_CURRENCY_SINGULAR = "franc";
    MAJOR_CURRENCY_PLURAL = "francs";
    MINOR_CURRENCY_SINGULAR = "centime";
    MINOR_CURRENCY_PLURAL = "centimes";
    NEGATIVE_PREFIX = "moins";
  }

  /** Get the CurrencySymbols. If not previously created, 
   * it will create and cache it. */
  protected synchronized DTMapper.CurrencySymbols getDecimalFormatSymbols(Locale locale) {
    if (dfs == null) { // useful only on first call
       // Caches France symbols in the field declared in DTMapper_fr and ignores the argument.
       dfs = super.getDecimalFormatSymbols(Locale.FRANCE);
    }
    return dfs;
  }  // getDecimalFormatSymbols()

}
