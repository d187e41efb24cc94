/*
 * Sets up the Italian mapper for Italy. The constructor sets the currency and negative words. The
 * overriding symbol lookup always builds its symbols from Locale.ITALY and caches them in the dfs
 * field inherited from DTMapper_it. Phone formatting is inherited unchanged, and main runs a fixed
 * list of sample strings through it and prints each input next to its result.
 */
package com.ibm.speech.vxml;

import java.util.Locale;

/**  Italian-specific strings. Formatting is based on Italian as 
 * spoken in Italy.<p>
 */
class DTMapper_it_IT extends DTMapper_it {
  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_it_IT.java, Browser, Regent, updtIY31187 SID=1.3 modified 02/01/21 14:10:50 extracted 02/05/31 23:10:01";
  public static final String SHORT_STRING = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * DTMapper_it's constructor runs first with these same values, so reassigning them leaves the
   * fields unchanged.
   */
  public DTMapper_it_IT() {
    MAJOR_CURRENCY_SINGULAR = "lira";
    MAJOR_CURRENCY_PLURAL = "lire";
    MINOR_CURRENCY_SINGULAR = "centesimo";
    MINOR_CURRENCY_PLURAL = "centesimi";
    NEGATIVE_PREFIX = "meno";
  }

  /** Get the CurrencySymbols. If not previously created, 
   * it will create and cache it. */
  protected synchronized DTMapper.CurrencySymbols getDecimalFormatSymbols(Locale locale) {
    // Whatever locale is passed, only Locale.ITALY is used. Being synchronized, the first call
    // alone builds the symbols, and every later call returns the cached object.
    if (dfs == null) { // useful only on first call
       dfs = super.getDecimalFormatSymbols(Locale.ITALY);
    }
    return dfs;
  }  // getDecimalFormatSymbols()
  
  public static void main(String[] args) {
    // Calls the inherited mapToPhone, which pairs the local digits and lets one leading digit
    // stand alone when the count is odd. A local part of 67788 comes out as 6, 77, 88, while
    // 667788 gives 66, 77, 88.
    DTMapper_it mapper_it = new DTMapper_it_IT();
    String phoneStr, ret;

    phoneStr = "(123) 667788"; 
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALY);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123 667788"; 
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALY);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123/667788"; 
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALY);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123667788"; 
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALY);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123.667788"; 
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALY);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "+(123)667788";
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALY);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "(123667788";
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALY);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123667(7)88";
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALY);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "+123667788";
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALY);
    System.out.println(phoneStr+"->"+ret);
    // The mixed input with letters shows how the inherited parsing treats non-digit characters.
    phoneStr = "123/6677qwe88";
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALY);
    System.out.println(phoneStr+"->"+ret);
  }

}
