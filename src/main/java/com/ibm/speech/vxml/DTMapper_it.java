package com.ibm.speech.vxml;

import java.util.Locale;

/**  Italian-generic strings. Formatting is based on Italian.
 */
class DTMapper_it extends DTMapper {
  public static final String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_it.java, Browser, Regent, updtIY31187 SID=1.2 modified 02/05/02 09:32:15 extracted 02/05/31 23:10:17";
  public static final String SHORT_STRING = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  /**
   * Holds the symbols built on the first getDecimalFormatSymbols call. DTMapper_it_IT fills this
   * same field.
   */
  protected DTMapper.CurrencySymbols dfs = null;

  public DTMapper_it() {
    MAJOR_CURRENCY_SINGULAR = "lira";
    MAJOR_CURRENCY_PLURAL = "lire";
    MINOR_CURRENCY_SINGULAR = "centesimo";
    MINOR_CURRENCY_PLURAL = "centesimi";
    NEGATIVE_PREFIX = "meno";
  }

  /** Maps a phone number string into the proper phone syntax in Italian.
   * Group the digits so there is no more than two per grouping. 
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
        // The separator is added only when both parts exist.
        sb.append(", ");
      }
      StringBuffer phoneNoSB = new StringBuffer(pn.phoneNo);
      // A number starting with a plus is returned as its digit reading, with no grouping.
      if (phoneNoSB.length() > 0 && phoneNoSB.charAt(0) == '+') {
        // an international number, not handled yet...
        return mapToDigits(pn.phoneNo, digitsOnly, locale); 
      }
      // group the digits so there is no more than two per group
      if (phoneNoSB.length() % 2 > 0) { 
        // With an odd count a single leading digit stands alone, where the Spanish mapper takes
        // three, e.g. 1234567 becomes 1, 23, 45, 67.
        sb.append(phoneNoSB.charAt(0));
        if (phoneNoSB.length() > 1) {
          sb.append(", ");
        }
        phoneNoSB.delete(0,1);
      }
      int i = 0;
      // Stops two short of the end so the last pair is appended after the loop without a trailing
      // separator.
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
       // A country mapper passes its own locale; otherwise always generic Italian symbols, cached
       // on the first call regardless of the argument.
       dfs = super.getDecimalFormatSymbols(getClass() == DTMapper_it.class ? Locale.ITALIAN : locale);
    }
    return dfs;
  }  // getDecimalFormatSymbols()
  
  /**
   * Prints each sample next to its mapping: several area-code separators, a leading plus, stray
   * brackets and letters.
   */
  public static void main(String[] args) {
    DTMapper_it mapper_it = new DTMapper_it();
    String phoneStr, ret;

    phoneStr = "(123) 667788"; 
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALIAN);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123 667788"; 
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALIAN);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123/667788"; 
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALIAN);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123667788"; 
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALIAN);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123.667788"; 
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALIAN);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "+(123)667788";
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALIAN);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "(123667788";
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALIAN);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123667(7)88";
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALIAN);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "+123667788";
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALIAN);
    System.out.println(phoneStr+"->"+ret);
    phoneStr = "123/6677qwe88";
    ret = mapper_it.mapToPhone(phoneStr, true, Locale.ITALIAN);
    System.out.println(phoneStr+"->"+ret);
  }

}
