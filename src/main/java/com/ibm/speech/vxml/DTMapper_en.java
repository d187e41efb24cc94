/*
 * English mapper with dollar and cent words and a phone reading split into groups of one, three,
 * three and four digits. Its cached currency symbols come from Locale.US for this class itself and
 * from the given locale for a country subclass.
 */
package com.ibm.speech.vxml;

import java.util.Locale;

class DTMapper_en extends DTMapper {

  public static final  String sccsid = "@(#) com/ibm/speech/vxml/DTMapper_en.java, Browser, Regent, updtIY31187 SID=1.1 modified 02/01/21 14:12:56 extracted 02/05/31 23:10:17";
  public static final String SHORT_STRING = "Licensed Materials - Property of Example Vendor 5648-A79 (C) Copyright Example Vendor Inc. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  // create locale independent dfs
  protected  CurrencySymbols dfs = null;
  public DTMapper_en()
  {
       super();
       this.MAJOR_CURRENCY_SINGULAR = "dollar";
       this.MAJOR_CURRENCY_PLURAL = "dollars";
       this.MINOR_CURRENCY_SINGULAR = "cent";
       this.MINOR_CURRENCY_PLURAL = "cents";
       this.NEGATIVE_PREFIX = "minus";

  }
  // do the english mapping
   public String mapToPhone(String s, boolean pronounce,Locale loc){
    StringBuffer digits = getPhoneDigits(s);
    StringBuffer output = new StringBuffer(digits.length()+5);
    // Numbers containing '+' are spelled digit by digit with no grouping.
    if (s.indexOf('+') != -1) {
      return mapToDigits(digits.toString(),pronounce,loc);
    }

    // The branches run in sequence, each one consuming digits: eleven digits lose the leading one
    // and fall into the ten-digit branch, which leaves seven. "1 (919) 555-1234" becomes "1, 9 1
    // 9, 5 5 5, 1 2 3 4".
    if (digits.length() == 11) {

      // assume first digit is '1'
      output.append(mapToDigits(digits.substring(0, 1),pronounce,loc));
      digits.delete(0, 1);
      output.append(", ");
    }
    if (digits.length() == 10) {
      // determine area code format, and write the digits accordingly
      if (digits.substring(1, 3).equals("00")) {
        output.append(digits.substring(0, 3));
      } else {
        output.append(mapToDigits(digits.substring(0, 3),pronounce,loc));
      }
      digits.delete(0, 3);
      output.append(", ");
    }
    if (digits.length() == 7) {
      output.append(mapToDigits(digits.substring(0, 3),pronounce,loc));
      output.append(", ");
      output.append(mapToDigits(digits.substring(3, 7),pronounce,loc));
      digits.delete(0, 7);
    }
    // Any other count, such as 8 or 12 digits, matches no group and is spelled as one run.
    if (digits.length() > 0) {
      // either phone number is invalid or it cannot be interpreted
      output.append(mapToDigits(digits.toString(),pronounce,loc));
    }
    return output.toString();
  }



   protected synchronized CurrencySymbols getDecimalFormatSymbols(Locale loc){
    if(dfs == null){
        // a country mapper passes its own locale; this one always uses US symbols
        dfs =  super.getDecimalFormatSymbols(getClass() == DTMapper_en.class ? Locale.US : loc);
    }
    return dfs;
  }
}
