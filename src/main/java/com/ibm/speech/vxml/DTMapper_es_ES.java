/*
 * Sets up the Spanish mapper for Spain. The constructor sets the currency and negative words. The
 * overriding symbol lookup always builds its symbols from the es_ES locale and caches them in the
 * dfs field inherited from DTMapper_es. Phone formatting is inherited unchanged, and main runs a
 * fixed set of sample strings through it and prints each input next to its result.
 */
package com.ibm.speech.vxml;

import java.util.Locale;

/** Spanish specific formatting conventions for <data>. */
class DTMapper_es_ES extends DTMapper_es {
  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_es_ES.java, Browser, Regent, updtIY31187 SID=1.2 modified 02/01/21 14:10:52 extracted 02/05/31 23:10:17";
  public static final String SHORT_STRING = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * DTMapper_es's constructor runs first and sets these same words, so assigning them again here
   * changes no value.
   */
  public DTMapper_es_ES() {
    MAJOR_CURRENCY_SINGULAR = "peseta";
    MAJOR_CURRENCY_PLURAL = "pesetas";
    MINOR_CURRENCY_SINGULAR = "centimo";
    MINOR_CURRENCY_PLURAL = "centimos";
    NEGATIVE_PREFIX = "menos";
  }

  /** Get the CurrencySymbols. If not previously created, 
   * it will create and cache it. */
  protected synchronized DTMapper.CurrencySymbols getDecimalFormatSymbols(Locale locale) {
    // The locale argument is ignored: whatever a caller passes, the symbols come from es_ES.
    // Because the method is synchronized, only the first caller builds them, and later calls get
    // the cached object.
    if (dfs == null) { // useful only on first call
       dfs = super.getDecimalFormatSymbols(new Locale("es","ES"));
    }
    return dfs;
  }  // getDecimalFormatSymbols()

  public static void main(String[] args) {
    // Declared as DTMapper_es, but each call runs the inherited mapToPhone. That method reads an
    // odd-length local number three digits first, so a five-digit one splits as three then two.
    DTMapper_es mapper_es = new DTMapper_es_ES();
    String phoneStr, ret;
    Locale l = new Locale("es","ES");

    phoneStr = "(123) 667708"; 
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "(123) 67788"; 
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123 667088"; 
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123/660780"; 
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123667788"; 
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123.667788"; 
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "+(123)667788";
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "(123667788";
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123667(7)88";
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "+123667788";
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
    // The input with letters shows how the inherited parsing copes with non-digit characters.
    phoneStr = "123/6677qwe88";
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
  }

}
