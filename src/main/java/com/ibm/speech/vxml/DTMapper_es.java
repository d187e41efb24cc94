package com.ibm.speech.vxml;

import java.util.Locale;

/** Spanish specific formatting conventions for <data>. */
class DTMapper_es extends DTMapper {
  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_es.java, Browser, Regent, updtIY31187 SID=1.2 modified 02/05/02 09:32:12 extracted 02/05/31 23:10:17";
  public static final String SHORT_STRING = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  /**
   * Holds the symbols built on the first getDecimalFormatSymbols call and keeps them for the life
   * of this mapper. DTMapper_es_ES fills this same field.
   */
  protected DTMapper.CurrencySymbols dfs = null;

  /**
   * These assignments overwrite the strings set by the DTMapper constructor.
   */
  public DTMapper_es() {
    MAJOR_CURRENCY_SINGULAR = "peseta";
    MAJOR_CURRENCY_PLURAL = "pesetas";
    MINOR_CURRENCY_SINGULAR = "centimo";
    MINOR_CURRENCY_PLURAL = "centimos";
    NEGATIVE_PREFIX = "menos";
  }

  /** Maps a phone number string into the proper phone syntax in Spanish.
   * Group the digits so there is no more than two per grouping. In Spanish,
   * people typically pronounce phone numbers as groups of two digits, except
   * the first 3 digits of an odd-length number are read together.
   */
  public String mapToPhone(String phoneStr, boolean digitsOnly, Locale locale) {
    // Splits the input into an area code and the rest of the number. Either part may be null, and
    // only the parts that are present are spoken.
    PhoneNumber pn = getPhoneNumber(phoneStr);
    StringBuffer sb = new StringBuffer();
    // map the area code
    if (pn.areaCode != null) {
      sb.append(mapToDigits(pn.areaCode, digitsOnly, locale));   
    }
    // map the phone no
    if (pn.phoneNo != null) {
      if (pn.areaCode != null) {
        // The separator is added only when both parts exist, so a number without an area code gets
        // no leading comma.
        sb.append(", ");
      }
      StringBuffer phoneNoSB = new StringBuffer(pn.phoneNo);
      if (phoneNoSB.length() > 0 && phoneNoSB.charAt(0) == '+') {
        // an international number, not handled yet...
        return mapToDigits(pn.phoneNo, digitsOnly, locale); 
      }
      // group the digits so there is no more than two per group
      // With an odd digit count, the first three digits are grouped
      // together (e.g., 359,93,14)
      if (phoneNoSB.length() % 2 > 0) { // will odd digits group together?
        // Only this leading group of three passes through mapToDigits; the pairs below are
        // appended as they stand. For example, "6677088" is read as 667, 70, 88.
        sb.append(mapToDigits(phoneNoSB.substring(0,Math.min(3, phoneNoSB.length())), digitsOnly, locale));
        phoneNoSB.delete(0,3);
        if (phoneNoSB.length() > 0) {
          sb.append(", ");
        }
      }
      int i = 0;
      // The loop stops two short of the end so the last pair is appended after it without a
      // trailing separator. On exit, i points at that last pair.
      for (i = 0; i < (phoneNoSB.length()-2); i+=2) {
        sb.append(phoneNoSB.substring(i,i+2));
        sb.append(", ");
      }
      // substring the last two chars
      if (phoneNoSB.length() > 0) {
        sb.append(phoneNoSB.substring(i,i+2));
      }
    }
    return sb.toString();
  }

  /** Get the CurrencySymbols. If not previously created, 
   * it will create and cache it. */
  protected synchronized DTMapper.CurrencySymbols getDecimalFormatSymbols(Locale locale) {
    if (dfs == null) { // useful only on first call
       // A country mapper passes its own locale; otherwise the symbols always come from generic
       // Spanish. Because the method is synchronized, only the first call builds them.
       dfs = super.getDecimalFormatSymbols(getClass() == DTMapper_es.class ? new Locale("es","") : locale);
    }
    return dfs;
  }  // getDecimalFormatSymbols()
  
  /**
   * Prints each sample next to its mapping: parenthesized, spaced, slashed and dotted area codes,
   * a leading plus, stray brackets and letters.
   */
  public static void main(String[] args) {
    DTMapper_es mapper_es = new DTMapper_es();
    String phoneStr, ret;
    Locale l = new Locale("es","");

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
    phoneStr = "123/6677qwe88";
    ret = mapper_es.mapToPhone(phoneStr, true, l);
    System.out.println(phoneStr+"->"+ret);
 
  }

}
