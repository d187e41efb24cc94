/*
 * British English mapper with pound and pence words, a phone reading that splits off the last six
 * digits, and currency symbols always taken from Locale.UK. DTMapper_en passes a subclass's locale
 * through, so the cached symbols are the UK ones.
 */
package com.ibm.speech.vxml;

import java.util.Locale;

class DTMapper_en_GB extends DTMapper_en {

  public static final  String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_en_GB.java, Browser, Regent, updtIY31187 SID=1.6 modified 02/01/21 14:10:48 extracted 02/05/31 23:08:30";
  public static final String SHORT_STRING = "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor Inc. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  public DTMapper_en_GB()
  {
    super();
    this.MAJOR_CURRENCY_SINGULAR = "pound";
    this.MAJOR_CURRENCY_PLURAL = "pounds";
    this.MINOR_CURRENCY_SINGULAR = "penny";
    this.MINOR_CURRENCY_PLURAL = "pence";
    this.NEGATIVE_PREFIX = "minus";

  }
  
  // do the UK mapping
  public String mapToPhone(String s, boolean pronounce,Locale loc){
    StringBuffer digits = getPhoneDigits(s);
    StringBuffer output = new StringBuffer(digits.length()+2);
    if (s.indexOf('+') != -1) {
      return mapToDigits(digits.toString(),pronounce,loc);
    }
    
    // Six or more digits are read as a leading group followed by the final six, so "020 7946 0123"
    // becomes "0 2 0 7 9, 4 6 0 1 2 3". Exactly six digits give a single group, and fewer are
    // spelled as one run.
    int length = digits.length();
    if (length >= 6) {
      if (length > 6){
        output.append(mapToDigits(digits.substring(0, length-6),pronounce,loc));
      	output.append(", ");
      }
      output.append(mapToDigits(digits.substring(length-6, length),pronounce,loc));
    } else {
      // either phone number is invalid
      output.append(mapToDigits(digits.toString(),pronounce,loc));
    }
    return output.toString();
  }
  
  /* (non-Javadoc)
   * @see com.ibm.speech.vxml.DTMapper_en#getDecimalFormatSymbols(java.util.Locale)
   */
  protected synchronized CurrencySymbols getDecimalFormatSymbols(
    Locale loc) {
    if(dfs == null){
        // DTMapper_en also finds dfs null and, since this is a subclass, caches the UK symbols in
        // the shared field.
        dfs =  super.getDecimalFormatSymbols(Locale.UK);
    }
    return dfs;
  }
}
